/*
 * Plays one recording from a list passed in the launching intent, showing its name, size, path,
 * modified time and a seek bar refreshed twice a second. Next and previous buttons move an index
 * through the list, releasing the current MediaPlayer before a new one is prepared for the chosen
 * file. A single Handler carries the progress tick, which each new playback replaces and onDestroy
 * clears. Other buttons share the file through a chooser, delete it after confirmation and close
 * the screen, or open it in RingdroidEditActivity. A banner ad stays hidden until it loads.
 */
package com.Pellano.voicerecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Pellano.voicerecord.utils.ActionMenu;
import com.Pellano.voicerecord.utils.FileInfo;
import com.Pellano.voicerecord.utils.ListFileInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.recorder.ringdroid.RingdroidEditActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilePlayActivity extends Activity {

    AdView adView;
    AlertDialog dialogDeleteNoFile;
    private Context context;
    /**
     * Null whenever no file is prepared, so each handler checks it before use; it is released and
     * replaced on every change of file.
     */
    private MediaPlayer mPlayer;
    private ListFileInfo mReceiverData;
    /**
     * Index into listData of the file shown and played; the next and previous handlers keep it
     * between 0 and size - 1.
     */
    private int mCurrentFilePosition = 0;

    /**
     * The same list that mReceiverData holds, read once in onCreate.
     */
    private List<FileInfo> listData;

    /**
     * view
     */
    private TextView mTvFileSize, mTvFilePath, mTvFileName, mTvCurrentTime,
            mTvDuration, mTvCreatedTime, mTvDurationInfo;
    private ImageView mImagePlayPause, mImageForward, mImageRewind, mImageNext,
            mImagePrevious, mImageGotoMarket;
    private LinearLayout mImageDelete, mImageShare, mImageCutFile;
    /**
     * Hours, minutes and seconds pattern, used only for lengths of an hour or more.
     */
    private static String mTimerFormat = "%02d:%02d:%02d";
    SeekBar mSeekBar;
    /**
     * Skip step in milliseconds for the rewind and forward buttons.
     */
    private static int FORWARD_UNIT = 3000;

    /**
     * Created on the UI thread, so the posted progress ticks run there too.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_file_play);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.bar_play_file_activity);

        context = this;
        // The caller must put a ListFileInfo under bundle_data inside the bundle_object extra, and
        // its selected position must be a valid index into its list.
        mReceiverData = (ListFileInfo) getIntent().getBundleExtra(
                "bundle_object").getSerializable("bundle_data");
        listData = mReceiverData.getListFile();
        mCurrentFilePosition = mReceiverData.getSelectedPosition();

        // Views are bound before playFile runs, because playFile writes to the play button, the
        // duration labels and the seek bar.
        initView();
        playFile(mReceiverData.getListFile().get(mCurrentFilePosition)
                .getFile().getAbsolutePath());

        callAds();
    }

    /**
     * Callers release the previous player through stopPlayFile first, so a fresh MediaPlayer is
     * normally created here; setDataSource needs a player in its idle state.
     */
    private void playFile(String filePath) {
        if (null == mPlayer) {
            mPlayer = new MediaPlayer();
        }
        boolean prepared = false;
        try {
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            prepared = true;

        } catch (IllegalArgumentException e) {
            Log.e("IllegalArgumentException", "IllegalArgumentException");
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.e("SecurityException", "SecurityException");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e("IllegalStateException", "IllegalStateException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IOException", e.toString());
            e.printStackTrace();
        }
        // A file that cannot be opened or prepared is not started: its player is released and the
        // screen stays stopped.
        if (!prepared) {
            mPlayer.release();
            mPlayer = null;
            return;
        }
        mImagePlayPause.setImageResource(R.drawable.btn_pause);
        mPlayer.setLooping(false);
        mPlayer.start();

        String tDuration = formatLongToTimeString(mPlayer.getDuration());

        mTvDuration.setText(tDuration);
        mTvDurationInfo.setText(tDuration);
        // The seek bar counts whole seconds: a 95,400 ms file gives a maximum of 95, and the seek
        // listener multiplies back by 1000.
        mSeekBar.setMax(mPlayer.getDuration() / 1000);

        // Each call replaces the self-reposting 500 ms updater of the file played before, so one
        // runs on mHandler.
        updateSeekBarProgress();
        // Completion only resets the icon; the player stays alive and the progress tick keeps
        // running, so pressing play starts the file again from the beginning.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mImagePlayPause.setImageResource(R.drawable.btn_play);
            }
        });
    }

    private void initView() {
        mTvFileName = (TextView) findViewById(R.id.file_name);
        mTvFileSize = (TextView) findViewById(R.id.file_size);
        mTvFilePath = (TextView) findViewById(R.id.file_path);
        mTvCurrentTime = (TextView) findViewById(R.id.current_time);
        mTvDuration = (TextView) findViewById(R.id.duration);
        mTvCreatedTime = (TextView) findViewById(R.id.tv_created_time);
        mTvDurationInfo = (TextView) findViewById(R.id.tv_duration);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mImagePlayPause = (ImageView) findViewById(R.id.btn_play_pause);
        mImageForward = (ImageView) findViewById(R.id.btn_forward);
        mImageRewind = (ImageView) findViewById(R.id.btn_rewind);
        mImageNext = (ImageView) findViewById(R.id.btn_next);
        mImagePrevious = (ImageView) findViewById(R.id.btn_previous);
        mImageGotoMarket = (ImageView) findViewById(R.id.btn_goto_market);

        mImageCutFile = (LinearLayout) findViewById(R.id.btn_cut);
        mImageShare = (LinearLayout) findViewById(R.id.btn_share);
        mImageDelete = (LinearLayout) findViewById(R.id.btn_delete);

        mImageGotoMarket.setVisibility(View.INVISIBLE);
        // updateView reads mReceiverData, so onCreate must set it before initView is called.
        updateView(mCurrentFilePosition);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (null == mPlayer) {
                    return;
                }
                // Only drags by the user seek; progress set by the tick arrives with fromUser
                // false, which keeps the tick from seeking the player to its own position.
                if (fromUser) {
                    mPlayer.seekTo(progress * 1000);
                }
            }
        });

        mImagePlayPause.setOnClickListener(playPauseOnClick);
        mImageNext.setOnClickListener(nextOnClick);
        mImagePrevious.setOnClickListener(previousOnClick);
        mImageRewind.setOnClickListener(rewindOnClick);
        mImageForward.setOnClickListener(forwardOnClick);
        mImageGotoMarket.setOnClickListener(gotoMarketOnClick);

        mImageShare.setOnClickListener(shareOnClick);
        mImageDelete.setOnClickListener(deleteOnClick);
        mImageCutFile.setOnClickListener(cutFileOnClick);

    }

    /**
     * Fills the file labels for a list index and resets the elapsed time to 00:00; it does not
     * touch the player.
     */
    private void updateView(int currentFilePosition) {
        File currentFile = mReceiverData.getListFile().get(currentFilePosition)
                .getFile();
        mTvFileName.setText(currentFile.getName());
        mTvFileSize.setText(formatFileSize(currentFile.length()));
        mTvFilePath.setText(currentFile.getAbsolutePath());
        mTvCurrentTime.setText("00:00");

        try {
            // The created-time label shows the file's last-modified time, formatted by
            // Date.toString.
            Date lastModDate = new Date(currentFile.lastModified());
            mTvCreatedTime.setText(lastModDate.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Files ending in .ogg hide the cut button, so they cannot be sent to the editor from this
        // screen.
        if (currentFile.getName().endsWith(".ogg")) {
            mImageCutFile.setVisibility(View.GONE);
        } else {
            mImageCutFile.setVisibility(View.VISIBLE);
        }
    }

    private void updateSeekBarProgress() {
        // Clears every pending message on mHandler, including the old tick, before a new one
        // starts.
        mHandler.removeCallbacksAndMessages(null);
        // Called from the UI thread, so the first tick runs at once and sets the labels before any
        // delay.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != mPlayer) {
                    int currentSecond = mPlayer.getCurrentPosition() / 1000;
                    mSeekBar.setProgress(currentSecond);
                    mTvCurrentTime.setText(formatLongToTimeString(mPlayer.getCurrentPosition()));
                }
                // The tick reposts itself until the next file's tick or onDestroy removes it.
                mHandler.postDelayed(this, 500);
            }
        });
    }

    /**
     * Scales by powers of 1024 with one decimal. Example: 1536 has its highest set bit at 10, so
     * unit is 1 and the result is 1.5 KB; 5,000,000 has it at 22, unit 2, giving 4.8 MB. Below
     * 1024 the raw byte count is shown.
     */
    public static String formatFileSize(long size) {
        String txtSize;
        if (size < 1024L) {
            txtSize = size + " B";
        } else {
            // binary unit index (K, M, G, ...) taken from the highest set bit
            int unit = (63 - Long.numberOfLeadingZeros(size)) / 10;
            // Locale.US keeps the decimal point a dot on every device; index 0 of the prefix
            // string, a space, is never reached here, since sizes of 1024 or more give a unit of 1
            // or above.
            txtSize = String.format(Locale.US, "%.1f %sB",
                    (double) size / (1L << unit * 10), " KMGTPE".charAt(unit));
        }
        return txtSize;
    }

    /**
     * Truncates to whole seconds and shows mm:ss under an hour, hh:mm:ss otherwise. Example:
     * 59,900 ms gives 00:59 and 3,725,000 ms gives 01:02:05; minutes wrap at 60 through the
     * modulo.
     */
    public String formatLongToTimeString(long timeLongMillis) {
        long seconds = timeLongMillis / 1000;
        // Anything under one second, zero included, is shown as 00:01.
        if (seconds == 0) {
            seconds = 1;
        }
        String timeStr;
        if (seconds >= 3600) {
            timeStr = String.format(Locale.US, mTimerFormat, seconds / 3600,
                    (seconds / 60) % 60, seconds % 60);
        } else {
            timeStr = String.format(Locale.US, "%02d:%02d", (seconds / 60) % 60,
                    seconds % 60);
        }
        return timeStr;
    }

    private View.OnClickListener playPauseOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null == mPlayer) {
                return;
            }
            // Toggles on the player's own state, so the icon follows what the player reports
            // rather than a separate flag.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mImagePlayPause.setImageResource(R.drawable.btn_play);
            } else {
                mPlayer.start();
                mImagePlayPause.setImageResource(R.drawable.btn_pause);
            }
        }
    };

    private View.OnClickListener nextOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // At the last index a toast is shown and nothing changes; with three files, position 2
            // stops here.
            if (mCurrentFilePosition >= listData.size() - 1) {
                Toast.makeText(FilePlayActivity.this,
                        getString(R.string.nothing_to_next), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            mCurrentFilePosition++;
            // The old player is released before the view and the new player are set up, so only
            // one MediaPlayer exists at a time.
            stopPlayFile();
            updateView(mCurrentFilePosition);
            playFile(listData.get(mCurrentFilePosition).getFile()
                    .getAbsolutePath());

        }
    };

    private View.OnClickListener previousOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Mirrors the next check at the first index.
            if (mCurrentFilePosition == 0) {
                Toast.makeText(FilePlayActivity.this,
                        getString(R.string.nothing_to_previous),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mCurrentFilePosition--;
            stopPlayFile();
            updateView(mCurrentFilePosition);
            playFile(listData.get(mCurrentFilePosition).getFile()
                    .getAbsolutePath());
        }
    };

    private View.OnClickListener rewindOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null == mPlayer) {
                return;
            }
            // Rewind acts only on files longer than FORWARD_UNIT, and seeks 3000 ms back from the
            // current position.
            if (mPlayer.getDuration() - FORWARD_UNIT > 0) {
                mPlayer.seekTo(mPlayer.getCurrentPosition() - FORWARD_UNIT);
            }
        }
    };

    private View.OnClickListener forwardOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null == mPlayer) {
                return;
            }
            if (mPlayer.getCurrentPosition() < mPlayer.getDuration()
                    + FORWARD_UNIT) {
                // Each press moves 3000 ms ahead of the current position.
                mPlayer.seekTo(mPlayer.getCurrentPosition() + FORWARD_UNIT);
            }
        }
    };

    private View.OnClickListener gotoMarketOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            gotoMarket();
        }
    };

    private View.OnClickListener shareOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            share();
        }
    };

    private View.OnClickListener cutFileOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startEditFileIntent();

        }
    };

    private View.OnClickListener deleteOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showDialogDeleteFile();
        }
    };

    /**
     * Resets the icon even when there is no player; an IllegalStateException from stop is logged
     * and leaves mPlayer set.
     */
    private void stopPlayFile() {
        mImagePlayPause.setImageResource(R.drawable.btn_play);

        try {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlayFile normally nulls mPlayer, so destroyMedia acts only if the player is still
        // set afterwards.
        stopPlayFile();
        destroyMedia();
        // Removing the tick stops it from reposting and touching the views after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void destroyMedia() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Asks for confirmation before deleting the file at the current index, with that file's name
     * as the title.
     */
    private void showDialogDeleteFile() {
        new AlertDialog.Builder(this)
                .setTitle(
                        listData.get(mCurrentFilePosition).getFile().getName())
                .setMessage(getString(R.string.delete_file_message))
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                // On success the list reload is requested through ActionMenu, with
                                // any failure there only logged, and the screen closes; on failure
                                // a toast is shown and the screen remains.
                                if (deleteFile(listData
                                        .get(mCurrentFilePosition).getFile()
                                        .getAbsolutePath())) {
                                    dialog.dismiss();
                                    try {
                                        ActionMenu actionMenu = new ActionMenu(
                                                context);
                                        actionMenu.sendReloadListFile();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(
                                            FilePlayActivity.this,
                                            getString(R.string.can_not_delete),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();

    }

    /**
     * Overrides Context.deleteFile, which takes a private file name, so that it takes an absolute
     * path instead and returns the result of File.delete.
     */
    @Override
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        boolean deleted = file.delete();
        return deleted;
    }

    private void gotoMarket() {
    }

    private void share() {
        try {
            String fileName = listData.get(mCurrentFilePosition).getFile()
                    .getAbsolutePath();
            send(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback is paused first so it does not continue behind the editor; the path goes in the
     * pathAudio extra.
     */
    private void startEditFileIntent() {

        if (null != mPlayer && mPlayer.isPlaying()) {
            mImagePlayPause.setImageResource(R.drawable.btn_play);
            mPlayer.pause();
        }
        Intent intent = new Intent(this, RingdroidEditActivity.class);
        intent.putExtra("pathAudio", listData.get(mCurrentFilePosition)
                .getFile().getAbsolutePath());
        startActivity(intent);
    }

    /**
     * The banner stays hidden until an ad loads, so a failed load leaves no empty space.
     */
    private void callAds() {
        adView = (AdView) this.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view follows the activity's pause and resume.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    public void send(String fileName) {
        try {
            if (fileName == null || (new File(fileName) == null)) {
                String action = "No file was selected!";
                dialogWarningNoFile(action);
            } else {
                try {
                    String to = "";
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
                    email.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file://" + fileName));
                    email.setType("audio/mpeg");
                    startActivity(Intent
                            .createChooser(email, "Share file "));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dialogWarningNoFile(String action) {
        // The dialog is kept in a field so that its OK listener can dismiss it.
        dialogDeleteNoFile = new AlertDialog.Builder(this).setTitle("Warning")
                .setMessage(action)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialogDeleteNoFile.dismiss();
                    }
                }).create();
        dialogDeleteNoFile.show();
    }
}
