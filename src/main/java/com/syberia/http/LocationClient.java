/*
 * Sends terminal requests to the tracker service over HTTP and turns the XML replies into model
 * objects. Each call passes its parameters to the HttpTool instance, which returns a response
 * stream. Methods that expect a structured reply feed that stream to one SAXParser built in the
 * constructor, using a fresh handler for each call, and then read the result from the handler. The
 * other methods return the stream, a string or a decoded Bitmap without parsing. A shared instance
 * is available through getInstance, although the constructor is also public.
 */
package com.syberia.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syberia.model.Registery;
import com.syberia.model.Send;
import com.syberia.model.TemInfo;
import com.syberia.parser.RegisterHandler;
import com.syberia.parser.SendHandler;
import com.syberia.parser.TemplateHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class LocationClient {
    private static LocationClient locationClient;
    /**
     * A namespace-aware factory; the parser it produces is kept and reused by every parse in this
     * class.
     */
    private SAXParserFactory factory;
    private SAXParser parser;
    private HttpTool http = new HttpTool(); 

    public LocationClient() {
        try {
            factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized so that two threads calling it at the same time cannot each build an instance.
     */
    public synchronized static LocationClient getInstance() {
        if (locationClient == null) {
            locationClient = new LocationClient();
        }
        return locationClient;
    }

    /**
     * Returns null only when no response stream is available. If parsing throws, the exception is
     * printed and the handler's Registery, possibly partly filled or null, is still returned.
     */
    public Registery registerLogin(List<NameValuePair> datas) {
        String url = "http://www.tracker-service.example/location/TerminalRegisterStubServlet";

        Registery registery = null;

    	InputStream in = http.sendDataByPost(url, datas);
    	if(in != null){
    		RegisterHandler handler = new RegisterHandler();
    		try {
    			parser.parse(in, handler);
    		} catch (SAXException e) {
    			e.printStackTrace();
    		} catch (IOException e){
    			e.printStackTrace();
    		}
    		registery = handler.getRegistery();
    	}   
    	return registery;
    }

    public TemInfo getTemplateInfo(List<NameValuePair> datas) {
        String url = "http://www.tracker-service.example/location/TerminalUpdateStubServlet";
        TemInfo temInfo = null;
        InputStream in = http.sendDataByPost(url, datas);
        if(in != null){
            TemplateHandler handler = new TemplateHandler();
            try {
                parser.parse(in, handler);
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e){
				e.printStackTrace();
			}
            temInfo = handler.getTemInfo(); 
        } 
        return temInfo;
    }

    /**
     * Unlike registerLogin, a SAX or IO failure returns null at once instead of the handler's
     * partial result.
     */
    public Send sendReport(List<NameValuePair> datas) {
        Send send = null;
        String url = "http://www.tracker-service.example/location/PositionRegisterStubServlet";
        InputStream in = http.sendDataByPost(url, datas);
        if(in != null){
            SendHandler handler = new SendHandler();
            try {
                parser.parse(in, handler);
            } catch (SAXException e) {
                e.printStackTrace();
                return send; 
            } catch (IOException e){
				e.printStackTrace();
				return send; 
			}
            send = handler.getSend(); 
        }
        return send;
    }
    
    
    /**
     * Handles the reply the same way as sendReport, but the request goes through sendImageByPost
     * with a string map, the bitmaps and count.
     */
    public Send sendReportWithPic(Map<String, String> datas,List<Bitmap>bitmaps, int count) {
    	Send send = null;
    	String url = "http://www.tracker-service.example/location/PositionRegisterStubServlet";
    	InputStream in = http.sendImageByPost(url, datas, bitmaps, count);
    	if(in != null){
    		SendHandler handler = new SendHandler();
    		try {
    			parser.parse(in, handler);
    		} catch (SAXException e) {
    			e.printStackTrace();
    			return send; 
    		} catch (IOException e){
    			e.printStackTrace();
    			return send; 
    		}
    		send = handler.getSend(); 
    	}
    	return send;
    }

    /**
     * Posts to the same servlet as registerLogin but does not parse; the caller receives the raw
     * stream.
     */
    public InputStream getReports(List<NameValuePair> datas) {
        String url = "http://www.tracker-service.example/location/TerminalRegisterStubServlet";    
        return http.sendDataByPost(url, datas);
    }
    
    /**
     * Copies exactly four keys from the map into name-value pairs; a key missing from the map
     * yields a pair with a null value.
     */
    public String getMoreReports(Map<String,String>datas) {
    	String url = "http://www.tracker-service.example/location/ReportUpdateServlet";
    	List<NameValuePair> datasNP = new ArrayList<NameValuePair>();
    	NameValuePair p1=new BasicNameValuePair("strCompanyId", datas.get("strCompanyId"));
    	NameValuePair p2=new BasicNameValuePair("strMemberMobiles", datas.get("strMemberMobiles"));
    	NameValuePair p3=new BasicNameValuePair("strLastDate", datas.get("strLastDate"));
    	NameValuePair p4=new BasicNameValuePair("record", datas.get("record"));
    	datasNP.add(p1);
    	datasNP.add(p2);
    	datasNP.add(p3);
    	datasNP.add(p4);
    	return http.getdata(url, datasNP);
    }
    
    public Bitmap getPicture(String picName) {
    	// picName is appended to the upload path as given, without URL encoding.
    	String url = "http://www.tracker-service.example/location/images/upload/"+picName;    
    	InputStream is = http.getPics(url);
    	// BitmapFactory.decodeStream returns null when the data cannot be decoded, so callers must
    	// handle a null Bitmap.
    	Bitmap bm = BitmapFactory.decodeStream(is);
    	return bm;
    }
    
    /**
     * Returns the whole reply body as text and leaves any parsing to the caller.
     */
    public String getRecords(List<NameValuePair> datas) {
        String url = "http://www.tracker-service.example/location/JourneyDropListSearchStubServlet";    
        InputStream is = http.sendDataByPost(url, datas);
        return http.convertStreamToString(is);
    }
    
    public String getRecordReport(List<NameValuePair> datas) {
        String url = "http://www.tracker-service.example/location/JourneyReportsSearchStubServlet";    
        InputStream is = http.sendDataByPost(url, datas);
        return http.convertStreamToString(is);
    }
}
