/*
 * Data holder for one recorded journey: its name, start and end times, type, status, difficulty,
 * creator, remarks, member mobile and company id. Each field has a plain getter and setter with no
 * validation.
 */
package com.syberia.model;

public class Record {
	/**
	 * Defaults to 0 until it is set, while the String fields default to null.
	 */
	private long rid;
	private String recordname;
	/**
	 * Start and end times are kept as strings, so nothing enforces that the end comes after the
	 * start.
	 */
	private String startrecord;
	private String endrecord;
	private String recordtype;
	private String recordstatus;
	private String createname;
	private String difficulty;
	private String remarks;
	private String memberMobile;
	/**
	 * table_record in SQLHelper has no company column, so a row in that table cannot hold this
	 * value.
	 */
	private String companyId;

	
	public long getRid() {
		return rid;
	}
	public void setRid(long rid) {
		this.rid = rid;
	}
	public String getStartrecord() {
		return startrecord;
	}
	public void setStartrecord(String startrecord) {
		this.startrecord = startrecord;
	}
	public String getEndrecord() {
		return endrecord;
	}
	public void setEndrecord(String endrecord) {
		this.endrecord = endrecord;
	}
	public String getRecordname() {
		return recordname;
	}
	public void setRecordname(String recordname) {
		this.recordname = recordname;
	}
	public String getRecordtype() {
		return recordtype;
	}
	public void setRecordtype(String recordtype) {
		this.recordtype = recordtype;
	}
	public String getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getRecordstatus() {
		return recordstatus;
	}
	public void setRecordstatus(String recordstatus) {
		this.recordstatus = recordstatus;
	}
	public String getMemberMobile() {
		return memberMobile;
	}
	public void setMemberMobile(String memberMobile) {
		this.memberMobile = memberMobile;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCreatename() {
		return createname;
	}
	public void setCreatename(String createname) {
		this.createname = createname;
	}

}
