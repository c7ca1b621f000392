/*
 * Shows the recordings in the recorder's save folder as a list backed by ListFileArrayAdapter, and
 * runs delete, rename, share and play actions on whichever entry the adapter reports as selected.
 * The bottom buttons and the local broadcast with menu choices both lead to the same edit, delete,
 * send and playMedia methods, which read the selected position from the adapter and resolve it to
 * a file path. Before a rename or delete, the path is compared with the one RecorderService
 * reports: an active recording blocks the action, and an idle one makes the change go out as a
 * BROADCAT_MODIFY_FILE broadcast. Three local receivers live from onCreate to onDestroy and
 * refresh the list when a recording is saved. The screen also loads a banner ad and counts
 * launches in shared preferences to decide when to show a rating prompt.
 */
package com.Pellano.voicerecord;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Pellano.voicerecord.adapter.ListFileArrayAdapter;
import com.Pellano.voicerecord.utils.ActCode;
import com.Pellano.voicerecord.utils.FileInfo;
import com.Pellano.voicerecord.utils.Utils;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class PlayerActivity extends Activity{

	private LinearLayout mainBody;
	private View listFile;
	private LayoutInflater inflater;
	private ListView listview;
	private Activity activity;
	private Context context;
	private ImageButton btnDelete;
	private ImageButton btnEdit;
	private ImageButton btnShare;
	private ListFileArrayAdapter arrayAdapter;
	private ImageView imgBack;
	private View bottom;
	private LinearLayout buttomBody;
	private String folderPath;
	private MediaPlayer mediaPlayer;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Set to true only when the chosen file is the recorder's own file and no recording is
	 * running. The dialogs receive a final copy of it, so a later edit or delete call cannot
	 * change a dialog that is already open.
	 */
	boolean isModifyFile=false;
	/**
	 * Kept in a field so the dialog's own button handlers can dismiss it; each new delete
	 * confirmation replaces the reference.
	 */
	private AlertDialog dialogDeleteFile;
	AlertDialog dialogDeleteNoFile;
	AdView adView;
	boolean isVoted=false;
	boolean isShowListApps=false;
	/**
	 * The first key names the preferences file opened in onCreate, and the other three are entries
	 * inside that file.
	 */
	public static String PRE_SHARING_CLICKED_MORE_APP ="PRE_SHARING_CLICKED_MORE_APP";
	public static String PRE_SHARING_CLICKED_VOTE_APP_VALUE="PRE_SHARING_CLICKED_VOTE_APP_VALUE";
	public static String PRE_SHARING_COUNT_RECORD="PRE_SHARING_COUNT_RECORD";
	public static String PRE_SHARING_CLICKED_MORE_APP_VALUE ="PRE_SHARING_CLICKED_MORE_APP_VALUE";
	/**
	 * Holds the stored launch counter that showVoteDialog reads and advances.
	 */
	private int countRecord=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature has to be requested before setContentView; the title layout can
		// only be installed once the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		try{
			setContentView(R.layout.activity_player);	
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_activity);
			context = this;
			activity = this;
			inflater = getLayoutInflater();
			imgBack = (ImageView)findViewById(R.id.img_bar_settings);
			mainBody = (LinearLayout)findViewById(R.id.rl_main_body);
			// Inflated without a parent; initList then attaches it as the only child of mainBody.
			listFile = inflater.inflate(R.layout.child_list_file, null);
			ImageView imgMoreApp = (ImageView)findViewById(R.id.img_bar_gift);
			imgMoreApp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppSelfLib.openGooglePlayNewApp(context);
				}
			});
			buttomBody = (LinearLayout)findViewById(R.id.rl_bottom_body);
			bottom = inflater.inflate(R.layout.child_buttons_player, null);
			adView = (AdView) findViewById(R.id.adView);
			buttomBody.addView(bottom);
			// This folder path is stripped from full paths when names are shown in dialogs, and
			// prepended again when a renamed file is built.
			folderPath = SoundRecorderPreferenceActivity.getSavePath(context);
			pref = getApplicationContext().getSharedPreferences(PRE_SHARING_CLICKED_MORE_APP, Context.MODE_PRIVATE); 
			isVoted= pref.getBoolean(PRE_SHARING_CLICKED_VOTE_APP_VALUE, false);
			isShowListApps= pref.getBoolean(PRE_SHARING_CLICKED_MORE_APP_VALUE, false);
			editor = pref.edit();
			countRecord=pref.getInt(PRE_SHARING_COUNT_RECORD, 0);
			// initList must come before onClickListener, because it looks up the three buttons
			// that onClickListener attaches handlers to.
			try{
				initList();
				onClickListener();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Registered here and unregistered in onDestroy, so they stay active even while the
			// activity is stopped.
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
					new IntentFilter(ActCode.BROADCAT_MEDIA_CHANGE_CHOOSE));			
			LocalBroadcastManager.getInstance(this).registerReceiver(receiverChooseMenu,
					new IntentFilter(ActCode.BROADCAT_ACTION_DIALOG_CHOOSE_MENU_PLAYER));
			LocalBroadcastManager.getInstance(this).registerReceiver(receiverReloadList,
					new IntentFilter(ActCode.BROADCAT_ACTION_STOP_RECORD_AND_SAVE_FILE));

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		// This runs outside both try blocks, so it depends on initList having built the
		// adapter; if the layout lookup failed first, arrayAdapter is still null here.
		arrayAdapter.notifyDataSetChanged();
		// The ad and rating prompt come last and their failures are swallowed, so neither can
		// interrupt setting up the list.
		try{
			callAds();
			showVoteDialog();
		}catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		active = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}
	/**
	 * True between onStart and onStop, meaning the screen is visible.
	 */
	static boolean active = false;
	private BroadcastReceiver receiverReloadList = new BroadcastReceiver() {
		// The receivers are registered in onCreate and unregistered in onDestroy, so they are active
		// for the whole life of the activity and not just while it is visible.
		public synchronized void onReceive(Context context, Intent intent) {
			// Reloads the folder contents after a recording is saved. It then re-checks the
			// buttons, because the list may have gone from empty to holding a file.
			arrayAdapter.reloadData();
			arrayAdapter.notifyDataSetChanged();
			enableButtonsForList();
		}
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public synchronized void onReceive(Context context, Intent intent) {
			arrayAdapter.notifyDataSetChanged();
		}
	};
	private BroadcastReceiver receiverChooseMenu = new BroadcastReceiver() {
		public synchronized void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				// Drops broadcasts that carry no extras, or that arrive while the activity is
				// finishing, so no dialog is opened on a closing window.
				if (bundle == null || ((Activity) PlayerActivity.this.context).isFinishing()) {
					return;
				}
				int state = bundle.getInt(ActCode.BROADCAT_ACTION_DIALOG_CHOOSE_MENU_ACTION);
				if (state==ActCode.CODE_MENU_DELETE_FILE) {
					PlayerActivity.this.delete();
				} else if (state==ActCode.CODE_MENU_RENAME) {
					PlayerActivity.this.edit();
				} else if (state==ActCode.CODE_MENU_SHARE) {
					// Share uses the same selected position as the button handler, so an empty
					// list makes get throw here.
					int position = PlayerActivity.this.arrayAdapter.getPosSelect();
					String fileName = PlayerActivity.this.arrayAdapter.getListFile().get(position).getFile().getPath();
					PlayerActivity.this.send(fileName);
				}else if(state == ActCode.CODE_MENU_PLAY_MEDIA){
					try {
						PlayerActivity.this.playMedia();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops playback only after the activity has begun to finish.
		arrayAdapter.publicStopMedia();
	}
	/** The delete, share and rename buttons follow the list: enabled only while it holds a file. */
	private void enableButtonsForList(){
		boolean hasFiles = arrayAdapter.getListFile().size() > 0;
		btnDelete.setEnabled(hasFiles);
		btnShare.setEnabled(hasFiles);
		btnEdit.setEnabled(hasFiles);
	}
	private void initList(){
		// The list view is found inside the inflated child layout, but the buttons are found in
		// the activity's own view tree, where the inflated bottom layout was attached in onCreate.
		listview = (ListView)listFile.findViewById(R.id.list_file);
		btnDelete = (ImageButton)findViewById(R.id.btn_player_delete);
		btnEdit = (ImageButton)findViewById(R.id.btn_player_edit);
		btnShare = (ImageButton)findViewById(R.id.btn_player_send);
		// Clears the body so the list layout is its only child, even if initList runs more than
		// once.
		mainBody.removeAllViews();
		mainBody.addView(listFile);
		File parentDir = new File(folderPath);		
		arrayAdapter = new ListFileArrayAdapter(activity, context, parentDir,mediaPlayer);
		listview.setAdapter(arrayAdapter);
		enableButtonsForList();
		// Scrolls the list to whatever entry the adapter starts with as selected.
		listview.setSelection(arrayAdapter.getPosSelect());
		arrayAdapter.notifyDataSetChanged();
	}

	private void onClickListener(){
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});	
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					PlayerActivity.this.delete();				
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		});
		btnEdit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{
					PlayerActivity.this.edit();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		btnShare.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{
					int position = arrayAdapter.getPosSelect();
					String fileName = arrayAdapter.getListFile().get(position).getFile().getPath();
					PlayerActivity.this.send(fileName);				
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});
	}
	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		// Redraws rows when the user comes back, for example after the external player or share
		// target opened by playMedia or send.
		arrayAdapter.notifyDataSetChanged();
		super.onResume();
	}
	/**
	 * Resolves the selected entry to a path and checks it against the recorder's file, ignoring
	 * case. If it matches and a recording is running, only a warning is shown. If it matches while
	 * idle, the rename dialog opens with isModifyFile set, so the new name gets broadcast after
	 * the rename.
	 */
	public void edit(){
		isModifyFile=false;
		try{
			int position = arrayAdapter.getPosSelect();
			String fileName=arrayAdapter.getListFile().get(position).getFile().getPath();
			String fileRecording = RecorderService.getFilePath();
			if(fileRecording!=null && fileName!=null && fileRecording.equalsIgnoreCase(fileName)){
				if(RecorderService.isRecording()){						
					String action = getResources().getString(R.string.rename_warning_recording);
					dialogWarningNoFile(action);
					return;
				}
				isModifyFile =true;
			}

			if(fileName!=null && new File(fileName)!=null){
				showDialogRename(fileName, isModifyFile);
			}else{
				String action = "No file was selected!";
				dialogWarningNoFile(action);
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	/**
	 * Follows the same recorder check as edit before asking for confirmation. If the list is
	 * empty, get throws, and the catch shows the error_to_delete_file warning instead.
	 */
	public void delete(){
		isModifyFile = false;
		try{
			String action;
			String title = getResources().getString(R.string.delete_file_title);
			String message = getResources().getString(R.string.delete_file_message);
			int position = arrayAdapter.getPosSelect();
			String fileName = arrayAdapter.getListFile().get(position).getFile().getPath();
			String fileRecording = RecorderService.getFilePath();
			if(fileRecording!=null && fileName!=null && fileRecording.equalsIgnoreCase(fileName)){
				if(RecorderService.isRecording()){
					action = getResources().getString(R.string.delete_warning_recording);
					dialogWarningNoFile(action);
					return;
				}else{
					isModifyFile = true;
				}
			}
			if(fileName!=null && new File(fileName)!=null){
				dialogWarningDeleteFile(title,message,fileName, isModifyFile);
			}else{
				action = getResources().getString(R.string.delete_file_no_file);
				dialogWarningNoFile(action);
			}
		}catch(Exception e){
			String title = getResources().getString(R.string.title_warning);
			String	action = context.getResources().getString(R.string.error_to_delete_file);
			dialogWarning(title,action);
			e.printStackTrace();
		}
	}

	/**
	 * Hands the selected file to an external app through a file URI with an audio MIME type. If no
	 * app can handle it, or nothing is selected, the catch shows a warning dialog.
	 */
	private void playMedia(){
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("audio/*");
			FileInfo fileInfo = arrayAdapter.getListFile().get(arrayAdapter.getPosSelect());
			String path = fileInfo.getFile().getPath();
			intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
			startActivity(intent);
		}catch (Exception e) {
			String title = getResources().getString(R.string.title_warning);
			String	action = context.getResources().getString(R.string.error_to_open_file);
			dialogWarning(title,action);
			e.printStackTrace();
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipboard() {
		int position = arrayAdapter.getPosSelect();
		String path = arrayAdapter.getListFile().get(position).getFile().getPath();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(path);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", path);
			clipboard.setPrimaryClip(clip);
		}
	}
	private AlertDialog dialogWarningDeleteFile(String title, String message, final String fileName, final boolean isModifyFile){
		// Shows the name relative to the folder; for example "/sdcard/Rec/a.mp3" with folderPath
		// "/sdcard/Rec" appears as "/a.mp3".
		String newFileName = fileName.replaceFirst(folderPath, "");
		dialogDeleteFile = new AlertDialog.Builder(this)
		.setTitle(title) 
		.setMessage(message +" "+newFileName) 
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				File file = new File(fileName);
				boolean deleted = file.delete();
				if(deleted){
					// Keeps the selection inside the shortened list. With three files and index 2
					// deleted, the size becomes 2, and since 2 >= 2 the selection moves to 1. If
					// the last remaining file is deleted, the selection stays 0 on an empty list.
					// If file.delete fails, the list is left as it was and the dialog just closes.
					arrayAdapter.getListFile().remove(arrayAdapter.getPosSelect());
					if(arrayAdapter.getPosSelect()>= arrayAdapter.getListFile().size()){
						if(arrayAdapter.getPosSelect()!=0){
							arrayAdapter.setPosSelect(arrayAdapter.getPosSelect()-1);
						}else{
							arrayAdapter.setPosSelect(0);
						}
					}
					arrayAdapter.notifyDataSetChanged();
					enableButtonsForList();
					// An empty new name in the broadcast signals that the recorder's file was
					// deleted rather than renamed.
					if(isModifyFile){
						String newName = "";
						sendBroadCastModifyFile(newName);
					}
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
	private void dialogWarningNoFile(String action){
		dialogDeleteNoFile = new AlertDialog.Builder(this)
		.setTitle("Warning") 
		.setMessage(action) 
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				dialogDeleteNoFile.dismiss();
			}
		}).create();		
		dialogDeleteNoFile.show();
	}
	public void send(String fileName){
		try{
			if(fileName!=null && new File(fileName)!=null){
				try {					 
					String to ="";
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, new String[]{ to});			
					email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
					email.setType("audio/mpeg");  
					activity.startActivity(Intent.createChooser(email, "Share file "));
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}  		    

			}else{  
				String action = "No file was selected!";
				dialogWarningNoFile(action);
			}
		}catch (Exception e) {
			String title = context.getResources().getString(R.string.title_warning);
			String	action = context.getResources().getString(R.string.error_to_send_file);
			dialogWarning(title,action);
			e.printStackTrace();
		}
	}
	/**
	 * Shows a non-cancelable rename dialog that is 80% of the screen width. The name is split at
	 * its first dot; for example "/rec1.mp3" keeps ".mp3" as the extension and shows "rec1",
	 * because substring(1) skips the leading slash.
	 */
	private void showDialogRename(String fileName, final boolean isModifyFile){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_rename_file);
		try{
			int width = (int)(getResources().getDisplayMetrics().widthPixels*0.80);
			dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		}catch (Exception e) {
			e.printStackTrace();
		}
		dialog.setCancelable(false);	
		final TextView okbutton = (TextView) dialog.findViewById(R.id.btn_ok);
		final TextView cancelbutton = (TextView) dialog.findViewById(R.id.btn_cancel);
		String btnOk = getResources().getString(android.R.string.ok);
		String btncancel = getResources().getString(android.R.string.cancel);
		okbutton.setText(btnOk);
		cancelbutton.setText(btncancel);
		final EditText edtFileName = (EditText) dialog.findViewById(R.id.edt_file_name);
		final String newFileName = fileName.replaceFirst(folderPath, "");
		final String extention = newFileName.substring(newFileName.indexOf("."));
		edtFileName.setText(newFileName.substring(1,newFileName.indexOf(".")));
		edtFileName.setSelection(edtFileName.getText().length());
		okbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String toFile = edtFileName.getText().toString();
				// Empty input does nothing and leaves the dialog open. An unchanged name just
				// closes the dialog. An existing target name shows a warning but keeps the dialog
				// open, so the user can try another name.
				if(!toFile.equalsIgnoreCase("")){
					String oldFileTamp = newFileName.substring(1,newFileName.indexOf("."));
					if( toFile.equals(oldFileTamp)){
						dialog.dismiss();
					}else{
						toFile="/"+toFile+extention;

						File newFile = new File(folderPath+toFile);
						if(newFile.exists()){
							String title = getString(R.string.title_warning);
							String action = getString(R.string.title_warning_file_exist);
							dialogWarning(title,action);
						} else {
							boolean isrenameFile = Utils.renameFile(folderPath, newFileName, toFile);
							if(!isrenameFile){
								String action = "Error, File was not be renamed!";
								dialogWarningNoFile(action);				
							}else{
								// Updates the FileInfo in place rather than reloading the folder,
								// so the row keeps its position and stays selected.
								int position = arrayAdapter.getPosSelect();
								String newName = folderPath+toFile;
								File file =new File(newName);
								arrayAdapter.getListFile().get(position).setFile(file);
								arrayAdapter.setPosSelect(position);
								arrayAdapter.notifyDataSetChanged();
								if(isModifyFile){
									sendBroadCastModifyFile(newName);
								}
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
	 * Sends the renamed file's full path, or an empty string after a delete, to whatever listens
	 * for BROADCAT_MODIFY_FILE.
	 */
	private void sendBroadCastModifyFile(String newName){
		Intent intent = new Intent(ActCode.BROADCAT_MODIFY_FILE);
		intent.putExtra(ActCode.BROADCAT_MODIFY_FILE_NEW_NAME, newName);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
	}
	private AlertDialog dialogWarning(String title, String action){
		AlertDialog dialogDeleteNoFile = new AlertDialog.Builder(this)
		.setTitle(title) 
		.setMessage(action) 
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();		
		dialogDeleteNoFile.show();
		return dialogDeleteNoFile;
	}
	/**
	 * The counter moves 0→1→2→3 on the first three launches. On the fourth launch it reads 3, is
	 * set to 6 and shows the rating screen. After that the value is above 3, so nothing more
	 * happens.
	 */
	private void showVoteDialog(){
		countRecord=pref.getInt(PRE_SHARING_COUNT_RECORD, 0);
		if(countRecord<=3){
			if(countRecord==3){
				editor.putInt(PRE_SHARING_COUNT_RECORD, 6);
				editor.commit();
				startRateAcitivity();

			}else{
				editor.putInt(PRE_SHARING_COUNT_RECORD, countRecord+1);
				editor.commit();
			}
		}
	}
	private void startRateAcitivity(){
		AppSelfLib.showRateActivityNewStyleHighScore(context, "feedback@recorder-support.example", getString(R.string.app_name));
	}
	/**
	 * Keeps the banner hidden until an ad has actually loaded, so no empty space shows when
	 * loading fails.
	 */
	private void callAds(){
		adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	@Override
	public void onPause() {
		// Pauses the ad before the activity pauses, matching the resume call made in onResume.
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
		// Stops playback and unregisters all three receivers, so no broadcast reaches the adapter
		// of a destroyed activity.
		arrayAdapter.publicStopMedia();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverChooseMenu);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverReloadList);
		super.onDestroy();
	}

}
