/*
 * Builds the list of alarm types from the bundled smart_alarm_type XML resource, one AlarmType per
 * alarm_name element, in document order. A parse or read error is printed, and the types read
 * before it are still returned.
 */
package com.dallatia.rxcam.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dallatia.rxcam.viewdata.AlarmType;
import com.quasalin.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {
	public static ArrayList<AlarmType> readAlarmTypeXML(Context context) {

	    ArrayList<AlarmType> alarmTypeList = new ArrayList<AlarmType>();
	    
	     XmlResourceParser xrp = context.getResources().getXml(R.xml.smart_alarm_type);

	        try {
	            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {

	                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
	                    String tagName = xrp.getName();

	                    if (tagName.equals("alarm_name")) {

	                        // Attributes are taken by position, so the first two attributes of
	                        // each alarm_name element in the resource must keep their order.
	                        AlarmType alarmType = new AlarmType(xrp.getAttributeValue(0), xrp.getAttributeValue(1));
	                        alarmTypeList.add(alarmType);
	                    }
	                }
	                xrp.next();

	            } // EOF while

	        } catch (XmlPullParserException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        return alarmTypeList;

	}
}
