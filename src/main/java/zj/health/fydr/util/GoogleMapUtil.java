/*
 * Reverse-geocodes a "lat,lng" string into a city and a province name through the public Google
 * geocoding web service. The request runs synchronously on the calling thread with Apache
 * HttpClient, the whole body is read as UTF-8 text and parsed with org.json, and only the first
 * result's address components are inspected. Any network, HTTP or JSON failure is printed, and the
 * map comes back with whatever was collected so far, possibly empty.
 */
package zj.health.fydr.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapUtil {

	public static void main(String[] args) {
		 getLocationInfo("30.302210,120.124985");

	}
	
	public static HashMap getLocationInfo(String latlng){
		HashMap map = new HashMap();
		// latlng is inserted as given, so it must already be in "lat,lng" form as in main.
		String url = "http://maps.google.com/maps/api/geocode/json?latlng="+latlng+"&sensor=true&region=cn&language=zh-CN";
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		StringBuffer sb = new StringBuffer();
		try {
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			in.close();
			reader.close();
			System.out.println(">>>>>>>>>>>"+sb.toString());
			JSONObject res = new JSONObject(sb.toString());
			// Any status other than OK leaves the map empty.
			if("OK".equals(res.getString("status"))){
				// An empty results array makes getJSONObject(0) throw; the catch below handles it
				// and the map stays empty.
				JSONObject resultObj = res.optJSONArray("results").getJSONObject(0);
				JSONArray resultsList = resultObj.getJSONArray("address_components");
				for(int i =0,length = resultsList.length();i < length;i++ ){
					JSONObject itemObj = resultsList.getJSONObject(i);
					JSONArray types = (JSONArray)itemObj.get("types");
					// Only components with exactly two types are considered, for example
					// ["locality","political"], and only their first type decides the key.
					if(types.length() == 2){
						Object tObj = types.get(0);
						if("locality".equals(tObj)){ //市
							String city = itemObj.getString("long_name");
							map.put("city", city);
							System.out.println("google_city>>>>>>>>"+city);
						}else if("administrative_area_level_1".equals(tObj)){ //省
							String province = itemObj.getString("long_name");
							
							// The key is spelled "provice" and callers must read it that way; a
							// trailing 省 is stripped from the name.
							map.put("provice", province.replaceAll("省", ""));
							System.out.println("google_provice"+province);
						}
					}
				}
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}
	

}
