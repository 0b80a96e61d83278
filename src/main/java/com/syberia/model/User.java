/*
 * Serializable holder for the signed-in user and the last known position. It covers identity,
 * company, send counts, raw and map coordinates, bearing, speed, accuracy, a content text and an
 * address string. It has plain getters and setters with no checks, so any value a caller passes is
 * kept as is.
 */
package com.syberia.model;

import java.io.Serializable;

/**
 * 当前登录的用户及其最后的定位
 */
public class User implements Serializable {
	/**
	 * A fixed value, so a serialized User stays readable while the fields stay compatible; Report
	 * embeds a User, so both classes must serialize.
	 */
	private static final long serialVersionUID = 1L;

	private long uid;
	/**
	 * A string kept apart from the numeric uid; both are stored exactly as given.
	 */
	private String ukey;
	private String name;
	private String phone;
	private String portrait;
	private String companyId;
	private String companyName;
	/**
	 * Both counts start at 0 and change only through their setters.
	 */
	private int sendNum;
	private int totalNum;
	private double lat;
	private double lng;
	private double mapLat;
	private double mapLng;
	/**
	 * Floats, the same types that Android's Location returns for bearing, speed and accuracy.
	 */
	private float direction;
	private float speed;
	private float acc;
	private String content;
	/**
	 * Null until set, like every String field here.
	 */
	private String baiduadd;

	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getUkey() {
		return ukey;
	}
	public void setUkey(String ukey) {
		this.ukey = ukey;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public int getSendNum() {
		return sendNum;
	}
	public void setSendNum(int sendNum) {
		this.sendNum = sendNum;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public double getMapLat() {
		return mapLat;
	}
	public void setMapLat(double mapLat) {
		this.mapLat = mapLat;
	}
	public double getMapLng() {
		return mapLng;
	}
	public void setMapLng(double mapLng) {
		this.mapLng = mapLng;
	}
	public float getDirection() {
		return direction;
	}
	public void setDirection(float direction) {
		this.direction = direction;
	}
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public float getAcc() {
		return acc;
	}
	public void setAcc(float acc) {
		this.acc = acc;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getBaiduadd() {
		return baiduadd;
	}
	public void setBaiduadd(String baiduadd) {
		this.baiduadd = baiduadd;
	}
}
