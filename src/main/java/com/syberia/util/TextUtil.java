/*
 * Provides text helpers: null text becomes empty, and a path is cut down to its file name.
 */
package com.syberia.util;

import android.content.Context;

/**
 * 显示用文本处理
 */
public class TextUtil {

	// 报送内容的显示文本，null 显示为空
	public static CharSequence formatContent(String text, Context context) {
		return formatText(text);
	}

	public static String formatText(String text) {
		return text == null ? "" : text;
	}

	// 图片本地副本的文件名：路径的最后一段，"/" 与 "\" 都作分隔符
	public static String formatName(String path) {
		// Keeps what follows the last "/" or "\": "a/b\c.jpg" gives "c.jpg". With neither, -1 + 1
		// keeps the whole path.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}
}
