/*
 * Shows the installed version name of this package on the about screen and finishes the screen
 * when the back control is tapped.
 */
package com.syberia.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于：应用名称与版本
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		MyApplication.getInstance().addActivity(this);

		TextView version = (TextView) findViewById(R.id.txtVersion);
		// If the package manager cannot find this package, only the stack trace is printed and the
		// version view keeps the text from its layout.
		try {
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.about_title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
