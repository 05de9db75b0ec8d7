/*
 * Shows the about screen. Its back button finishes the activity, and a text label shows the
 * installed version name joined with UrlManager.CNID.
 */
package com.ixneren.reader.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixneren.readerapi.network.UrlManager;
import com.cyroren.ledushu.R;

/**
 * 关于界面
 *
 */
public class AboutActivity extends AnalyticsSupportedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_act);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView txtVersion=(TextView) findViewById(R.id.txt_version_info);
		try {
			// If the package lookup throws NameNotFoundException, the stack trace is printed and
			// the label keeps its layout text.
			String version=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			txtVersion.setText("版本号："+version+"——"+UrlManager.CNID);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
}
