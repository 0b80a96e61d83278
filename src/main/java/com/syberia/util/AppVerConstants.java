/*
 * Compile-time constants naming the build variant, the registration and download endpoints, and
 * whether the track is saved.
 */
package com.syberia.util;

/**
 * 应用版本
 *
 */
public class AppVerConstants {
	public final static String VERSION = "BaiDu";

	//注册服务器地址
	public final static String registerURL = "https://www.location-service.example/location/WebRegister_register.do?serviceflg=W";
	//下载地址
	public final static String downloadURL = "https://www.location-service.example/location/jsp/ClientDownload.jsp?client=android_baidu&ext=apk";
	
	public final static Boolean IS_SAVE_LOCUS = false;//是否保存轨迹
}
