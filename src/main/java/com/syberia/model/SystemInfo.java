package com.syberia.model;

/**
 * Holds device and scheduling settings: start and end times, an interval, a view limit, a status
 * and location tip, and the network operator, model and software versions. Its fields match most
 * columns of table_common_system by name. Numbers are held here as long or int, while that table
 * stores every column as TEXT, so values must be parsed when read from it.
 */
public class SystemInfo {
	private String startTime;
	private String endTime;
	/**
	 * Unset numeric fields read as 0, not null, so a missing value cannot be told apart from a
	 * real zero.
	 */
	private long interval;
	private int maxView;
	/**
	 * Has no column in table_common_system.
	 */
	private int locationTip;
	private int status;

	private String networkOperatorName;
	private String model;
	private String deviceSoftwareVersion;
	private String locationSoftwareVersion;
	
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
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public int getMaxView() {
		return maxView;
	}
	public void setMaxView(int maxView) {
		this.maxView = maxView;
	}
	public int getLocationTip() {
		return locationTip;
	}
	public void setLocationTip(int locationTip) {
		this.locationTip = locationTip;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getNetworkOperatorName() {
		return networkOperatorName;
	}
	public void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getDeviceSoftwareVersion() {
		return deviceSoftwareVersion;
	}
	public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
		this.deviceSoftwareVersion = deviceSoftwareVersion;
	}
	public String getLocationSoftwareVersion() {
		return locationSoftwareVersion;
	}
	public void setLocationSoftwareVersion(String locationSoftwareVersion) {
		this.locationSoftwareVersion = locationSoftwareVersion;
	}
}
