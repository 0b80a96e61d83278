package com.syberia.model;

public class Landmark {
	/**
	 * Codes stored in the inoutflag column.
	 */
	public final static String CONST_INOUTFLAG_IN = "I";
	public final static String CONST_INOUTFLAG_OUT= "O";
	
	//通知规则
	public final static String CONST_WITHOUT_NOTICE_FORWARD = "0";
	public final static String CONST_NOTICE_FORWARD_INOUT = "1";
	public final static String CONST_NOTICE_FORWARD_IN = "2";
	public final static String CONST_NOTICE_FORWARD_OUT = "3";

	//数据库字段名称
	public final static String LANDMARK_TABLENAME="table_landmark_info";
	public final static String PROP_LANDMARK_ID="id";
	public final static String PROP_LANDMARK_NAME="name";
	public final static String PROP_LANDMARK_LOC="gpsinfo";
	public final static String PROP_LANDMARK_REGKEY="ukey";
	public final static String PROP_LANDMARK_TIMESTAMP="timestamp";
	public final static String PROP_LANDMARK_INOUTFLAG="inoutflag";
	public final static String PROP_LANDMARK_INOUTTIME="inouttime";
	public final static String PROP_LANDMARK_ADDRESS="address";
	public final static String PROP_LANDMARK_MEMO="memo";
	public final static String PROP_LANDMARK_TELNO="telno";
	public final static String PROP_NOTICE_FORWARD_KIND = "noticeforwardkind";
	
	//地标
	private String id;
	private String name;
	/**
	 * Latitude and longitude are separate doubles here, while the table keeps a single gpsinfo
	 * text column, so storing a landmark needs a conversion between the two.
	 */
	private double locLat;
	private double locLng;
	
	/**
	 * Has no column in table_landmark_info, so a row built from getAllColumns does not keep it.
	 */
	private int radius;
	private String address;
	
	private String inOutFlag;
	private String inOutTime;

	/**
	 * Stored under the ukey column named by PROP_LANDMARK_REGKEY.
	 */
	private String regKey;
	private String telNo;
	private String timestamp;
	private String memo;
	private String noticeForwardKind;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getTelNo() {
		return telNo;
	}
	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getLocLat() {
		return locLat;
	}
	public void setLocLat(double locLat) {
		this.locLat = locLat;
	}
	public double getLocLng() {
		return locLng;
	}
	public void setLocLng(double locLng) {
		this.locLng = locLng;
	}
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getInOutFlag() {
		return inOutFlag;
	}
	public void setInOutFlag(String inOutFlag) {
		this.inOutFlag = inOutFlag;
	}
	public String getInOutTime() {
		return inOutTime;
	}
	public void setInOutTime(String inOutTime) {
		this.inOutTime = inOutTime;
	}
	public String getRegKey() {
		return regKey;
	}
	public void setRegKey(String regKey) {
		this.regKey = regKey;
	}
	
	/**
	 * The array size of 11 must equal the number of assignments below. If a column is added, both
	 * must be raised, or the extra index throws ArrayIndexOutOfBoundsException. The resulting
	 * order is id, name, gpsinfo, ukey, timestamp, inoutflag, inouttime, address, memo, telno,
	 * noticeforwardkind.
	 */
	public static String[] getAllColumns() {
		String[] result = new String[11];
		int colIndex = 0;
		result[colIndex++] = PROP_LANDMARK_ID;
		result[colIndex++] = PROP_LANDMARK_NAME;
		result[colIndex++] = PROP_LANDMARK_LOC;
		result[colIndex++] = PROP_LANDMARK_REGKEY;
		result[colIndex++] = PROP_LANDMARK_TIMESTAMP;
		result[colIndex++] = PROP_LANDMARK_INOUTFLAG;
		result[colIndex++] = PROP_LANDMARK_INOUTTIME;
		result[colIndex++] = PROP_LANDMARK_ADDRESS;
		result[colIndex++] = PROP_LANDMARK_MEMO;
		result[colIndex++] = PROP_LANDMARK_TELNO;
		result[colIndex++] = PROP_NOTICE_FORWARD_KIND;
		
		return result;
	}
	public String getNoticeForwardKind() {
		return noticeForwardKind;
	}
	public void setNoticeForwardKind(String noticeForwardKind) {
		this.noticeForwardKind = noticeForwardKind;
	}
}
