/*
 * Holds one report row's views, looked up in ReportItemAdapter.getView and stored as the row's
 * tag.
 */
package com.syberia.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ReportItem {
	ImageView icon;
	TextView name;
	TextView createTime;
	TextView content;
	ImageView content_pic;
	TextView address ;
	LinearLayout item_0;
	RelativeLayout item_1; 
	LinearLayout item_2; 
	ImageView report_item_2;
	ImageView gifview;
}
