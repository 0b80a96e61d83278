/*
 * One report template: its id, its text and a changeable flag kept as an int, with plain
 * accessors.
 */
package com.syberia.model;

/**
 * 报送模板
 */
public class Template {
	private long tid;
	private String text;
	private int changeable;

	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getChangeable() {
		return changeable;
	}
	public void setChangeable(int changeable) {
		this.changeable = changeable;
	}
}
