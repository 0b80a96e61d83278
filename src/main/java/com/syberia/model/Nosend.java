/*
 * Plain data holder for one location fix waiting to be uploaded: key, time, raw and map
 * coordinates, direction, speed, accuracy, a message and a journey id, with accessors and no
 * checks.
 */
package com.syberia.model;

import java.util.Date;

/**
 * 排队等待上传的一个定位点
 */
public class Nosend {
	/**
	 * A string here, while Report keeps its id as a long.
	 */
	private String id;
	private String key;
	/**
	 * Stays null until set; no time is filled in by default.
	 */
	private Date sendAt;
	private double lat;
	private double lng;
	private double mapLat;
	private double mapLng;
	/**
	 * Floats, the same types that Android's Location uses for bearing, speed and accuracy.
	 */
	private float direction;
	private float speed;
	private float acc;
	private String msg;
	/**
	 * Like every numeric field here, it is 0 until set.
	 */
	private long journeyid;

	public String getId() {
		return id;
	}
	public void setId(String id) {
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
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public long getJourneyid() {
		return journeyid;
	}
	public void setJourneyid(long journeyid) {
		this.journeyid = journeyid;
	}
}
