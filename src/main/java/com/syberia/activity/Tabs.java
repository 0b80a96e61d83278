/*
 * Builds the main screen as a tab host with three tabs, each running its own screen through an
 * Intent. Tabs switch when a bottom radio button is checked: each radio id maps to a tag, and the
 * same tags serve as the tab indicators. When the screen stops, it publishes itself through
 * AppManager.context.
 */
package com.syberia.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.syberia.util.AppManager;

/**
 * 主界面：首页、地图、个人信息三个标签，由底部的单选按钮切换
 */
public class Tabs extends TabActivity {
	/**
	 * These tags are used both when a tab is added and when it is selected, so renaming one place
	 * alone breaks switching.
	 */
	private static final String TAB_HOME = "home";
	private static final String TAB_MAP = "map";
	private static final String TAB_SELFINFO = "selfInfo";

	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);
		MyApplication.getInstance().addActivity(this);

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME)
				.setContent(new Intent(this, Home.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MAP).setIndicator(TAB_MAP)
				.setContent(new Intent(this, Map.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_SELFINFO).setIndicator(TAB_SELFINFO)
				.setContent(new Intent(this, SelfInfo.class)));

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.mainTabs_radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id not listed below leaves the current tab unchanged.
				switch (checkedId) {
				case R.id.mainTabs_radio_home:
					tabHost.setCurrentTabByTag(TAB_HOME);
					break;
				case R.id.mainTabs_radio_map:
					tabHost.setCurrentTabByTag(TAB_MAP);
					break;
				case R.id.mainTabs_radio_selfInfo:
					tabHost.setCurrentTabByTag(TAB_SELFINFO);
					break;
				}
			}
		});
	}

	@Override
	protected void onStop() {
		// Every time this screen leaves the foreground, the shared AppManager.context field is set
		// to it.
		AppManager.context = this;
		super.onStop();
	}
}
