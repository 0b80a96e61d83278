/*
 * Writes a bitmap drawable as a full-quality JPEG to external storage under folder/name on a new
 * thread, creating the folder first.
 */
package com.syberia.async;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在后台线程把图片保存到外部存储/folder/name
 */
public class AsyncImageSaver {
	private static AsyncImageSaver instance;

	public static synchronized AsyncImageSaver getInstance() {
		if (instance == null) {
			instance = new AsyncImageSaver();
		}
		return instance;
	}

	public void saveImage(final Drawable drawable, final String name, final String folder) {
		new Thread() {
			public void run() {
				// mkdirs does nothing when the folder already exists, and its result is not
				// checked; a failed create surfaces as an IOException from the stream.
				File dir = new File(Environment.getExternalStorageDirectory(), folder);
				dir.mkdirs();
				try {
					// A file with the same name is overwritten. The drawable must be a
					// BitmapDrawable for the cast below to succeed.
					FileOutputStream out = new FileOutputStream(new File(dir, name));
					((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
