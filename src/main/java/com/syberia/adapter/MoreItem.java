/*
 * Holds the load-more footer row's label and loading animation views.
 */
package com.syberia.adapter;

import android.widget.TextView;

import com.ant.liao.GifView;

public class MoreItem {
	TextView tv;
	GifView gv;
}
