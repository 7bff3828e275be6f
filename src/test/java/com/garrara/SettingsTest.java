package com.garrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garrara.config.RXHDBarProperties;
import com.garrara.exception.RXHDBException;

import org.junit.Test;

/**
 * Settings. Runs in a JVM of its own (surefire reuseForks=false), so the library is not loaded yet.
 */
public class SettingsTest {

	@Test
	public void missingPropertiesFileGivesE7() {
		try {
			// The properties file is read in the constructor, so the error comes before any call.
			new RXHDBarCode("no-such.properties");
			fail();
		} catch(RXHDBException e) {
			assertEquals("E7", e.getCode());
		}
	}

	@Test
	public void dllPathWithoutTheLibraryGivesE3AtTheFirstRead() throws Exception {
		RXHDBarProperties prop = new RXHDBarProperties();
		// With a folder that lacks the native library, construction still passes and loading waits
		// for the first read.
		prop.setDllPath("test-classes");
		RXHDBarCode barcode = new RXHDBarCode(prop);
		try {
			barcode.read("any.png");
			fail();
		} catch(RXHDBException e) {
			assertEquals("E3", e.getCode());
		}
	}
}
