package com.ixneren.reader.ui;

import android.os.Bundle;
import android.view.View;

import com.cyroren.ledushu.R;

/**
 * 帮助界面
 *
 */
public class HelpActivity extends AnalyticsSupportedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_act);
		findViewById(R.id.backTo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
