package com.melvirex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class pushSetTest {

	@Test
	public void requestEncodingRoundTrips() {
		// as phoneInfoRes encodes its request and decodes a reply (which may end in a line break)
		String info = String.format("%s|%s|%s", pushSet.push_IDPrefix + "/" + "phone", pushSet.pushType, pushSet.languageType);
		String sent = new String(Base64.encode(RC4Test.RC4(info.getBytes(), pushSet.rc4Key)));
		assertTrue(sent.matches("[A-Za-z0-9+/=]+"));
		assertEquals(info, new String(RC4Test.RC4(Base64.decode((sent + "\n").getBytes()), pushSet.rc4Key)));
		// standard RC4, as the server decodes it (known vector: key "Key", "Plaintext")
		assertEquals("u/MW6NlArwrT", new String(Base64.encode(RC4Test.RC4("Plaintext".getBytes(), "Key"))));
	}
}
