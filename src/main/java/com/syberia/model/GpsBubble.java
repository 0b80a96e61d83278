/*
 * Holds one point to show on the map as a bubble: latitude, longitude and its text, with plain
 * accessors and no checks.
 */
package com.syberia.model;

/**
 * 地图上的报点气泡
 */
public class GpsBubble {
	private double lat;
	private double lng;
	private String text;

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
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
