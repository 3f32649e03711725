package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.vma.icaller.screen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CallrecordingSettingActivity extends AppCompatActivity {


    RecordingPrefs recordingPrefs;
    private Handler handler = new Handler();

    private void updateStorageInfo(String path) {
        StatFs statFs = new StatFs(path);

        long totalBytes, availByte, totalMb, availMb;

        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

            totalBytes
                    = statFs.getBlockSizeLong()
                    * statFs.getBlockCountLong();
            availByte
                    = statFs.getBlockSizeLong()
                    * statFs.getAvailableBlocksLong();
        }
        else
        {
            totalBytes
                    = (long)statFs.getBlockSize()
                    * (long)statFs.getBlockCount();
            availByte
                    = (long)statFs.getBlockSize()
                    * (long)statFs.getAvailableBlocks();
        }

        totalMb = totalBytes / (1024 * 1024);
        availMb = availByte / (1024 * 1024);

        TextView storage = (TextView) findViewById(R.id.textView6);
        String text = String.format(getString(R.string.pref_folder_total_folder_size), ((float)availMb));
        storage.setText(Html.fromHtml(text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_callrecordingsetting);
        setSupportActionBar((Toolbar) findViewById(R.id.my_child_toolbar));
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(upArrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        recordingPrefs = RecordingPrefs.getInstance(this);

        SwitchCompat autoManage = (SwitchCompat) findViewById(R.id.checkBox);
        autoManage.setChecked(recordingPrefs.isAutoManage());
        autoManage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                recordingPrefs.setAutoManage(isChecked);
            }
        });

        SwitchCompat saveInSdCard = (SwitchCompat) findViewById(R.id.checkBox2);
        saveInSdCard.setChecked(recordingPrefs.isSaveInSdCard());
        saveInSdCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                recordingPrefs.setSaveInSdCard(isChecked);
            }
        });

        File[] files = ContextCompat.getExternalFilesDirs(this, null);
        final Spinner  spinner = (Spinner) findViewById(R.id.spinner);
        List<String> option = new ArrayList<>();
        ArrayList<Integer> iconIds = new ArrayList<>();

        option.add(getFilesDir().getAbsolutePath());
        iconIds.add(R.drawable.ic_folder_black_24dp);
        try {
            for (File file : files) {
                // an unmounted or removed card has no folder
                if (file == null)
                    continue;
                option.add(file.getAbsolutePath());
                iconIds.add(R.drawable.ic_sd_card_black_24dp);
            }

            final IconSpinnerAdapter<String> adapter = new IconSpinnerAdapter<String>(
                    this, option, iconIds);

            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String folder = adapter.getItem(position);
                    updateStorageInfo(folder);
                    RecordingPrefs.getInstance(getApplicationContext()).setFolder(folder);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            String folderName = RecordingPrefs.getInstance(getApplicationContext()).getFolder().getAbsolutePath();
            spinner.setSelection(adapter.getPosition(folderName.replace("/calls/", "")));
            updateStorageInfo(folderName);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        ArrayList<Recording> records = RecordsDatabase.getInstance(getApplicationContext()).getAllRecords();

        TextView totalRecords = (TextView) findViewById(R.id.textView4);

        String total = String.format(totalRecords.getText().toString(), records.size());
        totalRecords.setText(Html.fromHtml(total));

        long totalRecordSize = 0;
        for(Recording record: records)
        {
            File recFile = new File(record.getName());
            totalRecordSize += recFile.length();
        }

        TextView totalSize = (TextView) findViewById(R.id.textView5);
        String size = String.format(totalSize.getText().toString(), totalRecordSize/1024);
        totalSize.setText(Html.fromHtml(size));

        Spinner retentionSpinner = (Spinner) findViewById(R.id.spinner2);
        retentionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RecordingPrefs.RetentionPeriod period = RecordingPrefs.RetentionPeriod.values()[position];
                RecordingPrefs.getInstance(getApplicationContext()).setRetentionPeriod(period);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        retentionSpinner.setSelection(RecordingPrefs.getInstance(getApplicationContext()).getRetentionPeriod().ordinal());

        Spinner audioSourceSpinner = (Spinner) findViewById(R.id.sourceSpinner);
        audioSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RecordingPrefs.AudioSource audioSource = RecordingPrefs.AudioSource.values()[position];
                RecordingPrefs.getInstance(getApplicationContext()).setAudioSource(audioSource);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        audioSourceSpinner.setSelection(RecordingPrefs.getInstance(getApplicationContext()).getAudioSource().ordinal());
    }

    @Override
    protected void onStop() {
        RecordingPrefs.RetentionPeriod retentionPeriod = RecordingPrefs.getInstance(this).getRetentionPeriod();
        if(retentionPeriod != RecordingPrefs.RetentionPeriod.NEVER)
        {
            MyAlarmReceiver.scheduleAlarm(this);
        }
        else
        {
            MyAlarmReceiver.cancelAlarm(this);
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class IconSpinnerAdapter<T> extends ArrayAdapter<T> {
        ArrayList<Integer> iconResIds;

        public IconSpinnerAdapter(Context context, List<T> items, ArrayList<Integer> icons) {
            super(context, android.R.layout.simple_spinner_item, items);
            this.iconResIds = icons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setCompoundDrawablesWithIntrinsicBounds(iconResIds.get(position), 0, 0, 0);
            return view;
        }
    }
}
