/*
 * Loads a portrait or a report picture on a new thread and posts it to an ImageView on the main
 * thread. Portraits come only from their local copy. Report pictures are downloaded through
 * LocationClient when their local copy is missing, then saved through AsyncImageSaver so that
 * later loads find them locally.
 */
package com.syberia.async;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.syberia.http.LocationClient;
import com.syberia.util.LocalMemory;
import com.syberia.util.TextUtil;

/**
 * 在后台线程读取头像与报送图片的本地副本，在主线程显示
 */
public class AsyncImageLoader {
	/**
	 * Folders relative to external storage; file names inside them come from TextUtil.formatName.
	 */
	private static final String PORTRAIT = "location/portrait";
	private static final String PRE = "location/pre";
	private static AsyncImageLoader instance;
	private LocalMemory localMemory = new LocalMemory();

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	// 显示头像的本地副本
	public void loadPortrait(final String path, final ImageView view) {
		// An empty or null path leaves the view as it is.
		if (path == null || "".equals(path)) {
			return;
		}
		new Thread() {
			public void run() {
				show(localMemory.getDrawable(TextUtil.formatName(path), PORTRAIT), view);
			}
		}.start();
	}

	// 显示报送图片的本地副本，本地没有时从服务器下载一次并保存；没有图片时不显示
	public void loadPre(final String pic, final ImageView view) {
		// With no picture the view is hidden; show makes it visible again once an image is found.
		if (pic == null || "".equals(pic)) {
			view.setVisibility(View.GONE);
			return;
		}
		new Thread() {
			public void run() {
				String name = TextUtil.formatName(pic);
				BitmapDrawable drawable = localMemory.getDrawable(name, PRE);
				// If the download also fails, drawable stays null and show posts nothing, so the
				// view keeps its current state.
				if (drawable == null) {
					Bitmap bitmap = LocationClient.getInstance().getPicture(pic);
					if (bitmap != null) {
						drawable = new BitmapDrawable(bitmap);
						// The save runs on another thread, so the picture is shown without waiting
						// for the file write.
						AsyncImageSaver.getInstance().saveImage(drawable, name, PRE);
					}
				}
				show(drawable, view);
			}
		}.start();
	}

	private void show(final BitmapDrawable drawable, final ImageView view) {
		// A missing image posts nothing.
		if (drawable == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				view.setImageDrawable(drawable);
				view.setVisibility(View.VISIBLE);
			}
		});
	}
}
