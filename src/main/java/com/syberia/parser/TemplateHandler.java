/*
 * Parses a fetched object-information reply into one TemInfo per document. Status, cause,
 * interval, start time and end time come as element text: startElement sets a flag, and the next
 * characters call stores the text and clears the flag. Message and Landmark elements carry all
 * their data in attributes. They become Template and Landmark entries appended to TemInfo's lists,
 * so repeated elements accumulate in document order.
 */
package com.syberia.parser;

import com.syberia.model.Landmark;
import com.syberia.model.TemInfo;
import com.syberia.model.Template;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 拉取对象信息，解析返回的xml信息
 *
 */
public class TemplateHandler extends DefaultHandler {
	
	private TemInfo temInfo;//模板信息
	/**
	 * Each flag is true only between its matching opening tag and the next characters call.
	 */
	boolean isStatus = false;
	boolean isCause = false;
	boolean isInterval = false;
	boolean isStartTime = false;
	boolean isEndTime = false;
	
	public TemInfo getTemInfo() {
		return temInfo;
	}
	
	
	//开始解析
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		temInfo = new TemInfo();
	}
	
	//解析结束
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	//开始解析节点
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		 if (localName.equals("status")) {
			 isStatus = true;
		 }
		 if (localName.equals("cause")) {
			 isCause = true;
		 }
		 //解析标准状态回信
		 if (localName.equals("Message")) {
			Template tem = new Template();
			// A missing or non-numeric btn or changeable attribute makes parseInt throw and ends
			// the parse; a missing text attribute just stores null.
			tem.setTid(Integer.parseInt(attributes.getValue("btn")));
			tem.setText(attributes.getValue("text"));
			tem.setChangeable(Integer.parseInt(attributes.getValue("changeable")));
			temInfo.getTemplates().add(tem);			 
		 }
		//解析地标回信
		 if (localName.equals("Landmark")) {
			Landmark lmk = new Landmark();
			lmk.setId(attributes.getValue("lid"));//地标Id
			lmk.setName(attributes.getValue("name"));//地标名称
			// A missing loclat or loclng makes parseDouble throw, as does a missing radius for
			// parseInt; the string fields accept null.
			lmk.setLocLat(Double.parseDouble(attributes.getValue("loclat")));//坐标纬度
			lmk.setLocLng(Double.parseDouble(attributes.getValue("loclng")));//坐标经度
			lmk.setRadius(Integer.parseInt(attributes.getValue("radius")));//半径
			lmk.setTimestamp(attributes.getValue("timestamp"));//时间戳
			lmk.setAddress(attributes.getValue("address"));//地标地址
			lmk.setMemo(attributes.getValue("memo"));//地标备忘录
			lmk.setTelNo(attributes.getValue("telno"));//关联电话
			lmk.setNoticeForwardKind(attributes.getValue("noticeForwardKind"));
			temInfo.getLandmarks().add(lmk);			 
		 }
		 if (localName.equals("interval")) {
			 isInterval = true;
		 }
		 if (localName.equals("startTime")) {
			 isStartTime = true;
		 }
		 if (localName.equals("endTime")) {
			 isEndTime = true;
		 }
	}

	@Override
	//对解析的结果进行封装
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isStatus) {
			String status = new String(ch, start, length);
			// The literal text null leaves the field at its initial TemInfo value instead of
			// failing the numeric parse.
			if(!"null".equals(status))
				temInfo.setStatus(Integer.parseInt(status));
			isStatus = false;
		}
		if (isCause) {
			String cause = new String(ch, start, length);
			if(!"null".equals(cause))
				temInfo.setCause(cause);
			isCause = false;
		}
		if (isInterval) {
			String interval = new String(ch, start, length);
			// Interval is read as a long, so values beyond int range are accepted.
			if(!"null".equals(interval))
				temInfo.setInterval(Long.parseLong(interval));
			isInterval = false;
		}
		if (isStartTime) {
			String startTime = new String(ch, start, length);
			if(!"null".equals(startTime))
				temInfo.setStartTime(startTime);
			isStartTime = false;
		}
		if (isEndTime) {
			String endTime = new String(ch, start, length);
			if(!"null".equals(endTime))
				temInfo.setEndTime(endTime);
			isEndTime = false;
		}
	}

	@Override
	//结束解析
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}
}
