/*
 * Turns a coordinate into a GongLuoPosition on a background thread. Each constructor converts its
 * input to a Location and starts the task at once. doInBackground first asks the mapabc Geocoder,
 * but only inside a fixed latitude/longitude box. Otherwise, or when that answer lacks country or
 * admin area, it falls back to the Google geocoding web service; getNameFromGoogleServer fetches
 * the JSON and getGongLuoPositionFromJson maps it. onPostExecute hands the result, possibly null,
 * to FinishListener on the UI thread. An AsyncTask runs only once, so each lookup needs a new
 * instance, built where execute may be called.
 */
package com.example.yiqiwan_two.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.Geocoder;
import com.scliang.libs.util.SclTools;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LocationToCity extends AsyncTask<Location, Integer, GongLuoPosition> {
	public static final String DEBUG_TAG = "LocationToCity";
	
	private Context mContext;
	private Geocoder mGeocoder;
	/**
	 * Assigned only when a location was supplied, so with a null location onPostExecute has no one
	 * to notify.
	 */
	private FinishListener mFinishListener;
	
	private String mMapKey;
	
	/**
	 * Strict bounds for using the Geocoder: a point exactly on an edge, e.g. latitude 55.0, fails
	 * the check and goes straight to the web lookup.
	 */
	public static final double MIN_LO = 70.0;
	public static final double MAX_LO = 140.0;
	public static final double MIN_LA = 2.0;
	public static final double MAX_LA = 55.0;

	/**
	 * With a null loc the task is never executed and the listener never hears back; otherwise
	 * execution starts here, before the constructor returns.
	 */
	public LocationToCity(Context context, Location loc, boolean trans, FinishListener finish) {
		mContext = context;
		
		mMapKey = context.getString(R.string.maps_api_key);
		mGeocoder = new Geocoder(mContext, mMapKey);
		
		if (null != loc) {
			mFinishListener = finish;
			this.execute(loc);
		}
	}

	/**
	 * Divides the GeoPoint's microdegree integers by the double 1E6, e.g. getLatitudeE6() 39904200
	 * becomes 39.9042; integer division would drop the fraction.
	 */
	public LocationToCity(Context context, GeoPoint loc, boolean trans, FinishListener finish) {
		mContext = context;
		
		mMapKey = context.getString(R.string.maps_api_key);
		mGeocoder = new Geocoder(mContext, mMapKey);
		
		if (null != loc) {
			mFinishListener = finish;
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(loc.getLatitudeE6() / 1E6);
			location.setLongitude(loc.getLongitudeE6() / 1E6);
			this.execute(location);
		}
	}

	@Override
	protected GongLuoPosition doInBackground(Location... params) {
		if (params.length > 0) {
			// Works on a copy of the caller's Location, so later changes the caller makes to its
			// own object do not affect this lookup.
			Location loc = new Location(params[0]);
			List<Address> addr = null;
			try {
				double la = loc.getLatitude();
				double lo = loc.getLongitude();
				
				// Outside the box addr stays null and control reaches the web fallback below; an
				// IOException from the Geocoder has the same effect.
				if (la < MAX_LA && la > MIN_LA && lo < MAX_LO && lo > MIN_LO) {
					// Up to 10 candidates are requested, but only the first is used; the others
					// only appear in debug logging.
					addr = mGeocoder.getFromLocation(la, lo, 10);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (Tools.DEBUG) Log.i(DEBUG_TAG, "Address: " + (null == addr ? "NULL" : addr.size()));
			if (null != addr && addr.size() > 0) {
				if (Tools.DEBUG) {
					for (int i=0; i<addr.size(); ++i) {
						Log.i(DEBUG_TAG, "Address: " + i + " AdminArea : " + addr.get(i).getAdminArea());
						Log.i(DEBUG_TAG, "Address: " + i + " CountryCode : " + addr.get(i).getCountryCode());
						Log.i(DEBUG_TAG, "Address: " + i + " CountryName : " + addr.get(i).getCountryName());
						Log.i(DEBUG_TAG, "Address: " + i + " FeatureName : " + addr.get(i).getFeatureName());
						Log.i(DEBUG_TAG, "Address: " + i + " Locality : " + addr.get(i).getLocality());
						Log.i(DEBUG_TAG, "Address: " + i + " Phone : " + addr.get(i).getPhone());
						Log.i(DEBUG_TAG, "Address: " + i + " PostalCode : " + addr.get(i).getPostalCode());
						Log.i(DEBUG_TAG, "Address: " + i + " Premises : " + addr.get(i).getPremises());
						Log.i(DEBUG_TAG, "Address: " + i + " SubAdminArea : " + addr.get(i).getSubAdminArea());
						Log.i(DEBUG_TAG, "Address: " + i + " SubLocality : " + addr.get(i).getSubLocality());
						Log.i(DEBUG_TAG, "Address: " + i + " Thoroughfare : " + addr.get(i).getThoroughfare());
						Log.i(DEBUG_TAG, "--------------------------------");
					}
				}
				
				// Missing fields become empty strings so the getters hold no nulls; Name06 is
				// always blank from this source.
				Address address = addr.get(0);
				
				GongLuoPosition pos = new GongLuoPosition();
				pos.setName01(SclTools.isEmpty(address.getCountryName()) ? "" : address.getCountryName());
				pos.setName02(SclTools.isEmpty(address.getAdminArea()) ? "" : address.getAdminArea());
				pos.setName03(SclTools.isEmpty(address.getLocality()) ? "" : address.getLocality());
				pos.setName040(SclTools.isEmpty(address.getSubLocality()) ? "" : address.getSubLocality());
				pos.setName05(SclTools.isEmpty(address.getFeatureName()) ? "" : address.getFeatureName());
				pos.setName06("");
				pos.setLa(loc.getLatitude());
				pos.setLo(loc.getLongitude());
				
				// Without both country and admin area the whole Geocoder answer is replaced by the
				// web result, which may be null.
				if (SclTools.isEmpty(pos.getName01()) || SclTools.isEmpty(pos.getName02())) {
					pos = getGongLuoPositionFromGoogle(loc);
				}
				
				return pos;
			} else {
				return getGongLuoPositionFromGoogle(loc);
			}
		}
		// Reached only when execute was given no arguments.
		return null;
	}
	
	@Override
	protected void onPostExecute(GongLuoPosition result) {
		super.onPostExecute(result);
		
		// Runs on the UI thread; the listener receives null when neither source produced a
		// position.
		if (null != mFinishListener) {
			mFinishListener.onFinished(result);
		}
	}

	/**
	 * Fetches and parses the web answer, then stores the queried coordinates on the result,
	 * because the parsed names carry no coordinates.
	 */
	private GongLuoPosition getGongLuoPositionFromGoogle(Location loc) {
		String json = getNameFromGoogleServer(loc.getLatitude(), loc.getLongitude());
		if (Tools.DEBUG) Log.i(DEBUG_TAG, "GongLuoPosition: json : " + json);
		GongLuoPosition pos = getGongLuoPositionFromJson(json);
		if (null != pos) {
			pos.setLa(loc.getLatitude());
			pos.setLo(loc.getLongitude());
		} else {
			pos = null;
		}
		return pos;
	}

	/**
	 * Returns null for an empty string, a root that is not an object, or a missing or empty
	 * results array; otherwise returns a position filled from the first result's
	 * address_components.
	 */
	private GongLuoPosition getGongLuoPositionFromJson(String geocode) {
		GongLuoPosition addr = null;
		if (!SclTools.isEmpty(geocode)) {
			try {
				JSONTokener jParser = new JSONTokener(geocode.trim());
				Object root = jParser.nextValue();
				// A top-level array or scalar gives a null rootObj, so nothing is parsed.
				JSONObject rootObj = root instanceof JSONObject ? (JSONObject) root : null;
				if (null != rootObj) {
					JSONArray jsonArray = rootObj.optJSONArray("results");
					// From here the method returns a non-null position even if no component
					// matches.
					if (null != jsonArray && jsonArray.length() > 0) {
						addr = new GongLuoPosition();
						// The i < 1 bound restricts parsing to the first result only.
						for (int i=0; i < jsonArray.length() && i < 1; ++i) {
							JSONObject obj = jsonArray.optJSONObject(i);
							JSONArray typeArray = obj.optJSONArray("types");
							if (null != typeArray && typeArray.length() > 0) {//区域代码
								// Only the result's first type chooses the branches; they are
								// separate ifs, and a type such as sublocality_level_1 enters only
								// the contains("sublocality") branch.
								String type = typeArray.getString(0);
								if (Tools.DEBUG) Log.i(DEBUG_TAG,"GetNameFromJson type = "+type);
								if (type.equals("street_address")) {
									// 返回所有级别地址
									JSONArray routeArray = obj.optJSONArray("address_components");
									if(null != routeArray && routeArray.length() > 0) {
										for (int j=0; j<routeArray.length(); ++j) {
											JSONObject o = routeArray.optJSONObject(j);
											if (null != o) {
												JSONArray tArray = o.optJSONArray("types");
												if (null != tArray) {
													// Only each component's first type is matched, e.g.
													// ["locality","political"] sets Name03; an empty
													// types array makes getString(0) throw, ending the
													// parse and returning what was filled so far.
													String t = tArray.getString(0);
													if (t.equals("country")) addr.setName01(o.optString("long_name"));
													if (t.equals("administrative_area_level_1")) addr.setName02(o.optString("long_name"));
													if (t.equals("locality")) addr.setName03(o.optString("long_name"));
													if (t.equals("sublocality")) addr.setName040(o.optString("long_name"));
													if (t.equals("sublocality_level_1")) addr.setName041(o.optString("long_name"));
													if (t.equals("sublocality_level_2")) addr.setName042(o.optString("long_name"));
													if (t.equals("sublocality_level_3")) addr.setName043(o.optString("long_name"));
													if (t.equals("sublocality_level_4")) addr.setName044(o.optString("long_name"));
													if (t.equals("sublocality_level_5")) addr.setName045(o.optString("long_name"));
													if (t.equals("sublocality_level_6")) addr.setName046(o.optString("long_name"));
													if (t.equals("route")) addr.setName05(o.optString("long_name"));
													if (t.equals("street_number")) addr.setName06(o.optString("long_name"));
													// street_number and street_address both write
													// Name06, so whichever component comes later in the
													// array wins.
													if (t.equals("street_address")) addr.setName06(o.optString("long_name"));
												}
											}
										}
									}
								}
								// Same mapping as the street_address branch minus Name06, which
								// therefore stays unset for a route result.
								if (type.equals("route")) {
									// 只返回部分级别地址
									JSONArray routeArray = obj.optJSONArray("address_components");
									if(null != routeArray && routeArray.length() > 0) {
										for (int j=0; j<routeArray.length(); ++j) {
											JSONObject o = routeArray.optJSONObject(j);
											if (null != o) {
												JSONArray tArray = o.optJSONArray("types");
												if (null != tArray) {
													String t = tArray.getString(0);
													if (t.equals("country")) addr.setName01(o.optString("long_name"));
													if (t.equals("administrative_area_level_1")) addr.setName02(o.optString("long_name"));
													if (t.equals("locality")) addr.setName03(o.optString("long_name"));
													if (t.equals("sublocality")) addr.setName040(o.optString("long_name"));
													if (t.equals("sublocality_level_1")) addr.setName041(o.optString("long_name"));
													if (t.equals("sublocality_level_2")) addr.setName042(o.optString("long_name"));
													if (t.equals("sublocality_level_3")) addr.setName043(o.optString("long_name"));
													if (t.equals("sublocality_level_4")) addr.setName044(o.optString("long_name"));
													if (t.equals("sublocality_level_5")) addr.setName045(o.optString("long_name"));
													if (t.equals("sublocality_level_6")) addr.setName046(o.optString("long_name"));
													if (t.equals("route")) addr.setName05(o.optString("long_name"));
												}
											}
										}
									}
								}
								// Copies from country down to sublocality level 6; route and
								// street fields stay unset.
								if (type.contains("sublocality")) {
									// 只返回部分级别地址
									JSONArray routeArray = obj.optJSONArray("address_components");
									if(null != routeArray && routeArray.length() > 0) {
										for (int j=0; j<routeArray.length(); ++j) {
											JSONObject o = routeArray.optJSONObject(j);
											if (null != o) {
												JSONArray tArray = o.optJSONArray("types");
												if (null != tArray) {
													String t = tArray.getString(0);
													if (t.equals("country")) addr.setName01(o.optString("long_name"));
													if (t.equals("administrative_area_level_1")) addr.setName02(o.optString("long_name"));
													if (t.equals("locality")) addr.setName03(o.optString("long_name"));
													if (t.equals("sublocality")) addr.setName040(o.optString("long_name"));
													if (t.equals("sublocality_level_1")) addr.setName041(o.optString("long_name"));
													if (t.equals("sublocality_level_2")) addr.setName042(o.optString("long_name"));
													if (t.equals("sublocality_level_3")) addr.setName043(o.optString("long_name"));
													if (t.equals("sublocality_level_4")) addr.setName044(o.optString("long_name"));
													if (t.equals("sublocality_level_5")) addr.setName045(o.optString("long_name"));
													if (t.equals("sublocality_level_6")) addr.setName046(o.optString("long_name"));
												}
											}
										}
									}
								}
								// Copies only country, admin area level 1 and locality.
								if (type.equals("locality")) {
									// 只返回部分级别地址
									JSONArray routeArray = obj.optJSONArray("address_components");
									if(null != routeArray && routeArray.length() > 0) {
										for (int j=0; j<routeArray.length(); ++j) {
											JSONObject o = routeArray.optJSONObject(j);
											if (null != o) {
												JSONArray tArray = o.optJSONArray("types");
												if (null != tArray) {
													String t = tArray.getString(0);
													if (t.equals("country")) addr.setName01(o.optString("long_name"));
													if (t.equals("administrative_area_level_1")) addr.setName02(o.optString("long_name"));
													if (t.equals("locality")) addr.setName03(o.optString("long_name"));
												}
											}
										}
									}
								}
								// Copies only country and admin area level 1.
								if (type.equals("administrative_area_level_1")) {
									// 只返回部分级别地址
									JSONArray routeArray = obj.optJSONArray("address_components");
									if(null != routeArray && routeArray.length() > 0) {
										for (int j=0; j<routeArray.length(); ++j) {
											JSONObject o = routeArray.optJSONObject(j);
											if (null != o) {
												JSONArray tArray = o.optJSONArray("types");
												if (null != tArray) {
													String t = tArray.getString(0);
													if (t.equals("country")) addr.setName01(o.optString("long_name"));
													if (t.equals("administrative_area_level_1")) addr.setName02(o.optString("long_name"));
												}
											}
										}
									}
								}
								// Copies only the country into Name01.
								if (type.equals("country")) {
									// 只返回部分级别地址
									JSONArray routeArray = obj.optJSONArray("address_components");
									if(null != routeArray && routeArray.length() > 0) {
										for (int j=0; j<routeArray.length(); ++j) {
											JSONObject o = routeArray.optJSONObject(j);
											if (null != o) {
												JSONArray tArray = o.optJSONArray("types");
												if (null != tArray) {
													String t = tArray.getString(0);
													if (t.equals("country")) addr.setName01(o.optString("long_name"));
												}
											}
										}
									}
								}
							}
						}
					} else {
						if (Tools.DEBUG) Log.i(DEBUG_TAG,"jsonArray == null");
					}
				} else {
					if (Tools.DEBUG) Log.i(DEBUG_TAG,"rootObj == null");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return addr;
	}

	/**
	 * Performs a blocking HTTP GET and returns the raw response body, or an empty string on any
	 * failure; it must stay off the UI thread, which doInBackground guarantees.
	 */
	private String getNameFromGoogleServer(double latitude, double longitude){
		String tstr=""; 
		HttpParams httpParames = new BasicHttpParams(); 
		// Only the socket read timeout is set; connection setup keeps the client's default.
		final int HTTP_TIMEOUT = 10000;//10秒超时 
		HttpConnectionParams.setSoTimeout(httpParames, HTTP_TIMEOUT); 
		HttpClient httpClient = new DefaultHttpClient(httpParames); 
		
        try { 
            StringBuffer sb_URL = new StringBuffer("http://maps.google.com/maps/api/geocode/json");
            // Coordinates are appended in Double.toString form, e.g. latlng=39.9042,116.4074;
            // replaceAll then strips any spaces before HttpGet parses the URL.
            sb_URL.append("?latlng=").append(latitude).append(",").append(longitude);
            sb_URL.append("&language=").append("zh-CN");
            sb_URL.append("&sensor=true");
            String url = sb_URL.toString().replaceAll(" ",""); 
            if (Tools.DEBUG) Log.i(DEBUG_TAG,"GetNameFromGoogleServer Url = "+url);
            HttpGet httpGet = new HttpGet(url); 

            HttpResponse httpResponse = httpClient.execute(httpGet); 
            // The body is decoded as UTF-8 whatever the status code, so an error page also reaches
            // the parser.
            tstr = EntityUtils.toString(httpResponse.getEntity(),"UTF-8"); 
            if (Tools.DEBUG) Log.i(DEBUG_TAG,"GetNameFromGoogleServer Result = "+tstr);
        } catch (Exception e) { 
            e.printStackTrace(); 
        } finally {
            // Each call creates its own client, so shutting down its connection manager here
            // releases its connections on success and failure alike.
            httpClient.getConnectionManager().shutdown();
        }
        
        return tstr;
	}
	
	/**
	 * Called once on the UI thread with the final position, or null when no source produced one.
	 */
	public static interface FinishListener {
		public void onFinished(GongLuoPosition gongLuoPosition);
	}
}
