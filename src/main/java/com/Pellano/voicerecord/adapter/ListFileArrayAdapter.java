/*
 * Backs a list of recordings found under a folder tree. The constructor and reloadData walk
 * parentDir recursively into listFile, and getView binds each row with the file's name,
 * last-modified date, size in KB and a duration read from its metadata. One row at a time is
 * highlighted as the selection. posSelect, the static rlRowSelected and rlRow_pos0 carry that
 * choice across row recycling, and each change of selection is announced by a local broadcast. Row
 * buttons either play the file in place with the shared MediaPlayer, with a one-second handler
 * loop driving the row's seek bar, or forward delete, rename and share choices as local
 * broadcasts.
 */
package com.Pellano.voicerecord.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Pellano.voicerecord.FilePlayActivity;
import com.Pellano.voicerecord.R;
import com.Pellano.voicerecord.utils.ActCode;
import com.Pellano.voicerecord.utils.FileInfo;
import com.Pellano.voicerecord.utils.ListFileInfo;
import com.android.misoundrecorder.RecorderService;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListFileArrayAdapter extends ArrayAdapter<FileInfo>
{

	/**
	 * ShowDialogMenu and dialogWarning cast context to Activity, so it must be an Activity
	 * instance by the time either runs.
	 */
	private Context context;
	private Activity activity;

	/**
	 * Index of the highlighted row. It starts at 0, so the first row stays highlighted until
	 * getListFiles finds the file being recorded or a row is chosen.
	 */
	private int posSelect = 0;
	/**
	 * Static, so every adapter instance shares this playing flag. The play button's click reads it
	 * to decide between starting and stopping.
	 */
	private static boolean IS_PLAYING = false;
	private List<FileInfo> listFile = new ArrayList<FileInfo>();
	/**
	 * These views are kept across getView calls: the highlighted row, and the view last bound to
	 * position 0. ListView reuses row views, so a kept view may later be showing a different
	 * position.
	 */
	static RelativeLayout rlRowSelected;
	static RelativeLayout rlRow_pos0;

	/**
	 * Read once, at construction. getListFiles compares it case-insensitively with each file path
	 * to preselect that recording.
	 */
	private String fileRecording = RecorderService.getFilePath();
	/**
	 * The player passed in by the caller. myPlayMedia releases it and creates a new one; stopMedia
	 * and the completion listener release it and set it to null.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * tvCurrentTime, pbPlayer and btnMediaPlay are pointed at the views of the row being played.
	 * initView sets them from that row's holder before playback starts.
	 */
	private TextView tvCurrentTime;
	private TextView tvtTimeStamp;
	private TextView tvFileSize;
	private TextView tvTotalTime;
	private TextView tvFileNameDisplay;
	private ImageButton btnMediaPlay;
	private SeekBar pbPlayer;
	static SeekBar g_seekbar;
	static TextView g_currentTime;
	private File parentDir;
	private boolean isFirstTimeOpen = true;

	/**
	 * The hours format used by setTotalTime and seekUpdation. Durations under an hour use
	 * minutes:seconds instead.
	 */
	private String mTimerFormat = "%02d:%02d:%02d";
	private int total = 0;
	private int currentPosition = 0;

	private int curTextstatus;
	private int curImgStatus;

	private Handler handler = new Handler();

	private FileInfo curFileInfo = null;

	/**
	 * The file list is read once here. If the walk throws, the stack trace is printed and listFile
	 * stays the empty list from its declaration, so getCount returns 0.
	 */
	public ListFileArrayAdapter(Activity activity, Context context,
			File parentDir, MediaPlayer mediaPlayer)
	{
		super(activity, R.layout.row_player_layout);
		this.context = context;
		this.activity = activity;
		this.mediaPlayer = mediaPlayer;
		this.parentDir = parentDir;
		try
		{
			listFile = getListFiles(parentDir);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds listFile from the same parentDir, which resets the walk counters and may move
	 * posSelect onto the recording. It does not call notifyDataSetChanged, so the caller must do
	 * that for the list to redraw. On failure the previous list is kept.
	 */
	public void reloadData()
	{
		try
		{
			listFile = getListFiles(parentDir);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Holds the child views of one inflated row, so a reused row skips the findViewById lookups.
	 * It is stored as the row's main tag.
	 */
	static class ViewHolder
	{
		public TextView tvFileName;
		public TextView tvTimeCreate;
		public TextView tvKB;
		public TextView tvCurrentTime;
		public TextView tvTimeTotal;

		public SeekBar pbBar;
		public ImageButton btnPlay;
		public ImageButton btnPlayerDelete;
		public ImageButton btnPlayerEdit;
		public ImageButton btnPlayerSend;
		public RelativeLayout rlRow;
		public RelativeLayout itemLayout;
		public LinearLayout layoutRowOption;
	}

	/**
	 * Counts listFile, not the ArrayAdapter's own storage, which the constructor leaves empty.
	 * getView reads listFile directly for the same reason.
	 */
	@Override
	public int getCount()
	{
		return listFile.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		FileInfo fileInfo = listFile.get(position);

		ViewHolder viewHolder;
		// A null convertView means there is no row to reuse, so a new row is inflated and its
		// views are looked up once. Otherwise the holder comes back from the tag.
		if (convertView == null)
		{
			LayoutInflater inflator = activity.getLayoutInflater();
			convertView = inflator.inflate(R.layout.row_player_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.btnPlay = (ImageButton) convertView
					.findViewById(R.id.btn_listview_play);
			viewHolder.rlRow = (RelativeLayout) convertView.findViewById(R.id.row_of_list_file);
			viewHolder.tvFileName = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			viewHolder.tvTimeCreate = (TextView) convertView
					.findViewById(R.id.tv_time);

			viewHolder.tvTimeTotal = (TextView) convertView
					.findViewById(R.id.tv_total_time);
			viewHolder.tvKB = (TextView) convertView.findViewById(R.id.tv_kb);
			viewHolder.pbBar = (SeekBar) convertView
					.findViewById(R.id.progressBar_player_player);
			viewHolder.tvCurrentTime = (TextView) convertView
					.findViewById(R.id.tv_player_start_time_play);

			// row_option layout
			viewHolder.btnPlayerDelete = (ImageButton) convertView
					.findViewById(R.id.btn_player_delete);
			viewHolder.btnPlayerSend = (ImageButton) convertView
					.findViewById(R.id.btn_player_send);
			viewHolder.btnPlayerEdit = (ImageButton) convertView
					.findViewById(R.id.btn_player_edit);
			viewHolder.layoutRowOption = (LinearLayout) convertView
					.findViewById(R.id.layout_row_option);

			viewHolder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.my_rl2);

			convertView.setTag(viewHolder);
			// The play button and the row layout are also stored under keyed tags, each using its
			// own view id as the key.
			convertView.setTag(R.id.btn_listview_play, viewHolder.btnPlay);
			convertView.setTag(R.id.row_of_list_file, viewHolder.rlRow);

		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// row select
		RelativeLayout rlRow = viewHolder.rlRow;
		// Copied into final locals so the anonymous listeners below can capture them.
		final ViewHolder myViewHolder=viewHolder;
		LinearLayout myLayoutRowOption = viewHolder.layoutRowOption;
		final int pos = position;
		
		// touching the item opens the play screen
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.d("itemLayout", "on Click");

				try
				{
					stopMedia();
				} catch (Exception e)
				{
					e.printStackTrace();
				}	
				Intent i = new Intent(context, FilePlayActivity.class);
				ListFileInfo data = new ListFileInfo(listFile, pos );

				Bundle bundle = new Bundle(); 
				bundle.putSerializable("bundle_data", data);
				i.putExtra("bundle_object", bundle);
				context.startActivity(i);
			}
		});

		// A plain tap only moves the highlight and broadcasts the choice. The option bar follows
		// posSelect only when the binding pass below runs again.
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectRow(rlRow, pos);
			}
		});
		viewHolder.btnPlay.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Branches on the shared IS_PLAYING flag. When idle, it selects the row, plays its
				// file, and swaps the icon to stop only if playback really started. When playing,
				// it stops whatever is playing, even if another row started it, and restores this
				// row's play icon.
				if (!IS_PLAYING){
					selectRow(rlRow, pos);
					FileInfo fileInfo = listFile.get(pos);
					if (fileInfo != null)
					{					
						myPlayMedia(fileInfo, myViewHolder);
						if (IS_PLAYING)
						{
							myViewHolder.btnPlay.setBackgroundResource(R.drawable.play_stop);
						}
					}
				} else{
					stopMedia();
					IS_PLAYING = false;
					myViewHolder.btnPlay.setBackgroundResource(R.drawable.player_play_state);
				}

			}
		});

		// when long click to a item will show on dialog
		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// Repeats the highlight steps of selectRow inline, then broadcasts the file's link
				// flag and opens the action menu. Returning false leaves the long press
				// unconsumed.
				if(rlRowSelected != null){
					rlRowSelected.setBackgroundResource(R.color.transfer);
				}			
				rlRow.setBackgroundResource(R.color.dark_orange);

				rlRowSelected = rlRow;
				posSelect = pos;

				if(posSelect != 0){
					if(rlRow_pos0 != null)
					{
						rlRow_pos0.setBackgroundResource(R.color.transfer);
					}			
				}

				
				
				boolean isLink = listFile.get(pos).isLink();
				sendBroadCast(ActCode.PUT_EXTRACT_MEDIA_CHANGE_CHOOSE_FILE, isLink);
				ShowDialogMenu();
				return false;
			}
		});
		
		// The delete, rename and share buttons only broadcast a menu code. The intent carries no
		// file or position.
		viewHolder.btnPlayerDelete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try{
					delete();	
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
		});
		
		viewHolder.btnPlayerEdit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				edit();				
			}
		});
		
		viewHolder.btnPlayerSend.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				send();				
			}
		});

		if (position == 0)
		{
			// Row 0 is remembered separately so it can be un-highlighted when another row is
			// selected, since its view is not always rlRowSelected.
			rlRow_pos0 = rlRow;
		}
		// we enable to a pos when choose this pos. Eventhough scroll or new
		// record
		if (rlRow != null)
		{
			
			// The highlight is reapplied on every bind, because a reused row keeps the background
			// of the position it last showed. The selected position gets the orange background and
			// visible options and becomes rlRowSelected; every other row is cleared.
			if (posSelect == position)
			{	if(rlRow_pos0 != null)
				rlRow_pos0.setBackgroundResource(R.color.transfer);
				
				rlRow.setBackgroundResource(R.color.dark_orange);
				myLayoutRowOption.setVisibility(View.VISIBLE);
				rlRowSelected = rlRow;
			}
			else
			{
				rlRow.setBackgroundResource(R.color.transfer);
				myLayoutRowOption.setVisibility(View.GONE);
			}
		}

		

		String fileName = fileInfo.getFile().getName();
		String duration = "";
		try
		{
			// set time total
			duration = getDuration(fileInfo.getFile().getPath());
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// Shows an empty string when the duration cannot be read.
		viewHolder.tvTimeTotal.setText(duration);

		// set time create file ---> last modified

		Date lastModDate = new Date(fileInfo.getFile().lastModified());
		// java.sql.Date prints only the date, in yyyy-mm-dd form, so the time of day is not shown.
		viewHolder.tvTimeCreate.setText(lastModDate.toString());

		// set kbs
		long fileSize = 1;
		// Adds one KB to the truncated quotient. An empty file shows 1KB, 1000 bytes gives 1KB,
		// and 2048 bytes gives 1 + 2 = 3KB.
		if (fileInfo.getFile().length() > 0)
		{
			fileSize = 1 + fileInfo.getFile().length() / 1024;
		}
		String strFileSize = fileSize + "KB";
		viewHolder.tvKB.setText(strFileSize);

		// set file name
		viewHolder.tvFileName.setText(fileName);
		// Tags the play button with its position, though the click listener itself uses the
		// captured pos.
		viewHolder.btnPlay.setTag(position);

		return convertView;
	}

	/**
	 * Moves the orange highlight from the previously selected row to rlRow and records pos. It
	 * clears row 0 when another row is chosen, then broadcasts whether the chosen file is a link.
	 * Option-bar visibility is left to the next getView pass.
	 */
	private void selectRow(RelativeLayout rlRow, int pos)
	{

		if(rlRowSelected != null){
			rlRowSelected.setBackgroundResource(R.color.transfer);
		}
			
		rlRow.setBackgroundResource(R.color.dark_orange);

		rlRowSelected = rlRow;
		posSelect = pos;
		if(posSelect != 0){
			if(rlRow_pos0 != null)
				rlRow_pos0.setBackgroundResource(R.color.transfer);
		}
		
			
		boolean isLink = listFile.get(pos).isLink();
		sendBroadCast(ActCode.PUT_EXTRACT_MEDIA_CHANGE_CHOOSE_FILE, isLink);

	}

	/**
	 * Walk state for getListFiles. ignoreCheck stops the search once the recording is found, and
	 * fileCount is the index the next kept file will have in the flattened result.
	 */
	boolean ignoreCheck = false;
	int fileCount = 0;

	// collects the files below parentDir and selects the one being recorded
	public List<FileInfo> getListFiles(File parentDir) throws Exception
	{
		// These fields are reset only here, for the top folder; the recursive calls below skip the
		// reset, so the counter keeps running across all nested directories.
		if (parentDir.equals(this.parentDir))
		{
			ignoreCheck = false;
			fileCount = 0;
		}
		ArrayList<FileInfo> inFiles = new ArrayList<FileInfo>();
		// listFiles() returns null when parentDir is not a readable directory; such a folder adds
		// no files.
		File[] files = parentDir.listFiles();
		if (files == null)
		{
			return inFiles;
		}
		// Walks the entries from last to first. Each subdirectory's files are counted as they are
		// appended, so indices match the final list: entries [a.m4a, dir{x.m4a}, b.m4a] give b at
		// 0, x at 1 and a at 2.
		for (int i = files.length - 1; i >= 0; i--)
		{
			File file = files[i];
			if (file.isDirectory())
			{
				inFiles.addAll(getListFiles(file));
			} else if (file.getName().contains("."))
			{
				// Only names containing a dot are kept, so files without an extension are skipped.
				// The total time is left empty here and computed per row in getView.
				String totalTime = "";
				FileInfo fileInfo = new FileInfo(file, false, totalTime, false);
				inFiles.add(fileInfo);

				if (!ignoreCheck)
				{
					// The first match wins. If the recording is not found, posSelect keeps its
					// earlier value.
					if (fileRecording != null && fileRecording
							.equalsIgnoreCase(fileInfo.getFile().getPath()))
					{
						posSelect = fileCount;
						ignoreCheck = true;
					}
				}
				fileCount++;

			}
		}
		return inFiles;
	}

	/**
	 * Reads the duration in milliseconds from the file's metadata and formats whole seconds:
	 * 3725000 ms gives 3725 s, shown as 01:02:05, and 65000 ms gives 01:05. Below API 10, or on
	 * any read failure, the exception is swallowed and an empty string is returned.
	 */
	@SuppressLint("NewApi")
	private String getDuration(String filePath) throws Exception
	{
		String timeStr = "";
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(filePath);
				String duration = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				metaRetriever.release();
				long time = Long.parseLong(duration) / 1000;
				if (time >= 3600)
				{
					timeStr = String.format(Locale.US, "%02d:%02d:%02d",
							time / 3600,
							time / 60 % 60,
							time % 60);
				} else
				{
					timeStr = String.format(Locale.US, "%02d:%02d",
							time / 60 % 60, time % 60);
				}

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return timeStr;
	}

	public int getPosSelect()
	{
		return posSelect;
	}

	public void setPosSelect(int posSelect)
	{
		this.posSelect = posSelect;
	}

	public List<FileInfo> getListFile()
	{
		return listFile;
	}

	void setListFile(List<FileInfo> listFile)
	{
		this.listFile = listFile;
	}

	/**
	 * Announces a change of selection on the app-local broadcast channel, carrying the state code
	 * and whether the chosen file is a link.
	 */
	public void sendBroadCast(String state, boolean isLink)
	{
		Intent intent = new Intent(ActCode.BROADCAT_MEDIA_CHANGE_CHOOSE);
		intent.putExtra(ActCode.PUT_EXTRACT_MEDIA_CHANGE_CHOOSE, state);
		intent.putExtra(ActCode.PUT_EXTRACT_MEDIA_CHANGE_CHOOSE_IS_LINK, isLink);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Announces the chosen action code on the menu channel. Both the dialog items and the row
	 * buttons end up here.
	 */
	public void sendBroadCastChooseMenu(int state)
	{
		Intent intent = new Intent(ActCode.BROADCAT_ACTION_DIALOG_CHOOSE_MENU_PLAYER);
		intent.putExtra(ActCode.BROADCAT_ACTION_DIALOG_CHOOSE_MENU_ACTION, state);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Builds a four-item action menu. Item indices map to the play, delete, rename and share codes
	 * in the same order as items and imgid. The dark device-default theme is used from API 14,
	 * Holo dark from 11 to 13, and the plain builder below that. Nothing is shown while the
	 * activity is finishing.
	 */
	@SuppressLint("NewApi")
	private void ShowDialogMenu()
	{
		AlertDialog.Builder alertDialog;

		Activity myActivity = (Activity) context;
		if (!myActivity.isFinishing()){
			String[] items ={context.getString(R.string.btn_play), context.getString(R.string.btn_delete), 
					context.getString(R.string.rename_file_title), context.getString(R.string.btn_send)};
			Integer[] imgid={
	                R.drawable.player_play,
	                R.drawable.delete_icon_white_48,
	                R.drawable.new_48_white,
	                R.drawable.sharethis_48_white,
	    	                
	    	            };
			
			
			ListMenuArrayAdapter adapter = new ListMenuArrayAdapter(context, items, imgid);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
			} else
			{
				alertDialog = new AlertDialog.Builder(context);
			}
			
			alertDialog.setTitle(context.getResources().getString(R.string.menu_choose_action_title))
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item ) {
					if(item == 0){
						sendBroadCastChooseMenu(ActCode.CODE_MENU_PLAY_MEDIA);
					}
					else if(item == 1){
						sendBroadCastChooseMenu(ActCode.CODE_MENU_DELETE_FILE);
					}
					else if(item == 2){
						sendBroadCastChooseMenu(ActCode.CODE_MENU_RENAME);
					}
					else if(item == 3){
						sendBroadCastChooseMenu(ActCode.CODE_MENU_SHARE);
					}
				}
			}).show();
		}
		

	}

	
	/**
	 * Hands the file to an external audio viewer through an ACTION_VIEW intent with a file URI.
	 * setDataAndType replaces the type set just before it.
	 */
	private void playMedia(FileInfo fileInfo)
	{

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("audio/*");
		String path = fileInfo.getFile().getPath();
		intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
		context.startActivity(intent);
	}

	/**
	 * Formats a length in milliseconds into tvTotalTime, showing at least one second: 500 ms
	 * becomes 00:01, and 3661000 ms becomes 01:01:01.
	 */
	private void setTotalTime(long total)
	{
		long seconds = total / 1000;
		if (seconds == 0)
		{
			seconds = 1;
		}

		String timeStr;
		if (seconds >= 3600)
		{
			timeStr = String.format(mTimerFormat, (seconds / 3600),
					(seconds / 60 % 60), seconds % 60);
		} else
		{
			timeStr = String.format("%02d:%02d", seconds / 60 % 60, seconds
					% 60);
		}
		tvTotalTime.setText(timeStr);
	}

	/**
	 * Copies the player position into the seek bar, whose maximum is the duration in ms, and into
	 * the elapsed-time label. For example, 125400 ms shows as 02:05.
	 */
	public void seekUpdation()
	{

		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			pbPlayer.setProgress(mediaPlayer.getCurrentPosition());
			currentPosition = mediaPlayer.getCurrentPosition();
			long time = currentPosition / 1000;

			String timeStr;
			if (time >= 3600)
			{
				timeStr = String.format(mTimerFormat, (time / 3600),
						(time / 60 % 60), time % 60);
			} else
			{
				timeStr = String.format("%02d:%02d", time / 60 % 60, time % 60);
			}
			tvCurrentTime.setText(timeStr);
		}
		// Reschedules itself every second whether or not the player is playing, so once started
		// the loop keeps running on this handler until publicStopMedia; a pending tick is dropped
		// first, so each playback keeps one loop running, not one more.
		handler.removeCallbacks(run);
		handler.postDelayed(run, 1000);
	}

	/**
	 * The tick posted by seekUpdation. Keeping one instance lets removeCallbacks find and cancel
	 * it.
	 */
	Runnable run = new Runnable()
	{

		@Override
		public void run()
		{
			seekUpdation();
		}
	};

	/**
	 * Resets the play icon of the row last played, then stops and releases the player and clears
	 * IS_PLAYING. With no player, it only resets the icon.
	 */
	private void stopMedia()
	{
		try
		{
			btnMediaPlay.setBackgroundResource(R.drawable.player_play_state);

			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				IS_PLAYING=false;
			}
			
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Releases any previous player and points the shared views at this row through initView. It
	 * then prepares the file synchronously on the calling thread, sizes the seek bar to its
	 * duration in ms, and starts playback and the one-second loop. IS_PLAYING is set only after
	 * all of that succeeds, so a file that fails to prepare leaves the flag false and the caller
	 * keeps the play icon.
	 */
	private void myPlayMedia(FileInfo fileInfo, final ViewHolder viewHolder)
	{
		Log.d("myPlayMedia getPath", fileInfo.getFile().getPath());
		curFileInfo = fileInfo;
		// reset media player
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try
		{
			initView(viewHolder);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			String path = fileInfo.getFile().getPath();
			mediaPlayer = new MediaPlayer();

			tvCurrentTime.setText("00:00");

			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			pbPlayer.setMax(mediaPlayer.getDuration());
			mediaPlayer.start();

			this.seekUpdation();
			// On completion, the seek bar returns to 0, the player is released and the row's icon
			// goes back to play. The tick loop keeps running until publicStopMedia.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					if (mediaPlayer != null)
					{
						pbPlayer.setProgress(0);
					}

					mediaPlayer.release();
					mediaPlayer = null;
					IS_PLAYING=false;
					btnMediaPlay.setBackgroundResource(R.drawable.player_play_state);
				}
			});
			IS_PLAYING = true;

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills the detail labels with the same date and size formatting that getView uses for rows.
	 */
	private void setViewInfo(FileInfo fileInfo)
	{
		Date lastModDate = new Date(fileInfo.getFile().lastModified());
		tvtTimeStamp.setText(lastModDate.toString());

		String fileSize = (1 + fileInfo.getFile().length() / 1024) + "KB";

		tvFileSize.setText(fileSize);
		tvFileNameDisplay.setText(fileInfo.getFile().getName());
		
	}

	/**
	 * Rebinds the shared playback views to the row being played and attaches a seek listener to
	 * its bar. A seek is applied at the start and at the end of a drag, not while the thumb moves.
	 */
	public void initView(ViewHolder viewHolder)
	{
		tvCurrentTime = viewHolder.tvCurrentTime;
		pbPlayer = viewHolder.pbBar;
		btnMediaPlay = viewHolder.btnPlay;

		pbPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				UpdateseekChange(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				UpdateseekChange(seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
			}
		});
	}

	/**
	 * Seeks only while playing. A drag on a paused or finished player leaves the player where it
	 * was.
	 */
	private void UpdateseekChange(int progress)
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.seekTo(progress);
		}
	}

	/***
	 * show dialog warning
	 * 
	 * @param title
	 * @param action
	 */
	private AlertDialog dialogWarning(String title, String action)
	{
		// Shows an alert whose single OK button only dismisses it, and returns the dialog already
		// on screen.
		Activity myActivity = (Activity) context;
		AlertDialog dialogDeleteNoFile = new AlertDialog.Builder(myActivity)
		.setTitle(title)
		.setMessage(action)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(myActivity.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog,
					int whichButton) {
				dialog.dismiss();
			}
		})
				.create();
		dialogDeleteNoFile.show();
		return dialogDeleteNoFile;
	}
	
	private void delete(){
		sendBroadCastChooseMenu(ActCode.CODE_MENU_DELETE_FILE);
	}
	
	private void edit(){
		sendBroadCastChooseMenu(ActCode.CODE_MENU_RENAME);
	}
	
	private void send(){
		sendBroadCastChooseMenu(ActCode.CODE_MENU_SHARE);
	}
	
	/**
	 * The tick loop ends only here. The pending tick is cancelled before the player is released,
	 * and the player is stopped only if one exists, so calling this with nothing playing is
	 * harmless.
	 */
	public void publicStopMedia(){
		handler.removeCallbacks(run);
		if (mediaPlayer != null)
		{
			stopMedia();
		}
	}
	
}
