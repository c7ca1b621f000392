/*
 * Keeps the recording state in static fields that the activity and Recorder read and write
 * directly. Started with action 3 while a recording runs, it posts an ongoing notification,
 * registers a receiver for the state broadcast and relays call-state changes as local broadcasts.
 * When a state broadcast says recording is false, it swaps in a dismissible notification, undoes
 * the watch and stops itself. Action 5 stops the running recording, and that stop produces the
 * same state broadcast.
 */
package com.android.misoundrecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.Pellano.voicerecord.MainActivity;
import com.Pellano.voicerecord.R;

/**
 * Holds the recording state that outlives the activity, and while a recording runs shows its
 * notification and passes the phone's call state on to the activity. Action 3 starts that watch;
 * action 5 (storage full) stops the recording.
 */
public class RecorderService extends Service {
	public static final int STATE_START = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_STOP = 0;
	/**
	 * Volatile because the recording thread reads it on every frame while the UI thread sets it.
	 */
	public static volatile boolean FLAG_ON_PAUSE_STATE = false;
	public static int STATE_RECORDING = STATE_STOP;
	public static int count = 0;

	/**
	 * State broadcasts carry either an is_recording or an error_code extra, never both.
	 */
	private static final String ACTION_STATE = "com.android.misoundrecorder.broadcast";
	private static final String ACTION_CALL_STATE = "com.android.misoundrecorder.broadcast.call.listener";
	/**
	 * One id for both notifications, so the stopped notice replaces the recording one.
	 */
	private static final int NOTIFICATION_ID = 62343238;
	public static final int ACTION_RECORDING_STARTED = 3;
	public static final int ACTION_STORAGE_FULL = 5;

	/** The running recording, null when none runs. */
	static Recorder sRecorder;
	/**
	 * Path of the current or last recording file, set when a recording starts.
	 */
	private static String sFilePath;

	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	private BroadcastReceiver mStateReceiver;

	/**
	 * Running is defined by whether a Recorder is stored, not by a separate flag.
	 */
	public static boolean isRecording() {
		return sRecorder != null;
	}

	public static String getFilePath() {
		return sFilePath;
	}

	public static void setFilePath(String path) {
		sFilePath = path;
	}

	public static void removeNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	static void sendState(Context context, boolean isRecording) {
		Intent intent = new Intent(ACTION_STATE);
		intent.putExtra("is_recording", isRecording);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	static void sendError(Context context, int error) {
		Intent intent = new Intent(ACTION_STATE);
		intent.putExtra("error_code", error);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without the extra yields 0, which matches neither action, so the service does
		// nothing.
		int action = intent.getIntExtra("action_type", 0);
		// The recording may have stopped before the service got its start.
		if (action == ACTION_RECORDING_STARTED && isRecording() && mStateReceiver == null) {
			showNotification(R.string.notification_recording);
			watchCallState();
		} else if (action == ACTION_STORAGE_FULL && isRecording()) {
			// Any Recorder can stop the stored one. It joins the recording thread and then
			// broadcasts is_recording false, which the watch receiver handles.
			new Recorder(this).stopRecording();
		}
		// Not recreated after the system kills it.
		return START_NOT_STICKY;
	}

	private void watchCallState() {
		mStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Error broadcasts lack is_recording and are ignored here.
				if (intent.hasExtra("is_recording") && !intent.getBooleanExtra("is_recording", false)) {
					showNotification(R.string.notification_stopped);
					// The watch is undone before stopSelf, so onDestroy finds mStateReceiver null
					// and does not unregister a second time.
					stopWatch();
					stopSelf();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mStateReceiver, new IntentFilter(ACTION_STATE));
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Forwards each call-state change to the activity as a local broadcast.
				Intent intent = new Intent(ACTION_CALL_STATE);
				intent.putExtra("call_state", state);
				LocalBroadcastManager.getInstance(RecorderService.this).sendBroadcast(intent);
			}
		};
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void stopWatch() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mStateReceiver);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Clearing the receiver lets a later action 3 set up the watch again.
		mStateReceiver = null;
	}

	private void showNotification(int text) {
		Intent main = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT reuses the same pending intent for both notifications.
		PendingIntent open = PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.mic_recording)
				.setContentTitle(getString(R.string.app_name)).setContentText(getString(text))
				.setContentIntent(open).setOngoing(text == R.string.notification_recording).build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void onDestroy() {
		if (mStateReceiver != null) {
			stopWatch();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Used only through start commands, so binding is refused.
		return null;
	}
}
