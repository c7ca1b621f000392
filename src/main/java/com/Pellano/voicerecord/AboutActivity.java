/*
 * Shows the app name and the installed package's version on the about screen.
 */
package com.Pellano.voicerecord;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
		String version = "";
		try {
			// If the package lookup fails, version stays empty and the label reads just "Version
			// ".
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version)).setText("Version " + version);
	}
}
