/*
 * Parses the server's reply to a location upload into a Send with a status code and cause text.
 * Each parse starts with a new Send. A status or cause opening tag sets a flag that the following
 * characters call consumes, so only the first text chunk after the tag is kept.
 */
package com.syberia.parser;

import com.syberia.model.Send;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * 发送位置信息到服务器，解析服务器返回的信息
 *
 */
public class SendHandler extends DefaultHandler {
	
	//发送位置信息的一些标识
	private Send send;
	boolean isStatus = false;
	boolean isCause = false;
	
	//返回解析结果
	public Send getSend() {
		return send;
	}
	
	//解析开始
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		send = new Send();
	}
	
	//解析结束
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		 if (localName.equals("status")) {
			 isStatus = true;
		 }
		 if (localName.equals("cause")) {
			 isCause = true;
		 }
	}

	@Override
	//解析发送信息的结果
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isStatus) {//返回状态
			// A missing or non-numeric status aborts parsing with NumberFormatException.
			send.setStatus(Integer.parseInt(new String(ch, start, length)));
			isStatus = false;
		}
		if (isCause) {//返回状态对应的解释
			send.setCause(new String(ch, start, length));
			isCause = false;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

}
