package com.dallatia.rxcam.util;

import static org.junit.Assert.assertFalse;

import com.dallatia.rxcam.viewdata.AlarmType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

	/**
	 * xml/smart_alarm_type holds one {@code <alarm_name zh=".." en=".."/>} per event code, in code
	 * order under the root element: the first attribute is the Chinese name, the second the English.
	 */
	@Test
	public void alarmTypesAreReadWithBothNames() {
		ArrayList<AlarmType> types = XmlUtil.readAlarmTypeXML(RuntimeEnvironment.getApplication());
		assertFalse(types.isEmpty());
		for (AlarmType type : types) {
			assertFalse(type.getZhName().isEmpty());
			assertFalse(type.getEnName().isEmpty());
		}
	}
}
