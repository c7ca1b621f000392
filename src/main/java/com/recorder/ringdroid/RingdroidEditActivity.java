/*
 * Validates a start and an end time typed in seconds, copies the matching MP3 frames into a new
 * numbered file next to the source, asks the list to reload and closes. Mp3Frames supplies both
 * the duration and the copy.
 */
package com.recorder.ringdroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Pellano.voicerecord.R;
import com.Pellano.voicerecord.utils.ActionMenu;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Cuts an MP3 recording (extra "pathAudio"): the frames between a start and an end, in seconds,
 * are copied unchanged to a new file beside it.
 */
public class RingdroidEditActivity extends Activity {

	private File mFile;
	private Mp3Frames mFrames;
	private EditText mStartText;
	private EditText mEndText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor);
		mFile = new File(getIntent().getStringExtra("pathAudio"));
		try {
			// An IOException leaves mFrames null, and the check below handles that.
			mFrames = new Mp3Frames(mFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A file with no frame headers that can be read, such as a non-MP3 file, also ends here.
		if (mFrames == null || mFrames.getFrameCount() == 0) {
			showMessage(getString(R.string.read_error));
			finish();
			return;
		}
		// Rounded down, so the end shown at first is never past the length.
		String length = String.format(Locale.US, "%.2f",
				Math.floor(mFrames.getSeconds() * 100) / 100);
		((TextView) findViewById(R.id.info)).setText(mFile.getName() + "  " + length + " s");
		mStartText = (EditText) findViewById(R.id.starttext);
		mEndText = (EditText) findViewById(R.id.endtext);
		mStartText.setText("0");
		// Written with Locale.US, so parseDouble reads it back; for example, 12.345 s shows as
		// floor(1234.5) / 100 = 12.34.
		mEndText.setText(length);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		double start;
		double end;
		try {
			start = Double.parseDouble(mStartText.getText().toString());
			end = Double.parseDouble(mEndText.getText().toString());
		} catch (NumberFormatException e) {
			showMessage(getString(R.string.too_small_error));
			return;
		}
		// Written as a negation so that a typed "NaN", which fails every comparison, is rejected
		// too.
		if (!(start < end && end <= mFrames.getSeconds())) {
			showMessage(getString(R.string.too_small_error));
			return;
		}
		File out = newFile();
		try {
			mFrames.write(out, start, end);
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partly written copy.
			out.delete();
			showMessage(getString(R.string.write_error));
			return;
		}
		new ActionMenu(this).sendReloadListFile();
		showMessage(getString(R.string.file_was_saved, out.getName()));
		finish();
	}

	/**
	 * The original's name with the first free "_n" added, as .mp3 in the same folder.
	 */
	private File newFile() {
		// A name whose only dot comes first, such as ".rec", keeps that dot and becomes
		// ".rec_1.mp3".
		String name = mFile.getName();
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		int n = 1;
		File out = new File(mFile.getParentFile(), name + "_" + n + ".mp3");
		// For example, if rec_1.mp3 already exists, the loop returns rec_2.mp3.
		while (out.exists()) {
			n++;
			out = new File(mFile.getParentFile(), name + "_" + n + ".mp3");
		}
		return out;
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
