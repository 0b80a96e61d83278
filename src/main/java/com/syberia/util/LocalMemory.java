/*
 * Reads an image from external storage under folder/name and wraps it in a BitmapDrawable.
 */
package com.syberia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.File;

/**
 * 读取保存在外部存储中的图片
 */
public class LocalMemory {

	// 外部存储/folder/name 的图片，不存在时返回 null
	public BitmapDrawable getDrawable(String name, String folder) {
		File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
		// decodeFile returns null for a missing file or one that is not an image, so both cases
		// give null here.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
