/*
 * Stand-in for the GIF view library (com.ant.liao.GifView), which no package registry serves: an
 * image view that shows the drawable given to setGifImage, without animating it.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}
}
