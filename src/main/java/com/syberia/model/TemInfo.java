/*
 * Holds the check-in answer: status, cause, a send interval, start and end times as strings, and
 * lists of templates and landmarks.
 */
package com.syberia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到返回的模板信息：状态、发送间隔、时间段、模板与地标
 */
public class TemInfo {
	private int status;
	private String cause;
	private long interval;
	private String startTime;
	private String endTime;
	/**
	 * Both lists start empty and have no setters. Callers fill them through the getters, which
	 * return the live lists rather than copies.
	 */
	private List<Template> templates = new ArrayList<Template>();
	private List<Landmark> landmarks = new ArrayList<Landmark>();

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCause() {
		return cause;
	}
	public void setCause(String cause) {
		this.cause = cause;
	}
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public List<Template> getTemplates() {
		return templates;
	}
	public List<Landmark> getLandmarks() {
		return landmarks;
	}
}
