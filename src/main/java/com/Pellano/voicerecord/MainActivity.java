/*
 * Runs the voice recorder screen: it starts, pauses, resumes and stops recordings through a
 * Recorder and the static state on RecorderService, shows elapsed and remaining time, and plays
 * back, renames, deletes or shares the current file. Button clicks and three local broadcast
 * receivers drive startRecord, stopRecord, pauseRecord and continueRecord, and each path ends in
 * setImgButton, which sets the visible controls for one UI mode. A static Timer ticks once a
 * second on the UI thread to advance RecorderService.count and refresh remaining space, and that
 * refresh can itself stop the recording when space runs out. Playback keeps one MediaPlayer in a
 * field, with a Handler loop moving the seek bar. The level meter is fed through
 * processAudioFrame, and the static FLAG_STOP_CLICK is shared by the buttons, the receivers and
 * the meter.
 */
package com.Pellano.voicerecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.Pellano.voicerecord.utils.ActCode;
import com.Pellano.voicerecord.utils.Utils;
import com.android.misoundrecorder.Recorder;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.RemainingTimeCalculator;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.banana.lib.AppSelfLib;
import com.banana.lib.CoreService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.speech.levelmeter.BarLevelDrawable;
import com.google.speech.levelmeter.MicrophoneInputListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements MicrophoneInputListener {
	/**
	 * Name of the private SharedPreferences file opened in onCreate.
	 */
	private static String PRE_SHARING_CLICKED_MORE_APP = "PRE_SHARING_CLICKED_MORE_APP";
	private static String PRE_SHARING_CLICKED_MORE_APP_VALUE = "PRE_SHARING_CLICKED_MORE_APP_VALUE";
	/**
	 * Static, so it outlives one activity instance; onCreate sets it to true just before checking
	 * it to highlight the record tab.
	 */
	static boolean tabRecordFocus = false;
	/**
	 * Full-screen ad created in callAds and reloaded after each close, so a later tap can show a
	 * ready one.
	 */
	private InterstitialAd interstitialAd;
	private AdView adView;
	private ImageButton tabRecord;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/* ================================== My Recording sample===================================== */
	private ImageButton btnStart;
	private ImageButton btnPlay;
	private ImageButton btnList;
	private ImageView imgRecordState;
	private TextView recordRemain;
	private TextView recodeTimer;
	private TextView tvStatus, tvTitle, tvRecordTab, tvPlayStartTime, tvPlayEndTime;
	private ImageView imgSave, imgRename, imgDel, imgShare, imgMoreApp;
	private SeekBar seekBarPlayer;
	private ImageButton imgSettings, btnPauseRecord;
	private LinearLayout rlRecoderStatus;
	private BarLevelDrawable mBarLevel;
	/**
	 * Gate between the audio callback and the UI thread: set in processAudioFrame and cleared by
	 * the posted runnable, so at most one level update is queued and frames arriving meanwhile are
	 * skipped.
	 */
	private volatile boolean mDrawing;
	/**
	 * Save directory from the preferences, read once in onCreate; startRecord creates it if
	 * missing, and the rename and delete dialogs strip it from full paths to get the bare file
	 * name.
	 */
	private String folderPath = "";
	/**
	 * Playback position in milliseconds, read from the player in seekUpdation; total below is the
	 * duration in milliseconds set in play().
	 */
	private int currentPosition = 0;
	private int total = 0;
	private AlertDialog dialogDeleteFile;
	private Context context;
	/**
	 * timeRemain is the label prefix for the remaining-time text; mTimerFormat is the three-field
	 * format used once a time reaches an hour.
	 */
	private String timeRemain = "";
	private String mTimerFormat = "";
	/**
	 * fileNameTampl holds the timestamp name of the new file; filePathTample holds the absolute
	 * path being recorded, which timeCounter opens to resync the elapsed count.
	 */
	private String fileNameTampl, filePathTample;
	/**
	 * Replaced by a new Recorder on every startRecord; the instance made in onCreate serves the
	 * receivers and the already-recording path until then.
	 */
	private Recorder mRecorder;
	private RemainingTimeCalculator mRemainingTimeCalculator;
	/**
	 * Bit rate from the preferences, refreshed in onResume and startRecord; checkSpaceAvailable
	 * picks its divisor from it, so before the first onResume it is 0 and the default branch is
	 * used.
	 */
	private int bitrate;
	private MediaPlayer mediaPlayer;
	/**
	 * Level meter state: mRmsSmoothed carries over between frames, mAlpha weights the old value,
	 * and mGain and mOffsetdB map the smoothed RMS to a fraction of a 60 dB span in
	 * processAudioFrame.
	 */
	private double mRmsSmoothed;
	private double mAlpha = 0.9;
	private double mOffsetdB = 10;
	private double mGain = 2500.0 / Math.pow(10.0, 90 / 20.0);
	/**
	 * Tells the interstitial's onAdClosed what to open next; set to adsNewApps right after show()
	 * and reset to 0 after every close, so a close with 0 opens nothing.
	 */
	private int adsType = 0;
	private int adsNewApps = 1;
	private int adsSettings = 2;
	/**
	 * Static flag shared with the receivers and the level meter: true once a stop has been
	 * handled, so a later is_recording=false broadcast does not stop a second time, and the meter
	 * draws zero.
	 */
	static boolean FLAG_STOP_CLICK;
	/**
	 * Static so a counter started by one instance can be cancelled by another; timeCounter cancels
	 * any old timer and task before creating new ones.
	 */
	private static Timer recordCounter;
	private static TimerTask timerTask;

	private static final String FILE_EXTENSION_MP3 = ".mp3";
	private static final String FILE_EXTENSION_OGG = ".ogg";

	String mErrorUiMessage;

	private long mMaxFileSize = -1;

	boolean mSampleInterrupted;
	/**
	 * Drives the play button toggle; set true only after play() has started the player, and false
	 * by stopMedia and on completion.
	 */
	boolean isPlaying = false;
	/**
	 * Pauses the recording when the call_state extra reports anything other than idle and resumes
	 * it on idle, doing the same as the pause button. A missing extra reads as -1, which falls
	 * into the default branch.
	 */
	private BroadcastReceiver mCallListenerReceiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			try {
				int state = intent.getIntExtra("call_state", -1);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Resumes only when a pause is in effect, so an idle report during normal
					// recording changes nothing.
					if (RecorderService.FLAG_ON_PAUSE_STATE) {
						RecorderService.FLAG_ON_PAUSE_STATE = false;
						RecorderService.STATE_RECORDING = RecorderService.STATE_START;
						continueRecord();
						btnPauseRecord.clearAnimation();
					}
					break;
				default:
					// Pauses only an active recording; when nothing is recording, a non-idle state
					// changes nothing.
					if (RecorderService.isRecording()) {
						RecorderService.FLAG_ON_PAUSE_STATE = true;
						RecorderService.STATE_RECORDING = RecorderService.STATE_PAUSE;
						pauseRecord();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Handles recorder service broadcasts: is_recording updates the Recorder's state and, for a
	 * stop not already handled here, runs the same stop flow as the stop button; error_code passes
	 * the error to the Recorder.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					if (intent.hasExtra("is_recording")) {
						boolean isRecording = intent.getBooleanExtra("is_recording", false);
						// update state
						mRecorder.setState(isRecording ? 1 : 0);
						// Recording is stop.
						if (!isRecording && !FLAG_STOP_CLICK) {
							// Set before stopRecord so repeated false broadcasts are ignored.
							FLAG_STOP_CLICK = true;
							stopRecord();
							imgRecordState.setImageResource(R.drawable.mic_recording_stop);
							setImgButton(ActCode.CODE_RECORDING_STOP);
						}
					} else if (intent.hasExtra("error_code")) {
						int error = intent.getIntExtra("error_code", 0);
						mRecorder.setError(error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Handles the BROADCAT_MODIFY_FILE broadcast: an empty or missing new name resets the UI to
	 * the deleted-file mode and removes the notification; otherwise the service's path is updated
	 * and the status text refreshed.
	 */
	private BroadcastReceiver modifyFieReceiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					Bundle bundle = intent.getExtras();
					String newName = bundle.getString(ActCode.BROADCAT_MODIFY_FILE_NEW_NAME);
					if (newName == null || newName.length() <= 0) {
						setImgButton(ActCode.CODE_MENU_DELETE_FILE);
						RecorderService.removeNotification(context);
					} else {
						RecorderService.setFilePath(newName);
						setImgButton(ActCode.CODE_MENU_RENAME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and the custom title layout is
		// installed with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.my_main_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_recorder_activity);
		tabRecordFocus = true;
		imgSettings = (ImageButton) findViewById(R.id.img_bar_settings);
		imgRename = (ImageView) findViewById(R.id.img_bar_rename);
		imgDel = (ImageView) findViewById(R.id.img_bar_del);
		imgShare = (ImageView) findViewById(R.id.img_bar_share);
		imgMoreApp = (ImageView) findViewById(R.id.img_bar_xface);

		imgRecordState = (ImageView) findViewById(R.id.img_record_state);

		rlRecoderStatus = (LinearLayout) findViewById(R.id.rl_recoder_status);
		tvTitle = (TextView) findViewById(R.id.tv_player_title);
		btnPauseRecord = (ImageButton) findViewById(R.id.btn_pause_record);
		btnPauseRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (RecorderService.FLAG_ON_PAUSE_STATE) {
					RecorderService.FLAG_ON_PAUSE_STATE = false;
					RecorderService.STATE_RECORDING = RecorderService.STATE_START;
					continueRecord();
					btnPauseRecord.clearAnimation();
				} else {
					RecorderService.FLAG_ON_PAUSE_STATE = true;
					RecorderService.STATE_RECORDING = RecorderService.STATE_PAUSE;
					pauseRecord();
				}
			}
		});
		context = this;
		btnStart = (ImageButton) findViewById(R.id.btn_record);
		btnList = (ImageButton) findViewById(R.id.btn_play_list);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		recodeTimer = (TextView) findViewById(R.id.recoder_timer);
		tvStatus = (TextView) findViewById(R.id.recoder_status);
		imgSave = (ImageView) findViewById(R.id.img_save_status);
		recordRemain = (TextView) findViewById(R.id.recoder_remain);
		tvRecordTab = (TextView) findViewById(R.id.tv_record_tab);
		tabRecord = (ImageButton) findViewById(R.id.tab_record);
		mBarLevel = (BarLevelDrawable) findViewById(R.id.bar_level_drawable_view);
		if (tabRecordFocus) {
			tabRecord.setImageResource(R.drawable.recorder_blue_48);
			tvRecordTab.setTextColor(Color.BLUE);
		}
		pref = getApplicationContext().getSharedPreferences(PRE_SHARING_CLICKED_MORE_APP, Context.MODE_PRIVATE);
		editor = pref.edit();
		tvPlayStartTime = (TextView) findViewById(R.id.tv_recorder_start_time_play);
		tvPlayEndTime = (TextView) findViewById(R.id.tv_recorder_end_time_play);
		seekBarPlayer = (SeekBar) findViewById(R.id.progressBar_recorder_player);
		// The seek bar starts at the music stream volume; play() later sets its max to the track
		// duration in milliseconds, so during playback it tracks position.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// set value to seekbar
		seekBarPlayer.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		folderPath = SoundRecorderPreferenceActivity.getSavePath(context);
		timeRemain = getString(R.string.Recording_remain);
		mTimerFormat = getString(R.string.timer_format_remain);
		mRemainingTimeCalculator = new RemainingTimeCalculator();
		mRecorder = new Recorder(this); // assign new recorder here
		onClickListener();

		// Each receiver registered here is unregistered in onDestroy; the action strings must
		// match the ones the senders broadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("com.android.misoundrecorder.broadcast"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mCallListenerReceiver,
				new IntentFilter("com.android.misoundrecorder.broadcast.call.listener"));
		LocalBroadcastManager.getInstance(this).registerReceiver(modifyFieReceiver,
				new IntentFilter(ActCode.BROADCAT_MODIFY_FILE));
		// Fills the remaining-time label before any recording; bitrate is still 0 here, so the
		// default divisor is used.
		checkSpaceAvailable();
		// Starts in the init mode, with playback, file actions and pause hidden or disabled.
		setImgButton(ActCode.CODE_RECORD_INIT);

		// Library setup and rate-prompt failures are only logged, so the screen still opens.
		try {
			CoreService.initPackageName(context);
			CoreService.initCallRecorderPackageName(context);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			AppSelfLib.showRateActivityNewStyleHighScore(context, 1,
					"contact@mail.example", getString(R.string.app_name));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If recording is running -> update Ui
		if (RecorderService.isRecording()) {
			// When the service is already recording as the screen is created, the screen reopens
			// in recording mode with the file path from the Recorder built above.
			imgRecordState.setImageResource(R.drawable.mic_recording);
			setImgButton(ActCode.CODE_RECORDING);
			// update file info
			filePathTample = mRecorder.sampleFile().getAbsolutePath();
			tvStatus.setText(filePathTample);
			// Restarts the once-a-second counter; RecorderService.count is not reset, so the
			// elapsed time continues from the service's value.
			timeCounter();
		}

		// create ads banner object
		try {
			// Ad setup errors are swallowed so the screen works without ads.
			callAds();
		} catch (Exception e) {
		}
	}

	/**
	 * init new ads object
	 */
	private void callAds() {
		// Only when the layout has an ad view: the banner stays GONE until a load succeeds, and
		// the interstitial is created and preloaded here so a tap on the more-apps icon can show
		// it at once.
		adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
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

			// full ads
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(this.getString(R.string.str_ads_full_settings_voice_recorder));
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				// Runs the action chosen by adsType, resets it, and loads the next interstitial,
				// since a shown one cannot be shown again.
				@Override
				public void onAdClosed() {
					// show More apps
					if (adsType == adsNewApps) {
						AppSelfLib.openGooglePlayNewApp(context);
					} else if (adsType == adsSettings) {
						// show settings screen
						Intent intent = new Intent(context, SoundRecorderPreferenceActivity.class);
						startActivity(intent);
					}
					// reset default mode
					adsType = 0;
					AdRequest adRequestFull = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequestFull);
					super.onAdClosed();
				}

			});
			AdRequest adRequestFull = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequestFull);
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Playback is stopped and the pending seek tick removed, so the seek loop stops reposting
		// after the screen is gone.
		stopMedia();
		handler.removeCallbacks(run);
		// Unregisters each receiver registered in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(modifyFieReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallListenerReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// stop media
		if (mediaPlayer != null) {
			// The player is released and cleared here, unlike stopMedia, which only stops it.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// While a recording runs, Back only sends the user to the home screen and this activity is
		// not finished; otherwise the notification is removed and the activity finishes normally.
		if (!RecorderService.isRecording()) {
			RecorderService.removeNotification(this);
			super.onBackPressed();
		} else {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onResume() {
		// resume ads
		if (adView != null) {
			adView.resume();
		}
		// The bit rate is reloaded first because updateTimeRemaining's divisor depends on it and
		// the settings screen can change it.
		bitrate = SoundRecorderPreferenceActivity.getBitrate(this);
		super.onResume();
		if (RecorderService.isRecording()) {
			updateTimeRemaining();
			// set ImgButton
			setImgButton(ActCode.CODE_RECORDING);
		}
	}

	/**
	 * set action to views
	 */
	private void onClickListener() {

		// Shows the interstitial if one is loaded and sets adsType so onAdClosed opens the
		// more-apps page afterwards; without a loaded ad the page opens directly.
		imgMoreApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// show ads
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
					adsType = adsNewApps;
				} else {
					AppSelfLib.openGooglePlayNewApp(context);
				}
			}
		});

		imgSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to settings mode
				Intent intent = new Intent(context, SettingActivity.class);
				startActivity(intent);
			}
		});

		// start recoding
		btnStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Toggles on the service's state, not on the button image. FLAG_STOP_CLICK is
					// set before stopRecord so the later is_recording=false broadcast is ignored,
					// and cleared before starting so a stop coming from the service is handled.
					if (RecorderService.isRecording()) {
						FLAG_STOP_CLICK = true;
						stopRecord();
						imgRecordState.setImageResource(R.drawable.mic_recording_stop);
						setImgButton(ActCode.CODE_RECORDING_STOP);
					} else {
						FLAG_STOP_CLICK = false;
						boolean isRecord = startRecord();
						// The UI switches to recording mode only when startRecord reports that the
						// recorder started.
						if (isRecord) {
							imgRecordState.setImageResource(R.drawable.mic_recording);
							setImgButton(ActCode.CODE_RECORDING);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Play records
		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Hides the remaining-time label before playback; the stopped-playback mode
					// shows it again.
					recordRemain.setVisibility(View.GONE);
					// check is paused
					if (!isPlaying) {
						play();
					} else {
						stopMedia();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// List record files
		btnList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startPlayerActivity();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Progress is in milliseconds once play() sets the max to the duration; the player seeks
		// only when a drag starts or ends and only while playing, and changes during the drag are
		// ignored.
		seekBarPlayer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				UpdateseekChange(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				UpdateseekChange(seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		// rename selected File
		imgRename.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Renames the file the service currently points at.
				String file = RecorderService.getFilePath();
				showDialogRename(file, true);
			}
		});

		// delete selected File
		imgDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = getResources().getString(R.string.delete_file_title);
				String message = getResources().getString(R.string.delete_file_message);
				String fileName = RecorderService.getFilePath();
				dialogWarningDeleteFile(title, message, fileName);
			}
		});

		// share selected File
		imgShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	/** update seekchange and progress for media player */
	private void UpdateseekChange(int progress) {
		// Seeks are ignored when no player exists or it is stopped, so dragging after playback
		// ends has no effect.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(progress);
		}
	}

	/**
	 * set button according status
	 * 
	 * @param status
	 */
	private void setImgButton(int status) {
		// Each branch sets the visible and enabled controls for one UI mode, and a code not listed
		// changes nothing. Branches touch only some views, so what stays visible can depend on the
		// previous mode.
		if (status == ActCode.CODE_RECORD_INIT) {// init
			Log.d("status", "ActCode.CODE_RECORD_INIT");
			btnPlay.setEnabled(false);
			btnPlay.setImageResource(R.drawable.play_disabled_icon);
			recordRemain.setVisibility(View.VISIBLE);
			tvPlayEndTime.setVisibility(View.GONE);
			tvPlayStartTime.setVisibility(View.GONE);
			seekBarPlayer.setVisibility(View.GONE);
			imgRename.setEnabled(false);
			imgRename.setVisibility(View.GONE);
			imgDel.setVisibility(View.GONE);
			imgShare.setVisibility(View.GONE);
			btnPauseRecord.setEnabled(false);
			btnPauseRecord.setVisibility(View.GONE);
		} else if (status == ActCode.CODE_RECORDING) {// recording
			// Recording mode: stop icon on the record button, playback and file actions hidden,
			// pause enabled.
			tvTitle.setText(getString(R.string.Recording));
			btnStart.setImageResource(R.drawable.player_stop_002);
			btnPlay.setImageResource(R.drawable.play_disabled_icon);
			btnPlay.setEnabled(false);
			recordRemain.setVisibility(View.VISIBLE);
			tvPlayEndTime.setVisibility(View.GONE);
			tvPlayStartTime.setVisibility(View.GONE);
			seekBarPlayer.setVisibility(View.GONE);
			imgRename.setEnabled(false);
			imgRename.setVisibility(View.GONE);
			imgDel.setVisibility(View.GONE);
			imgShare.setVisibility(View.GONE);
			tvStatus.setVisibility(View.VISIBLE);
			imgSave.setVisibility(View.VISIBLE);
			rlRecoderStatus.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.GONE);
			btnPauseRecord.setEnabled(true);
			btnPauseRecord.setVisibility(View.VISIBLE);
		} else if (status == ActCode.CODE_RECORDING_STOP) {
			// After a recording stops: record icon back, play and rename, delete and share offered
			// for the new file, pause hidden.
			tvTitle.setText(getString(R.string.recorder_tab));
			Log.d("status", "ActCode.CODE_RECORDING_STOP");
			btnStart.setImageResource(R.drawable.recordhot_48);
			btnPlay.setEnabled(true);
			btnPlay.setImageResource(R.drawable.player_play);
			imgRename.setEnabled(true);
			imgRename.setVisibility(View.VISIBLE);
			imgDel.setVisibility(View.VISIBLE);
			imgShare.setVisibility(View.VISIBLE);
			rlRecoderStatus.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.VISIBLE);
			btnPauseRecord.setEnabled(false);
			btnPauseRecord.setVisibility(View.GONE);
		} else if (status == ActCode.CODE_MEDIA_PLAYING) {
			// During playback the record button is disabled so a recording cannot start over an
			// open player; the seek bar and time labels are shown.
			Log.d("status", "ActCode.CODE_MEDIA_PLAYING");
			tvPlayEndTime.setVisibility(View.VISIBLE);
			tvPlayStartTime.setVisibility(View.VISIBLE);
			seekBarPlayer.setVisibility(View.VISIBLE);
			btnPlay.setImageResource(R.drawable.player_stop_002);
			btnStart.setEnabled(false);
			btnStart.setImageResource(R.drawable.record_disabled_icon);
			recordRemain.setVisibility(View.INVISIBLE);
			imgRename.setEnabled(false);
			imgRename.setVisibility(View.GONE);
			imgDel.setVisibility(View.GONE);
			imgShare.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
			imgSave.setVisibility(View.GONE);
			rlRecoderStatus.setVisibility(View.GONE);
			btnPauseRecord.setEnabled(false);
			btnPauseRecord.setVisibility(View.GONE);
		} else if (status == ActCode.CODE_MEDIA_STOPED) {
			// Back from playback to the stopped-file mode, with the time labels cleared for the
			// next play.
			Log.d("status", "ActCode.CODE_MEDIA_STOPED");
			btnPlay.setImageResource(R.drawable.player_play);
			btnStart.setEnabled(true);
			btnStart.setImageResource(R.drawable.recordhot_48);
			btnStart.setVisibility(View.VISIBLE);
			tvPlayEndTime.setVisibility(View.GONE);
			tvPlayStartTime.setVisibility(View.GONE);
			seekBarPlayer.setVisibility(View.GONE);
			recordRemain.setVisibility(View.VISIBLE);
			tvPlayStartTime.setText("");
			tvPlayEndTime.setText("");
			imgRename.setEnabled(true);
			imgRename.setVisibility(View.VISIBLE);
			imgDel.setVisibility(View.VISIBLE);
			imgShare.setVisibility(View.VISIBLE);
			tvStatus.setVisibility(View.VISIBLE);
			imgSave.setVisibility(View.VISIBLE);
			rlRecoderStatus.setVisibility(View.VISIBLE);
			btnPauseRecord.setEnabled(false);
			btnPauseRecord.setVisibility(View.GONE);
		} else if (status == ActCode.CODE_MENU_DELETE_FILE) {
			// After a delete, playback is stopped first, then the timer text and path are cleared
			// and every file action hidden, since no current file remains.
			Log.d("status", "ActCode.CODE_MENU_DELETE_FILE");
			stopMedia();
			btnPlay.setEnabled(false);
			btnPlay.setImageResource(R.drawable.play_disabled_icon);
			recordRemain.setVisibility(View.VISIBLE);
			recodeTimer.setText("00:00");
			tvStatus.setText("");
			tvPlayEndTime.setVisibility(View.GONE);
			tvPlayStartTime.setVisibility(View.GONE);
			seekBarPlayer.setVisibility(View.GONE);
			imgRename.setEnabled(false);
			imgRename.setVisibility(View.GONE);
			imgDel.setVisibility(View.GONE);
			imgShare.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
			imgSave.setVisibility(View.INVISIBLE);
			btnPauseRecord.setEnabled(false);
			btnPauseRecord.setVisibility(View.GONE);
		} else if (status == ActCode.CODE_MENU_RENAME) {
			// Rename only refreshes the path text from the service; the controls stay as they
			// were.
			String file = RecorderService.getFilePath();
			tvStatus.setText(file);
		}
	}

	private void setPauseRecordState() {
		// Enables the pause button only while the service reports recording.
		if (RecorderService.isRecording()) {
			btnPauseRecord.setEnabled(true);
		} else {
			btnPauseRecord.setEnabled(false);
		}
	}

	/**
	 * Start record function
	 */
	public boolean startRecord() {
		// Returns true only when the recorder started. A missing mount, a full disk or an
		// exception shows a warning and returns false; a failed mkdir warns but recording is still
		// attempted; a recorder that fails to start just returns false.
		boolean isSuccess = false;
		// Any earlier playback player is stopped and released before recording; the field is set
		// to null only on a successful start.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// external path not found -> check SDcard
			// notify here
			String action = getResources().getString(R.string.insert_sd_card);
			String title = context.getString(R.string.title_warning);
			dialogWarning(title, action);
		} else {
			if (!mRemainingTimeCalculator.diskSpaceAvailable()) {
				String action = getResources().getString(R.string.storage_is_full);
				String title = context.getString(R.string.title_warning);
				dialogWarning(title, action);
			} else {
				try {
					boolean isSuccessFull = true;
					// Create new file name
					SimpleDateFormat simpDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
					// The name is the current time in the yyyy_MM_dd_HH_mm_ss pattern with
					// Locale.US, so digits stay ASCII whatever the device locale; the extension is
					// chosen separately in the helper.
					fileNameTampl = simpDate.format(new Date());
					File file = new File(folderPath);
					if (!file.exists()) {
						isSuccessFull = file.mkdir();
					}
					// check SDcard
					if (isSuccessFull == false) {
						String action = context.getResources().getString(R.string.check_your_ad_card);
						String title = context.getString(R.string.title_warning);
						dialogWarning(title, action);
					}
					// Record voice
					boolean isStartOk = startRecord(folderPath, fileNameTampl);
					// Success recording
					if (isStartOk) {
						// Only after a successful start: the counter begins, the service is told
						// recording started, and the file path is saved for the counter's periodic
						// duration resync.
						timeCounter();
						// Check disk space on SDcard
						startCheckSpaceSDCard(RecorderService.ACTION_RECORDING_STARTED);
						tvTitle.setText(getString(R.string.Recording));
						mediaPlayer = null;
						btnStart.setImageResource(R.drawable.player_stop_002);

						// update recording state
						RecorderService.STATE_RECORDING = RecorderService.STATE_START;
						// get name of current file recording
						filePathTample = mRecorder.sampleFile().getAbsolutePath();
					}
					isSuccess = isStartOk;
				} catch (Exception e) {
					e.printStackTrace();
					String action = context.getResources().getString(R.string.check_your_ad_card);
					String title = context.getString(R.string.title_warning);
					dialogWarning(title, action);
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Stop recording
	 */
	public void stopRecord() {
		// Resets the shared service state first, cancels the counter and zeroes the elapsed count
		// so the next recording starts at 00:00, then stops the recorder. The rename dialog opens
		// for the stopped file in every case that reaches it, also after the missing-file warning.
		RecorderService.STATE_RECORDING = RecorderService.STATE_STOP;
		RecorderService.FLAG_ON_PAUSE_STATE = false;
		btnPauseRecord.clearAnimation();
		recordCounter.cancel();
		RecorderService.count = 0;
		try {
			// Stop if mRecorder not null
			if (mRecorder != null) {
				mRecorder.stopRecording();
			}
			btnStart.setImageResource(R.drawable.player_stop_002);

			// The path comes from the service, not from filePathTample.
			String outputFile = RecorderService.getFilePath();
			// check file already created or not
			File file = new File(outputFile);
			// A missing output file means nothing was saved; the timer and status are reset and a
			// warning shown.
			if (!file.exists()) {
				recodeTimer.setText("00:00");
				tvStatus.setText(context.getResources().getString(R.string.error_to_check_sd_card));
				try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String title = getResources().getString(R.string.title_warning);
				String action = context.getResources().getString(R.string.error_cant_save_file_sd_card);
				dialogWarning(title, action); // notify SD card is removed when record
			}
			// do rename file here
			showDialogRename(file.getAbsolutePath(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * stop Playing recording
	 */
	private void stopMedia() {
		// Only a player that is currently playing is stopped; it is not released here, so play()
		// and the completion listener are where it is freed.
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					isPlaying = false;
					setImgButton(ActCode.CODE_MEDIA_STOPED);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * play file media
	 * 
	 * @throws IOException
	 * @throws IllegalStateException
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 */
	public void play() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// Each call releases any earlier player and builds a new one for the service's current
		// path; prepare runs synchronously before start, and the body catches Exception, so a bad
		// or missing file shows a warning instead of throwing to the caller.
		try {
			// release the player of an earlier play and create new instance for media player
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			String fileName = RecorderService.getFilePath();
			tvPlayStartTime.setText("00:00");
			File file = new File(fileName);
			if (file == null) {
				String action = context.getResources().getString(R.string.error_to_open_file);
				String title = getResources().getString(R.string.title_warning);
				dialogWarning(title, action);
			} else {
				mediaPlayer.setDataSource(fileName);
				mediaPlayer.prepare();
				// The max is the duration in milliseconds, the same unit as getCurrentPosition in
				// seekUpdation and seekTo in UpdateseekChange.
				seekBarPlayer.setMax(mediaPlayer.getDuration());
				mediaPlayer.start();
				total = mediaPlayer.getDuration();
				// update Time Total
				setTotalTime(total);
				// update seekbar progress
				seekUpdation();
				// set listener for play finish
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// release player
						if (mediaPlayer != null) {
							seekBarPlayer.setProgress(0);
						}
						// The finished player is released and the field cleared, so the next
						// play() and stopMedia see no player; the UI returns to stopped mode.
						mp.release();
						mediaPlayer = null;
						isPlaying = false;
						setImgButton(ActCode.CODE_MEDIA_STOPED);
					}
				});
				// update Ui
				isPlaying = true;
				setImgButton(ActCode.CODE_MEDIA_PLAYING);
			}
		} catch (Exception e) {
			String title = getResources().getString(R.string.title_warning);
			String action = context.getResources().getString(R.string.error_to_open_file);
			dialogWarning(title, action);
			e.printStackTrace();
		}
	}

	/**
	 * set up Time Total from mediaPlayer
	 * 
	 * @param total
	 */
	private void setTotalTime(long total) {
		// Converts milliseconds to whole seconds; a track under one second shows as one second.
		// Example: 95,000 ms gives 95 s, shown as 01:35; 3,725,000 ms gives 3725 s, which reaches
		// an hour and goes through mTimerFormat with 1, 2 and 5.
		total = total / 1000;
		if (total == 0) {
			total = 1;
		}
		String totalTime;
		if (total >= 3600) {
			totalTime = String.format(mTimerFormat, total / 3600, (total / 60) % 60, total % 60);
		} else {
			totalTime = String.format("%02d:%02d", (total / 60) % 60, total % 60);
		}
		tvPlayEndTime.setText(totalTime);
	}

	/**
	 * update progress media player
	 */
	public void seekUpdation() {
		// Runs on the UI thread, first from play() and then from the handler, and formats the
		// position like setTotalTime: 61,500 ms shows as 01:01.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				seekBarPlayer.setProgress(mediaPlayer.getCurrentPosition());
				currentPosition = mediaPlayer.getCurrentPosition();
				long timeSecond = currentPosition / 1000;
				String time;
				if (timeSecond >= 3600) {
					time = String.format(mTimerFormat, timeSecond / 3600, (timeSecond / 60) % 60, timeSecond % 60);
				} else {
					time = String.format("%02d:%02d", (timeSecond / 60) % 60, timeSecond % 60);
				}
				tvPlayStartTime.setText(time);
			}
		}
		// This always reposts itself every second, even when playback has stopped. It only updates
		// the views while the player is playing. A pending tick is dropped first, so each play
		// keeps one loop running, not one more.
		handler.removeCallbacks(run);
		handler.postDelayed(run, 1000);
	}

	/**
	 * Created with the activity on the main thread; run calls seekUpdation, which schedules run
	 * again.
	 */
	private Handler handler = new Handler();
	Runnable run = new Runnable() {
		@Override
		public void run() {
			seekUpdation();
		}
	};

	/**
	 * Update time remaining when recording
	 */
	private boolean updateTimeRemaining() {
		// Called on every counter tick and from onResume; returns true only when space has run
		// out, by which time the recording has already been stopped.
		boolean diskFull = false;
		long t = checkSpaceAvailable();
		// -100000 means the remaining time is unknown
		if (t == -100000L) {
			return diskFull;
		}

		// When space runs out, recording stops, the UI switches to the stopped state, and the
		// service gets ACTION_STORAGE_FULL. The warning is shown only while the activity is not
		// finishing.
		if (t <= 0) {
			diskFull = true;
			try {
				recordRemain.setText(timeRemain + " 0B");
				FLAG_STOP_CLICK = true;
				stopRecord();
				setImgButton(ActCode.CODE_RECORDING_STOP);
				startCheckSpaceSDCard(RecorderService.ACTION_STORAGE_FULL);
				if (!((Activity) context).isFinishing()) {
					String title = getResources().getString(R.string.title_warning);
					String action = getResources().getString(R.string.storage_is_full);
					dialogWarning(title, action);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();

			}

		}
		return diskFull;
	}

	/**
	 * Check space available on internal memory
	 * 
	 * @return t = time remaining -> -100000 if UN_KNOW
	 */
	private long checkSpaceAvailable() {
		// Scales the calculator's estimate for display and returns the scaled value, which
		// updateTimeRemaining compares with 0.
		long t = mRemainingTimeCalculator.timeRemaining();
		// check space
		if (t == -100000L) {
			recordRemain.setText(timeRemain + " Unknown");
		} else {
			// Both divisions truncate, so a raw estimate below 1024 times the divisor becomes 0
			// and counts as full.
			t = t / 1024;
			// Unlisted bit rates, including 0 before onResume, use the same divisor as 128.
			// Example: 1,966,080 / 1024 = 1920, then / 16 = 120, shown as 02:00.
			switch (bitrate) {
			case 16:
				t /= 2;
				break;
			case 32:
				t /= 4;
				break;
			case 64:
				t /= 8;
				break;
			case 128:
				t /= 16;
				break;
			case 160:
				t /= 20;
				break;

			default:
				t /= 16;
				break;
			}
			// Hours are split off only at 60 minutes or more. Example: t = 7384 gives 123 minutes,
			// so 2 h, 3 min and 4 s, shown as 2:03:04.
			int min = (int) (t / 60);
			int hour = min / 60;
			min = min >= 60 ? min % 60 : min;
			int sec = (int) (t % 60);
			String sTime;
			if (hour > 0) {
				sTime = hour + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
			} else {
				sTime = String.format("%02d", min) + ":" + String.format("%02d", sec);
			}
			recordRemain.setText(timeRemain + " " + sTime);
		}
		return t;
	}

	/**
	 * Start service to check space SDcard
	 * 
	 * @param state
	 */
	private void startCheckSpaceSDCard(int state) {
		// Sends the action to RecorderService only while it reports recording; otherwise nothing
		// happens.
		if (RecorderService.isRecording()) {
			Intent intentService = new Intent(this, RecorderService.class);
			intentService.putExtra("action_type", state);
			startService(intentService);
		}
	}

	/**
	 * Dialog notify warning,...
	 * 
	 * @param titleText
	 * @param messageText
	 * @return
	 */
	private AlertDialog dialogWarning(String titleText, String messageText) {
		// Builds and shows a one-button alert right away; the returned dialog is already showing.
		AlertDialog warning = new AlertDialog.Builder(this).setTitle(titleText).setMessage(messageText)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		warning.show();
		return warning;
	}

	/**
	 * show dialog rename file
	 * 
	 * @param fileName
	 * @param isModifyFile
	 */
	private void showDialogRename(String fileName, final boolean isModifyFile) {
		// check again to avoid fail
		if (fileName == null || folderPath == null) {
			return;
		}
		// The dialog is not cancelable, so it closes only through its buttons: Cancel always, OK
		// with an unchanged name or after a rename attempt; an empty name or an existing target
		// keeps it open.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_rename_file);
		try {
			// Width is 80% of the screen, e.g. 864 px on a 1080-px-wide display.
			dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.setCancelable(false);
		TextView okbutton = (TextView) dialog.findViewById(R.id.btn_ok);
		TextView cancelbutton = (TextView) dialog.findViewById(R.id.btn_cancel);
		String btnOk, btncancel;
		btnOk = getResources().getString(android.R.string.ok);
		btncancel = getResources().getString(android.R.string.cancel);
		okbutton.setText(btnOk);
		cancelbutton.setText(btncancel);
		// Edit Text file name
		final EditText edtFileName = (EditText) dialog.findViewById(R.id.edt_file_name);
		// replaceFirst treats folderPath as a regular expression. The rest keeps its leading
		// slash: folder /rec and file /rec/a_b.mp3 give /a_b.mp3, the extension .mp3 from the
		// first dot, and the field shows a_b. The rest must contain a dot, or substring throws.
		final String newFileName = fileName.replaceFirst(folderPath, ""); // replace path by ""
		final String extention = newFileName.substring(newFileName.indexOf("."));
		edtFileName.setText(newFileName.substring(1, newFileName.indexOf(".")));
		edtFileName.setSelection(edtFileName.getText().length());
		okbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// new name is empty
				if (edtFileName.getText().toString().equalsIgnoreCase("")) {
					// do nothing
				}
				else {
					// fromFile and toFile are both slash-prefixed names relative to folderPath,
					// the form passed to Utils.renameFile here.
					String fromFile = newFileName;
					String toFile = edtFileName.getText().toString();
					// Do rename
					String oldFile = newFileName.substring(1, newFileName.indexOf("."));
					// Keeping the old name just closes the dialog without touching the file.
					if (toFile.equals(oldFile)) {
						dialog.dismiss();
					} else {
						toFile = "/" + toFile + extention;
						File newFile = new File(folderPath + toFile);
						// check is setFilePath name is duplicated.
						// if true, then notify here
						if (newFile.exists()) {
							// The dialog stays open after this warning so another name can be
							// typed.
							String title = getString(R.string.title_warning);
							String action = getString(R.string.title_warning_file_exist);
							dialogWarning(title, action);

						} else {
							// On success the service's path moves to the new file, so play, share,
							// delete and later renames use it; the dialog closes whether or not
							// the rename worked.
							boolean isrenameFile = Utils.renameFile(folderPath, fromFile, toFile);
							if (!isrenameFile) {
								String title = context.getString(R.string.title_warning);
								String action = "Error, File was not be renamed!";
								dialogWarning(title, action);
							} else {
								String outputFile = folderPath + toFile;
								RecorderService.setFilePath(outputFile);
								setImgButton(ActCode.CODE_MENU_RENAME);
							}
							dialog.dismiss();
						}
					}
				}
			}
		});
		cancelbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Dialog notify warning file will be deleted
	 * 
	 * @param titleText
	 * @param messageText
	 * @return
	 */
	private AlertDialog dialogWarningDeleteFile(String titleText, String messageText, final String fileName) {
		// check again to avoid fail
		if (fileName == null || folderPath == null) {
			// Returns null without showing anything when the path or the folder is missing.
			return null;
		}
		// The message names the file relative to the folder; Yes deletes the full path and resets
		// the UI only when File.delete reports success, and both buttons close the dialog through
		// the dialogDeleteFile field.
		final String newFileName = fileName.replaceFirst(folderPath, ""); // replace path by ""
		dialogDeleteFile = new AlertDialog.Builder(this).setTitle(titleText)
				.setMessage(messageText + " " + newFileName).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						File file = new File(fileName);
						boolean isDeleted = file.delete();
						if (isDeleted) {
							setImgButton(ActCode.CODE_MENU_DELETE_FILE);
						}
						dialogDeleteFile.dismiss();
					}
				}).setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialogDeleteFile.dismiss();
					}
				}).create();
		dialogDeleteFile.show();
		return dialogDeleteFile;
	}

	/**
	 * share file selected as mp3 file
	 */
	private void share() {
		try {
			String fileName = RecorderService.getFilePath();
			if (fileName != null && new File(fileName) != null) {
				try {
					String to = "";
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
					email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
					email.setType("audio/mpeg");
					startActivity(Intent.createChooser(email, "Share file "));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String title = getResources().getString(R.string.title_warning);
				String action = "No file was selected!";
				dialogWarning(title, action);
			}
		} catch (Exception e) {
			String title = getResources().getString(R.string.title_warning);
			String action = context.getResources().getString(R.string.error_to_send_file);
			dialogWarning(title, action);
			e.printStackTrace();
		}
	}

	private boolean startRecord(String filePath, String fileName) {
		// Reads every recording setting from the preferences, builds a fresh Recorder, and resets
		// the remaining-time calculator with the new bit rate before recording, so estimates
		// follow this file. The extension is .ogg or .mp3 by the isOgg setting, and the status
		// line shows the Recorder's sample path whether or not the start succeeded.
		boolean isOgg = false;
		// get setup info
		int mode = SoundRecorderPreferenceActivity.getMode(this);
		int sampleRate = SoundRecorderPreferenceActivity.getSampleRate(this);
		bitrate = SoundRecorderPreferenceActivity.getBitrate(this);
		int quality = SoundRecorderPreferenceActivity.getQuality(this);
		float scale = SoundRecorderPreferenceActivity.getScale(this);
		isOgg = SoundRecorderPreferenceActivity.getIsOgg(this);
		String extention;
		if (isOgg) {
			extention = FILE_EXTENSION_OGG;
		} else {
			extention = FILE_EXTENSION_MP3;
		}
		mRecorder = new Recorder(this);
		mRemainingTimeCalculator.reset();
		mRemainingTimeCalculator.setBitRate(bitrate, sampleRate);
		boolean isStartOk = mRecorder.startRecording(fileName, extention, mMaxFileSize, mode, sampleRate, bitrate,
				quality, scale, isOgg);
		try {
			if (mRecorder.sampleFile().getAbsolutePath() != null) {
				String filePathTample = mRecorder.sampleFile().getAbsolutePath();
				tvStatus.setText(filePathTample);
				imgSave.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The size limit applies only when mMaxFileSize is not -1. Nothing in this class
		// changes it from -1.
		if (mMaxFileSize != -1) {
			mRemainingTimeCalculator.setFileSizeLimit(mRecorder.sampleFile(), mMaxFileSize);
		}
		return isStartOk;
	}

	/**
	 * Start playerAcitvity
	 */
	private void startPlayerActivity() {
		// Opens the list screen first, then stops any playback here so it does not keep playing
		// behind that screen.
		Intent playerIntent = new Intent(this, PlayerActivity.class);
		startActivity(playerIntent);
		stopMedia();
	}

	/**
	 * get data from microphone, smoothed for a steadier level display
	 * 
	 * @param audioFrame
	 *            the audio frame to process
	 */
	@Override
	public void processAudioFrame(short[] audioFrame) {
		// Frames arriving while a level update is still queued are dropped. The RMS is smoothed
		// with mAlpha 0.9: starting from 0, a frame with RMS 1000 moves it to 100.
		if (!mDrawing) {
			mDrawing = true;
			// Compute the RMS value. (Note that this does not remove DC).
			double rms = 0;
			for (int i = 0; i < audioFrame.length; i++) {
				rms += audioFrame[i] * audioFrame[i];
			}
			rms = Math.sqrt(rms / audioFrame.length);
			// Compute a smoothed version for less flickering of the display.
			mRmsSmoothed = mRmsSmoothed * mAlpha + (1 - mAlpha) * rms;
			// Example: a smoothed RMS of 1000 times mGain (about 0.0791) is about 79.06, giving
			// about 37.96 dB; adding mOffsetdB 10 and dividing by 60 gives a bar level of about
			// 0.80.
			final double rmsdB = 20.0 * Math.log10(mGain * mRmsSmoothed);
			// Show the level while recording; show zero when stopped or
			// paused.
			mBarLevel.post(new Runnable() {

				@Override
				public void run() {
					// Each branch clears mDrawing so the next frame can draw; stopped or paused
					// recordings show a zero level.
					if (!FLAG_STOP_CLICK) {
						if (!RecorderService.FLAG_ON_PAUSE_STATE) {
							mBarLevel.setLevel((mOffsetdB + rmsdB) / 60.0);
							mDrawing = false;
						} else {
							mBarLevel.setLevel(0);
							mDrawing = false;
						}
					} else {
						mBarLevel.setLevel(0);
						mDrawing = false;
					}
				}
			});
		}
	}

	/**
	 * Shows the paused title, makes the pause button blink (fading in over 500 ms after a 500 ms
	 * offset, reversing, forever) and cancels the counter; RecorderService.count is kept so
	 * continueRecord resumes from it. Callers set the pause flags.
	 */
	private void pauseRecord() {
		tvTitle.setText(getString(R.string.btn_stop));
		btnPauseRecord.post(new Runnable() {

			@Override
			public void run() {
				AlphaAnimation blink = new AlphaAnimation(0.0f, 1.0f);
				blink.setDuration(500);
				blink.setStartOffset(500);
				blink.setRepeatMode(Animation.REVERSE);
				blink.setRepeatCount(Animation.INFINITE);
				btnPauseRecord.startAnimation(blink);
				btnPauseRecord.setVisibility(View.VISIBLE);
			}
		});
		recordCounter.cancel();
	}

	private void continueRecord() {
		// Resuming only restarts the counter; callers clear the pause flags and the blink
		// animation.
		tvTitle.setText(R.string.notification_recording); // update UI
		timeCounter();
	}

	private void timeCounter() {
		// Starts a fresh one-second Timer after cancelling any earlier timer and task, so only one
		// counter runs. Each tick moves to the UI thread, shows RecorderService.count and then
		// increments it.
		if (recordCounter != null) {
			recordCounter.cancel();
		}
		recordCounter = null;
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		recordCounter = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recodeTimer.setText(Utils.getTimeFromSecond(RecorderService.count));
						RecorderService.count++;
						// Every 60 ticks the count is reset to the recorded file's actual duration
						// in whole seconds, so timer drift does not build up; if the file cannot
						// be read the count carries on unchanged.
						if (RecorderService.count % 60 == 0) {
							try {
								MediaPlayer mp = MediaPlayer.create(context, Uri.parse(filePathTample));
								// resync the counter with the recorded file's duration
								RecorderService.count = mp.getDuration() / 1000;
								mp.release();
							} catch (Exception e) {
								try {
									e.printStackTrace();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
						// Runs on every tick after the count update and can stop the recording
						// when space runs out.
						updateTimeRemaining();// update time remaining
					}
				});
			}
		};
		// No initial delay, so the first tick shows the current count at once.
		recordCounter.scheduleAtFixedRate(timerTask, 0, 1000);
	}

	/* ===================== End Record Sample ================= */
	boolean isLoop = true;
}
