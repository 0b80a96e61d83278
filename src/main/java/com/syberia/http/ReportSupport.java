/*
 * Base class that gives subclasses a shared HttpTool field named http.
 */
package com.syberia.http;

public class ReportSupport {
	protected HttpTool http=new HttpTool();

	public ReportSupport() {
	}
}
