/*
 * Lists call recordings in two tabs, Recorded and Favourite, and plays them. The fragments report
 * clicks and selections through listener callbacks, which store the chosen items in
 * selectedRecordings and show popup menus. Menu actions such as favourite, save, delete and delete
 * all run through the main-thread handler, change RecordsDatabase or the records, then send a
 * local RecordingActions broadcast so the lists reload. One MediaPlayer plays files by path, and
 * the activity itself is the MediaController's MediaPlayerControl, so the controller's buttons
 * call pause, start and seekTo on that player.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;

import com.vma.icaller.screen.R;

import java.util.ArrayList;
import java.util.List;

public class CallRecordingActivity extends AppCompatActivity
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaController.MediaPlayerControl,
        RecordingListFragment.RecordedListener,
        FavouritesFragment.FavouriteListener {


    /**
     * True for 2000 ms after the first Back press; a second press within that time exits.
     */
    boolean exitPending;
    /**
     * Created in onCreate and released in onDestroy; reset and reused for every file that is
     * played.
     */
    MediaPlayer player;
    MediaController controller;
    Menu optionsMenu;


    private Handler handler = new Handler();
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;


    /**
     * The order of addFragment calls sets the tab order, and each title is stored at the same
     * index as its fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        RecordingPagerAdapter adapter = new RecordingPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new RecordingListFragment(), "Recorded");
        adapter.addFragment(new FavouritesFragment(), "Favourite");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onRecordingSelected(BlockLogEntry recording) {
        // The record's name is used as the file path to play.
        playFile(recording.getRecord().getName());

    }

    /**
     * reset puts the player back to idle so setDataSource is accepted whatever it was doing
     * before; prepare is synchronous and blocks the calling thread until the file is ready. A
     * failure is printed and leaves nothing playing.
     */
    public void playFile(String file) {
        try {
            player.reset();
            player.setDataSource(file);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectionChanged(BlockLogEntry[] recordings) {
        // Shows the controller only while it is enabled, which happens after a file is prepared
        // and ends at completion, and only if it is not already showing.
        if (controller.isEnabled() && !controller.isShowing())
            controller.show();
    }

    /**
     * Set by the fragment callbacks and read later by runnables posted to handler, so a menu
     * action uses whatever selection is stored when its runnable runs.
     */
    BlockLogEntry[] selectedRecordings;


    @Override
    public boolean showFavouritePopup(View view, final BlockLogEntry recording) {
        selectedRecordings = new BlockLogEntry[]{recording};
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_favourite_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.remove_favourite) {
                    // With no selection the click is still consumed and nothing changes.
                    if (selectedRecordings == null || selectedRecordings.length <= 0) return true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            RecordsDatabase repository = RecordsDatabase.getInstance(CallRecordingActivity.this);
                            for (BlockLogEntry item : selectedRecordings) {
                                int recordingId = item.getRecord().getId();
                                repository.removeFromFavourites(recordingId);

                                Log.d(MainActivity.class.getSimpleName(), "Add Favourite" +
                                        recordingId);
                            }
                            LocalBroadcastManager.getInstance(CallRecordingActivity.this).
                                    sendBroadcast(new Intent(RecordingActions.REFRESH_ACTION));
                        }
                    });
                }

                return true;
            }
        });
        popup.show();
        return false;
    }

    @Override
    public boolean showFavouritePopupForSelection(
            View view, final BlockLogEntry recording, BlockLogEntry[] recordings) {
        // The selection is stored before the popup opens, so removing acts on exactly these items.
        selectedRecordings = recordings;
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_favourite_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if( item.getItemId() == R.id.remove_favourite) {
                    if (selectedRecordings == null || selectedRecordings.length <= 0) return true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            RecordsDatabase repository = RecordsDatabase.getInstance(CallRecordingActivity.this);
                            for (BlockLogEntry item : selectedRecordings) {
                                int recordingId = item.getRecord().getId();
                                repository.removeFromFavourites(recordingId);

                                Log.d(MainActivity.class.getSimpleName(), "Add Favourite" +
                                        recordingId);
                            }
                            LocalBroadcastManager.getInstance(CallRecordingActivity.this).
                                    sendBroadcast(new Intent(RecordingActions.REFRESH_ACTION));
                        }
                    });
                }

                return true;
            }
        });
        popup.show();
        return false;
    }

    @Override
    public void onPlayClicked(BlockLogEntry recording) {
        playFile(recording.getRecord().getName());
    }

    /**
     * menu_main_popup items go through onOptionsItemSelected, so the popup and the toolbar menu
     * share one handler.
     */
    @Override
    public boolean onItemClicked(
            View view, BlockLogEntry recording, BlockLogEntry[] recordings) {
        selectedRecordings = recordings;
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_main_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        popup.show();
        return false;
    }

    @Override
    public boolean onItemLongClicked(
            View view, BlockLogEntry recording, BlockLogEntry[] recordings) {
        // Same as onItemClicked: a long click stores the selection and opens the same menu.
        selectedRecordings = recordings;
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_main_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        popup.show();
        return false;
    }

    /**
     * The MediaPlayerControl answers below let the controller show its pause and seek buttons;
     * position, duration and playing state come straight from player.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }


    @Override
    public int getBufferPercentage() {
        return 0;
    }


    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * The first press only arms exitPending and shows a toast; the posted runnable disarms it
     * after 2000 ms.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) super.onBackPressed();
        else {
            exitPending = true;
            Toast.makeText(this, "Press Back to exit", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Resets the player and disables the controller, so onSelectionChanged will not show it again
     * until another file is prepared.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        player.reset();
        controller.hide();
        controller.setEnabled(false);
    }

    /**
     * The player and controller are created before onResume can call playFile, and the listeners
     * are registered before any prepare.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_callrecordingmain);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        controller = new MediaController(this);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps a reference to the inflated options menu.
        optionsMenu = menu;
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_main1, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player cannot be used again.
        player.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which runs after onNewIntent, see a new
        // RecordingId.
        setIntent(intent);
    }

    /**
     * Handles items from both the toolbar menu and the item popups; actions that need a selection
     * consume the click but do nothing when selectedRecordings is null or empty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_setting1:
                startActivity(new Intent(this, CallrecordingSettingActivity.class));
                return true;
            case R.id.action_favourite:
                if (selectedRecordings == null || selectedRecordings.length <= 0) return true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RecordsDatabase repository = RecordsDatabase.getInstance(CallRecordingActivity.this);
                        for (BlockLogEntry item : selectedRecordings) {
                            int recordingId = item.getRecord().getId();
                            repository.addToFavourites(recordingId);

                            Log.d(MainActivity.class.getSimpleName(), "Add Favourite" +
                                    recordingId);
                        }
                        LocalBroadcastManager.getInstance(CallRecordingActivity.this).
                                sendBroadcast(new Intent(RecordingActions.REFRESH_ACTION));
                    }
                });
                return true;
            // Marks each selected record as kept and saves it, then asks the lists to refresh.
            case R.id.action_save:
                if (selectedRecordings == null || selectedRecordings.length <= 0) return true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Save all currently selected records.
                        for (BlockLogEntry item : selectedRecordings) {
                            item.getRecord().setKept(true);
                            item.getRecord().save(CallRecordingActivity.this);
                        }

                        LocalBroadcastManager.getInstance(CallRecordingActivity.this).
                                sendBroadcast(new Intent(RecordingActions.REFRESH_ACTION));
                    }
                });
                return true;
            // The repository changes only when Yes is pressed; after the deletions a DELETE_ACTION
            // broadcast tells the lists to update.
            case R.id.action_delete:
                if (selectedRecordings == null || selectedRecordings.length <= 0) return true;
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(CallRecordingActivity.this);
                deleteDialog.setTitle(R.string.delete_recording_title);
                deleteDialog.setMessage(R.string.delete_recording_subject);
                deleteDialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                RecordsDatabase repository = RecordsDatabase.getInstance(CallRecordingActivity.this);
                                for (BlockLogEntry item : selectedRecordings) {
                                    int recordingId = item.getRecord().getId();
                                    repository.deleteRecord(recordingId);
                                }
                                LocalBroadcastManager.getInstance(CallRecordingActivity.this).
                                        sendBroadcast(new Intent(RecordingActions.DELETE_ACTION));
                            }
                        });
                        dialog.dismiss();
                    }
                });

                deleteDialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                deleteDialog.show();
                return true;
            case R.id.action_whitelist:
                Intent intent = new Intent(this, WhiteListActivity.class);
                startActivity(intent);
                return true;

            // Asks for confirmation, then calls deleteRecords(false) on the repository and sends
            // DELETE_ACTION.
            case R.id.action_delete_all:
                AlertDialog.Builder deleteAllDialog = new AlertDialog.Builder(CallRecordingActivity.this);
                deleteAllDialog.setTitle(R.string.delete_recording_title);
                deleteAllDialog.setMessage(R.string.delete_all_recording_subject);
                deleteAllDialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                RecordsDatabase.getInstance(CallRecordingActivity.this).deleteRecords(false);
                                LocalBroadcastManager.getInstance(getApplicationContext()).
                                        sendBroadcast(new Intent(RecordingActions.DELETE_ACTION));
                            }
                        });
                        dialog.dismiss();
                    }
                });

                deleteAllDialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                deleteAllDialog.show();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Attaches the controller to this activity and anchors it to the list view; enabling and the
     * 5000 ms display are posted so they run after the current callback returns.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(findViewById(R.id.list));

        handler.post(new Runnable() {
            @Override
            public void run() {
                controller.setEnabled(true);
                controller.show(5000);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check if intent has the recording ID and play it.
        Intent intent = getIntent();
        if (intent != null) {

            // The int extra defaults to -1, and -1 means no recording was requested. Example:
            // RecordingId 7 plays record 7's file, and the extra is then set back to -1 so that
            // returning to the screen does not play it again.
            int id = intent.getIntExtra("RecordingId", -1);
            if (-1 != id) {
                Recording record = RecordsDatabase.
                        getInstance(this).getRecord(id);
                if (record != null) {
                    playFile(record.getName());
                }
                intent.putExtra("RecordingId", -1);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the controller and stops playback; a stopped player must be reset before it can
        // play again, which playFile does.
        controller.hide();
        if (player.isPlaying())
            player.stop();
    }

    /**
     * Any touch that child views do not consume shows the controller; returning false leaves the
     * event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        controller.show();
        return false;
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public void start() {
        player.start();
    }

    /**
     * Holds the tab fragments and their titles in two parallel lists that share one position
     * index, so both must be added together through addFragment.
     */
    class RecordingPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public RecordingPagerAdapter(FragmentManager fm) {
            super(fm);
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
