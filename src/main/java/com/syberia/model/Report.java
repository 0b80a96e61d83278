/*
 * Serializable data holder for one report, so it can be passed inside an Intent or a Bundle. It
 * carries the text, a gps string, picture paths, the sender and a state flag. It also holds an
 * address, which AsyncAddressLoader fills in from the gps value.
 */
package com.syberia.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 一份报送：内容、坐标（"lat,lng,acc"）、最多三张图片及发送状态（0 已发送，1 发送中，2 失败）
 */
public class Report implements Serializable {
	/**
	 * A fixed value, so serialized reports keep loading as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String key;
	private Date sendAt;
	private long btn;
	private int consValue;
	private int picNum;
	private String text;
	/**
	 * Comma-separated "lat,lng,acc", for example "30.6,104.1,40.0"; AsyncAddressLoader parses the
	 * first two parts.
	 */
	private String gps;
	/**
	 * The array is stored and returned as is, without copying.
	 */
	private String[] pics;
	private long uid;
	/**
	 * User is also Serializable, which serializing a report requires.
	 */
	private User user;
	private int state;
	/**
	 * Null until set, for example by a successful AsyncAddressLoader lookup.
	 */
	private String address;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public Date getSendAt() {
		return sendAt;
	}
	public void setSendAt(Date sendAt) {
		this.sendAt = sendAt;
	}
	public long getBtn() {
		return btn;
	}
	public void setBtn(long btn) {
		this.btn = btn;
	}
	public int getConsValue() {
		return consValue;
	}
	public void setConsValue(int consValue) {
		this.consValue = consValue;
	}
	public int getPicNum() {
		return picNum;
	}
	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getGps() {
		return gps;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
	public String[] getPics() {
		return pics;
	}
	public void setPics(String[] pics) {
		this.pics = pics;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
