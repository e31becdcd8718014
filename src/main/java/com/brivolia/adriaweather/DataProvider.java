/*
 * Fetches the weather forecast once from a web service and keeps it in the shared instance. fetch
 * signs a random token with a SHA-1 hash, parses the answer as a JSON array holding one array of
 * station objects per day (TODAY, TOMORROW), and builds dataMap from each day's ids.
 * getForecastData fetches lazily on first use. fetchById finds a station by binary search over
 * dataMap, and fetchClosestByLocation ranks today's stations by great-circle distance from a
 * device location.
 */
package com.brivolia.adriaweather;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataProvider { 

	public static final int TODAY = 0;
	public static final int TOMORROW = 1;
	
	/**
	 * Created on the first getInstance call; data and dataMap stay cached in it for every later
	 * caller.
	 */
	private static DataProvider instance;
	
	private DefaultHttpClient httpclient;
	
	public JSONArray data;
	/**
	 * One row per day, indexed by TODAY or TOMORROW; entry i holds the numeric id of that day's
	 * entry i in data, so a position found here is also a position in data.
	 */
	public int[][] dataMap = new int[2][];
	
	private String url;
	private String secretKey;
	
	/**
	 * url and secretKey are fixed here; secretKey is used only by calculateHash.
	 */
	protected DataProvider() {
		httpclient = new DefaultHttpClient();
		
		url = "http://weather-service.example/servis/fetch.php";
		secretKey = "SECRET_KEY_PLACEHOLDER";
	}

	public static DataProvider getInstance() {
		if(instance == null) {
			instance = new DataProvider();
		}
		
		return instance;
	}
	
	/**
	 * The token is "a" followed by a random int, which may be negative, e.g. "a-42"; the token and
	 * its hash both go into the query string.
	 */
	private String generateToken() {
		SecureRandom rand = new SecureRandom();
		return "a" + String.valueOf(rand.nextInt());
	}
	
    public static String asHex(byte[] buf)
    {
      String strTemp = "";
      for (int i=0;i<buf.length;i++)
      {
        // Adding 0x100 forces three hex digits and substring(1) drops the first, giving a
        // zero-padded pair: byte 0x0a becomes 0x10a, "10a", then "0a"; byte -1 becomes 0x1ff, then
        // "ff".
        strTemp += Integer.toString((buf[i]&0xff) + 0x100, 16).substring(1);
      }
      return strTemp;
    }
	
	private String calculateHash(String token) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// The digest covers secretKey, then token, then secretKey again; SHA-1 gives 20 bytes,
		// which asHex turns into 40 characters.
		byte[] digest = md.digest((secretKey + token + secretKey).getBytes());
		return asHex(digest);
	}
	
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            // Every line, including the last, gets a trailing newline; on a read error the
	            // text read so far is returned, and the stream is closed either way.
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}

	
	public JSONArray getForecastData(int forecastIndex) {
		// A failed fetch leaves data null, so the next call tries to fetch again.
		if (data == null) {
			fetch();
		}
		
		JSONArray ret = null;
		
		try {
			// A failed fetch leaves no data, and then no forecast either.
			ret = data == null ? null : data.getJSONArray(forecastIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    	return ret;
	}

	
	public void fetch() {
		String token = generateToken();
		String hash = calculateHash(token);
		
		String url = this.url + "?token=" + token + "&hash=" + hash;

		HttpGet httpget = new HttpGet(url);
		HttpResponse response;
		InputStream instream = null;
		
		try {
			response = httpclient.execute(httpget);
		 if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    	HttpEntity entity = response.getEntity();
		    	
		    	if(entity != null) {
		    	    instream = entity.getContent();
		    	    String result = convertStreamToString(instream);
		    	    
		    	    // data must be set before _prepareDataMap runs, because that method reads it
		    	    // through getForecastData; with data still null, that call would start another
		    	    // fetch.
		    	    data = new JSONArray(result);
		    	    _prepareDataMap(TODAY);
		    	    _prepareDataMap(TOMORROW);
		    	}
					    	
		    } else if (response.getEntity() != null) {
		    	// An unread answer keeps the connection, and the client's next request would fail.
		    	response.getEntity().consumeContent();
		    }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills dataMap for one day from the ids in data, keeping array order.
	 */
	private void _prepareDataMap(int forecastIndex) {
		JSONArray jarray = getForecastData(forecastIndex);
		int len = jarray.length();
		dataMap[forecastIndex] = new int[len];
		
		for(int i = 0; i < len; ++i) {
			String key = null;
			try {
				JSONObject jobj = jarray.getJSONObject(i);
				key = jobj.getString("id");
				// An entry whose id can't be read keeps 0 in its slot.
				dataMap[forecastIndex][i] = Integer.parseInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	public JSONObject fetchById(int forecastIndex, String id) {
		JSONObject ret = null;
		JSONArray data = getForecastData(forecastIndex);
		if (data == null) {
			return null;
		}
		// binarySearch needs the day's ids in ascending order, as served; an id that isn't present
		// gives a negative index.
		int searchFor = Integer.parseInt(id);
		int idx = Arrays.binarySearch(dataMap[forecastIndex], searchFor);
		
		try {
			ret = data.getJSONObject(idx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Each compass name maps to its bearing plus 180 degrees, e.g. N gives 180 and E gives 270;
	 * any other string gives 0, the same as S.
	 */
	public float getWindDirection(String prefix) {
		
		float fret = 0;
		
		if (prefix.equals("N")) {
			fret = 180;
		} else if (prefix.equals("NE")) {
			fret = 225;
		} else if (prefix.equals("E")) {
			fret = 270;
		} else if (prefix.equals("SE")) {
			fret = 315;
		} else if (prefix.equals("S")) {
			fret = 0;
		} else if (prefix.equals("SW")) {
			fret = 45;
		} else if (prefix.equals("W")) {
			fret = 90;
		} else if (prefix.equals("NW")) {
			fret = 135;
		}

		return fret;
	}
	
	/**
	 * Measures today's stations against loc and returns their ids ordered by comp, which reads
	 * distances from map.
	 */
	public TreeMap<String, Double> fetchClosestByLocation(Location loc) {
		HashMap<String, Double> map = new HashMap<String, Double>();
		ValueComparator comp = new ValueComparator(map);	
		TreeMap<String, Double> sortedMap = new TreeMap<String, Double>(comp);
		
		JSONArray jarray = getForecastData(TODAY);
		
		for(int i = 0; i < jarray.length(); i++) {
			JSONObject jobj = null;
			String forecastLocationID = null;
			
			try {
				jobj = jarray.getJSONObject(i);
				forecastLocationID = jobj.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			double distance = kilometresBetweenLocations(loc, jobj); 
			
			// A station at exactly zero distance, or one lacking coordinates that lands at zero,
			// is left out.
			if(distance > 0) {
				map.put(forecastLocationID, distance);
			}
		}
		
		// comp looks up values in map, so map must be fully filled before putAll.
		sortedMap.putAll(map);
		
		return sortedMap;
	}
	
	public double convertToRadians(double degrees) {
		// 180 degrees gives PI.
		return (Math.PI * degrees)/ 180.0;
	}
	
	public double kilometresBetweenLocations(Location loc, JSONObject jobj) {
		
		// Radius of the Earth
		
		double EARTH_RADIUS = 6371;

		double lat1 = loc.getLatitude();
		double long1 = loc.getLongitude();
		double lat2 = 0;
		double long2 = 0;
		
		try {
			lat2 = jobj.getDouble("GisLat");
			long2 = jobj.getDouble("GisLong");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		double dLat = convertToRadians(lat2 - lat1);
		double dLong = convertToRadians(long2 - long1);

		// Haversine formula: for points one degree of latitude apart on the same meridian, dLat is
		// 0.01745 rad, a is about 7.6e-5, c is about 0.01745 and d is about 111.2 km.
		double a = pow(sin(dLat/2.0),2) 
						+ pow(sin(dLong/2.0),2) 
								* cos(convertToRadians(lat1)) 
										* cos(convertToRadians(lat2));
		
		double c = 2.0 * atan2(sqrt(a), sqrt(1.0 - a));

		double d = EARTH_RADIUS * c;
		
		return d;
	}
}
