package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.vma.icaller.screen.R;

import java.util.ArrayList;
import java.util.List;

public class CallblockerActivity extends AppCompatActivity
        implements BlockListFragment.BlockContactListener, BlockLogFragment.BlockLogListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabContacts,fabRecents,fabManual;
    private Handler handler = new Handler();

    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.fab_contacts:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, 65500);
                        fabMenu.close(true);
                        break;
                    case R.id.fab_recents:
                        showRecentCallsDialog();
                        fabMenu.close(true);
                        break;
                    case R.id.fab_manual:
                        showManualNumberDialog();
                        fabMenu.close(true);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    private void addContactFromIntent(Intent intent) {
        try {
            Uri uri = intent.getData();
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            c.moveToFirst();
            int numberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String number = c.getString(numberIndex);
            String name = c.getString(nameIndex);
            c.close();

            ContactEntry entry = new ContactEntry(); //contact
            entry.setPhoneNumber(number);
            entry.save(CallblockerActivity.this);

            LocalBroadcastManager.getInstance(CallblockerActivity.this).sendBroadcast(
                    new Intent(BlockListActions.BLOCK_LIST_CHANGED));

            Toast.makeText(CallblockerActivity.this, "Added to Blocklist", Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    BlockedContactEntry selectedContact;
    BlockLogEntry selectedLog;

    private void setupViewPager(ViewPager viewPager) {
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new BlockListFragment(), "BLOCK LIST");
        adapter.addFragment(new BlockLogFragment(), "BLOCK LOG");
        viewPager.setAdapter(adapter);
    }

    private void showManualNumberDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        input.setMaxLines(1);
        input.setSingleLine(true);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.manual_title))
                .setView(input, 32, 0, 32, 0)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The positive button's click listener is set after the dialog is shown,
        // so that the dialog is not dismissed automatically when the input is invalid.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String numberText = input.getText().toString();
                        if (numberText.isEmpty() || numberText.length() != 10) {
                            Toast.makeText(CallblockerActivity.this, "Please enter 10 digits number", Toast.LENGTH_LONG).show();
                        }
                        else {
                            ContactEntry entry = new ContactEntry(); //contact
                            entry.setPhoneNumber("+91" + numberText);
                            entry.save(CallblockerActivity.this);

                            LocalBroadcastManager.getInstance(CallblockerActivity.this).sendBroadcast(
                                    new Intent(BlockListActions.BLOCK_LIST_CHANGED));

                            dialogInterface.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    public void showRecentCallsDialog()
    {
        final ContactEntry entry = new ContactEntry();

        ListView listView = new ListView(this);
        final RecentCallsAdapter adapter = new RecentCallsAdapter(this);
        listView.setAdapter(adapter);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.add_block_call);
        alertDialog.setView(listView);
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final Dialog dialog = alertDialog.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentCallsAdapter.RecentCallItem item = (RecentCallsAdapter.RecentCallItem) adapter.getItem(position);
                entry.setPhoneNumber(item.number);
                entry.save(CallblockerActivity.this);

                LocalBroadcastManager.getInstance(CallblockerActivity.this).sendBroadcast(
                        new Intent(BlockListActions.BLOCK_LIST_CHANGED));

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(View v, final BlockedContactEntry contact) {

        selectedContact = contact;
        PopupMenu popupMenu = new PopupMenu(this, v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_block_conntact_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.delete_contacts)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CallblockerActivity.this);
                    builder.setTitle(R.string.delete_block_contact);
                    builder.setMessage(R.string.delete_block_contact_subject);
                    builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Runnable deleteRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    ContactsDatabase.getInstance(CallblockerActivity.this).deleteContact(contact.getEntry().getId());
                                    LocalBroadcastManager.getInstance(CallblockerActivity.this).sendBroadcast(
                                            new Intent(BlockListActions.BLOCK_LIST_CHANGED));
                                }
                            };
                            handler.post(deleteRunnable);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public boolean onItemAction(View v, final BlockLogEntry log) {

        selectedLog = log;
        PopupMenu popupMenu = new PopupMenu(this, v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_block_log_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_delete && selectedLog != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CallblockerActivity.this);
                    builder.setTitle(R.string.delete_block_log_title);
                    builder.setMessage(R.string.delete_block_log_subject);
                    builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Runnable deleteRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    ContactsDatabase.getInstance(CallblockerActivity.this).deleteCallLog(log.getRecord().getId());
                                    LocalBroadcastManager.getInstance(CallblockerActivity.this).sendBroadcast(
                                            new Intent(BlockListActions.BLOCK_LOG_CHANGED));
                                }
                            };
                            handler.post(deleteRunnable);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

                if (item.getItemId() == R.id.action_call) {

                    String number = log.getRecord().getNumber();
                    String dial = "tel:" + number;
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(dial));
                    // Without the call permission, asks for it instead; the user taps call back again.
                    if (ActivityCompat.checkSelfPermission(CallblockerActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CallblockerActivity.this, new String[]{Manifest.permission.CALL_PHONE}, PermissionChecker.CALL_REQUEST);
                        return true;
                    }
                    startActivity(intent);
                }

                return true;
            }
        });
        popupMenu.show();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 65500: //contacts
                    addContactFromIntent(data);
                    break;

                default:
                    break;
            }
        } else {
            Log.e(MainActivity.class.getSimpleName(), "Failed to pick contact");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.icons));

        fabMenu = (FloatingActionMenu) findViewById(R.id.menu_red);
        fabMenu.setClosedOnTouchOutside(true);
        fabContacts = (FloatingActionButton) findViewById(R.id.fab_contacts);
        fabRecents = (FloatingActionButton) findViewById(R.id.fab_recents);
        fabManual = (FloatingActionButton) findViewById(R.id.fab_manual);

        fabContacts.setOnClickListener(fabClickListener);
        fabRecents.setOnClickListener(fabClickListener);
        fabManual.setOnClickListener(fabClickListener);

        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.toggle(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_setting) {

            Intent i = new Intent(this,SettingActivity.class);
            startActivity(i);
            return true;
        }

        return true;
    }

    class TabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
