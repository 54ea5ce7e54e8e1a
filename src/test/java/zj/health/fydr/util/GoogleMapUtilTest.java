/*
 * Reverse-geocodes a Hangzhou coordinate through GoogleMapUtil against an HTTP server started once
 * for the class. It expects the city and the province (under the key provice), and an empty map
 * where no place matches.
 */
package zj.health.fydr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.StandInServer;

public class GoogleMapUtilTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@Test
	public void reverseGeocodingGivesCityAndProvince() {
		HashMap map = GoogleMapUtil.getLocationInfo("30.302210,120.124985");
		assertEquals("杭州市", map.get("city"));
		assertEquals("浙江", map.get("provice"));
		assertTrue(GoogleMapUtil.getLocationInfo("0.0,0.0").isEmpty());
	}
}
