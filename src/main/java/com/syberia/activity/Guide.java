/*
 * Shows a swipeable intro of five picture pages followed by a login page, with a row of dots
 * marking the current picture page. onCreate inflates all six pages up front and builds one dot
 * per picture page. GuidePageAdapter then adds and removes those same views as the pager asks.
 * GuidePageChangeListener repaints the dots on each page change. On the last page it routes by the
 * user loaded at creation: no user leads to Login, otherwise isGuide chooses between finishing and
 * opening Tabs.
 */
package com.syberia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syberia.data.DBHandler;
import com.syberia.model.User;

import java.util.ArrayList;
import java.util.List;

public class Guide extends Activity {

	private ViewPager viewPager;

	/**
	 * Fixed list of six page views whose indices are the pager positions; its size minus one is
	 * both the dot count and the index of the final page.
	 */
	private List<View> pagerViews;

	/**
	 * One dot per picture page, indices 0 to 4; the final page has no dot.
	 */
	private ImageView[] imageViews;

	private ImageView imageView;

	private ViewGroup group;
	private ViewGroup main;

	/**
	 * Read once in onCreate as user id 1; null means nobody is stored, which the last page checks.
	 */
	private User user;

	private DBHandler dbHandler;

	// 为true时到达最后一页直接返回
	private Boolean isGuide = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获得SqliteHandler
		dbHandler = new DBHandler(this);

		// 获取参数
		Bundle bundle = getIntent().getExtras();

		user = dbHandler.getUserById(1L);

		if (bundle != null) {
			// Stays false when the intent has no extras or the bundle has no "isGuide".
			isGuide = bundle.getBoolean("isGuide");
		}

		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();
		pagerViews = new ArrayList<View>();

		pagerViews.add(inflater.inflate(R.layout.item1, null));
		pagerViews.add(inflater.inflate(R.layout.item2, null));
		pagerViews.add(inflater.inflate(R.layout.item3, null));
		pagerViews.add(inflater.inflate(R.layout.item4, null));
		pagerViews.add(inflater.inflate(R.layout.item5, null));
		pagerViews.add(inflater.inflate(R.layout.login, null));

		imageViews = new ImageView[pagerViews.size() - 1];
		main = (ViewGroup) inflater.inflate(R.layout.guide, null);
		group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);

		// Dot 0 starts highlighted to match the pager's initial page 0; each 13 by 13 pixel dot is
		// wrapped for spacing before joining the group.
		for (int i = 0; i < pagerViews.size() - 1; i++) {
			imageView = new ImageView(Guide.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(13, 13));
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.aas);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.aad);
			}
			group.addView(getLinearLayout(imageViews[i], 13, 13));
		}

		// Content is set only after requestWindowFeature, which the framework requires to come
		// before any content is added.
		setContentView(main);
		// 设置窗口全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Gives each dot its own container so the 5-pixel side padding spaces neighbouring dots apart;
	 * the child gets the given size with weight 1.
	 */
	public View getLinearLayout(View view, int Width, int Height) {

		LinearLayout linerLayout = new LinearLayout(this);

		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(Width, Height, 1.0F);

		// 两圆点之间的间距
		linerLayout.setPadding(5, 0, 5, 0);

		linerLayout.addView(view, linerLayoutParames);

		return linerLayout;

	}

	/*
	 * 显示提示信息
	 */
	private void showDialog(String msg, final int oper) {
		// Only oper 1 acts on OK, opening Login; other values just close the dialog.
		new AlertDialog.Builder(this)
				.setTitle(this.getText(R.string.prompt))
				.setMessage(msg)
				.setPositiveButton(this.getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								switch (oper) {
								case 1:
									toLogin();
									break;
								}
							}
						}).show();
	}

	/*
	 * 登录
	 */
	private void toLogin() {
		Intent i = new Intent(Guide.this, Login.class);
		startActivity(i);
		this.finish();
	}

	/*
	 * 进入首页
	 */
	private void toTabs() {
		Intent i = new Intent(Guide.this, Tabs.class);
		startActivity(i);
		this.finish();
	}

	/*
	 * 返回
	 */
	private void toMore() {
		this.finish();
	}

	/**
	 * Serves the pre-built views: each position's key object is the view itself, so
	 * isViewFromObject compares by identity and destroyItem removes by position.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerViews.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pagerViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pagerViews.get(arg1));

			return pagerViews.get(arg1);

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int j) {
			// Highlights only dot j and resets the others. For j = 2, dots 0, 1, 3 and 4 get the
			// plain image and dot 2 the highlighted one. For the last page, j = 5, no i reaches j,
			// so imageViews[5] is never read and all five dots end up plain.
			for (int i = 0; i < imageViews.length; i++) {
				if (j < i || j == i) {
					imageViews[j].setBackgroundResource(R.drawable.aas);
				}
				if (j != i) {
					imageViews[i].setBackgroundResource(R.drawable.aad);
				}
			}
			// On the login page, with no stored user the prompt leads to Login; otherwise isGuide
			// true finishes back to the caller and false opens Tabs.
			if (j == pagerViews.size() - 1) {
				System.out.println(j + "@@@@" + pagerViews.size());

				if (user == null) {
					showDialog("" + getText(R.string.no_login), 1);
				} else {
					if (isGuide) {
						toMore();
					} else {
						toTabs();
					}
				}
			}
		}
	}
}
