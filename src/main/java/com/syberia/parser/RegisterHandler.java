/*
 * SAX callbacks that turn a registration reply into a Registery holding a status code, a cause and
 * a registration key. startDocument creates a fresh result. startElement raises a flag when a
 * status, cause or key element opens, and the next characters call stores that text and lowers the
 * flag. Read the result with getRegistery after parsing; it is null before any document starts.
 */
package com.syberia.parser;

import com.syberia.model.Registery;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegisterHandler extends DefaultHandler {

	Registery registery;
	boolean isStatus = false;
	boolean isCause = false;
	boolean isKey = false;
	// 获取解析结果
	public Registery getRegistery() {
		return registery;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		registery = new Registery();
	}
	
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
		 if (localName.equals("key")) {
			 isKey = true;
		 }
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isStatus) {
			// Missing or non-numeric status text makes parseInt throw, which ends the parse.
			registery.setStatus(Integer.parseInt(new String(ch, start, length)));
			isStatus = false;
		}
		if (isCause) {
			registery.setCause(new String(ch, start, length));
			isCause = false;
		}
		if (isKey) {
			registery .setRegKey( new String(ch, start, length));
			isKey = false;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

}
