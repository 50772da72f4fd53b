/*
 * Shows the app version and a back button, and shows the backgroud_image layer only under the
 * night theme. init runs after setContentView because it looks up views from that layout. onResume
 * and onPause report the page to StatService in pairs.
 */
package com.qualaza.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.utils.PreferenceUtil;

/**
 * 关于界面
 */
public class About extends Activity implements View.OnClickListener {
	private ImageView backBt = null;
	private TextView versionTextView = null;
	private LinearLayout backgroud_image = null;
	private PreferenceUtil preUtil = new PreferenceUtil(About.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		init();
	}

	private void init() {
		backgroud_image = (LinearLayout) findViewById(R.id.backgroud_image);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		versionTextView = (TextView) findViewById(R.id.versionTextView);
		// The version text comes from string resources, not from the package info that
		// Util.getVersion reads.
		versionTextView.setText("版本：" + getString(R.string.app_versionName));

		String theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		// An unset theme counts as the day theme.
		if ("".equals(theme)) {
			theme = "dayTheme";
		}
		// Any value other than the two known names leaves the layer as the layout declares it.
		if ("nightTheme".equals(theme)) {
			backgroud_image.setVisibility(View.VISIBLE);
		} else if ("dayTheme".equals(theme)) {
			backgroud_image.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			// Returns the intent it was started with to the caller, together with RESULT_OK.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
