/*
 * Lazily creates one shared LocationReport and one shared ReportManager; the manager is given an
 * empty user id when it is first built.
 */
package com.syberia.activity;

public class LocationReport {
	private static ReportManager reportManager;
	private static LocationReport locationReport;
	
	public static synchronized LocationReport getInstance(){
		if(locationReport == null){
			locationReport = new LocationReport();
		}
		return locationReport;
	}
	
	public ReportManager getReportManager(){
		if(reportManager == null){
			reportManager = new ReportManager();
			String userId = "";
			reportManager.setOAuthUser(userId);
		}
		return reportManager;
	}
}
