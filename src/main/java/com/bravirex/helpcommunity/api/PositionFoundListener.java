/*
 * Handles a location fix from the location client and turns it into the user's city, position and
 * nearby communities in GlobalValue. Each fix stops the client and records the address and
 * coordinates. It then requests the city list from the app server and, on a separate thread, runs
 * an HTTP place search around the point. When the city list comes back, the located city name is
 * matched against it. If no position is selected yet, the user's positions are fetched. An empty
 * result posts a default position built from the fix, and a successful update (res 0) fetches the
 * positions again.
 */
package com.bravirex.helpcommunity.api;

import android.text.TextUtils;

import com.bravirex.helpcommunity.user.model.CityModel;
import com.bravirex.helpcommunity.user.model.CommunityModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.LocationAddrModel;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PositionFoundListener implements BDLocationListener,
		ApiClent.ClientCallback {
	/**
	 * Set by the owner; stopped on every fix, so each start yields one fix.
	 */
	private LocationClient mlc;
	/**
	 * Address from the latest fix, read by the city matching and the default position.
	 */
	private LocationAddrModel laddr = new LocationAddrModel();
	/**
	 * Reused across fixes; holds the latest coordinates and address text, posted as the default
	 * position when the user has none.
	 */
	private PositionModel defaultPosition = new PositionModel();
	private GlobalValue gc;

	public PositionFoundListener() {
		gc = GlobalValue.getInstance();
	}

	public void setLocationClient(LocationClient lc) {
		mlc = lc;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (this.mlc != null)
			this.mlc.stop();
		if (location != null) {
			laddr = new LocationAddrModel();
			laddr.city = location.getCity();
			laddr.province = location.getProvince();
			laddr.street = location.getStreet();
			laddr.street_number = location.getStreetNumber();
			laddr.district = location.getDistrict();

			defaultPosition.lat = location.getLatitude();
			defaultPosition.lng = location.getLongitude();
			defaultPosition.text = location.getAddrStr();
			// The city list response is handled in onSuccess.
			JSONObject jo = PostParams.getAllCityPosts();
			ApiClent.getAllCity(jo, this);
			// The place search blocks on HTTP, so it runs on its own thread; exceptions are only
			// printed.
			new Thread() {
				public void run() {
					try {
						searchDistrictInRegion(defaultPosition.lat,
								defaultPosition.lng, 10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

	}

	/**
	 * Base URL can be overridden with the "helpcommunity.place.url" system property. On HTTP 200
	 * with status 0, gc.communities is replaced by the results, with lat and lng parsed from each
	 * result's "location" object. Any other outcome leaves the previous list as it was.
	 */
	public void searchDistrictInRegion(double lat, double lon, int radius) throws Exception {
				String urlStr = String.format(System.getProperty("helpcommunity.place.url", "http://api.map.baidu.com") + "/place/v2/search?query=%s&location=%f,%f&radius=%d&output=json" +
						"&ak=YOUR_BAIDU_AK&scope=2&page_size=20"
						, "%E4%BD%8F%E5%AE%85%E5%8C%BA", lat, lon, 10000);
				HttpGet httpGet = new HttpGet(urlStr);
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jo = new JSONObject(result);
					if (jo.getInt("status") == 0) {
						gc.communities.clear();
						JSONArray ja = new JSONArray(jo.getString("results"));
						for (int i = 0; i < ja.length(); i++) {
							JSONObject joo = new JSONObject(ja.getString(i));
							JSONObject loc = new JSONObject(joo.getString("location"));
							// Each result is read twice: the whole object into CommunityModel, and
							// its nested location for the float coordinates.
							CommunityModel cm = GsonObject.fromJsonStr(ja.getString(i), CommunityModel.class);
							cm.lat = Float.valueOf(loc.getString("lat"));
							cm.lng = Float.valueOf(loc.getString("lng"));
							gc.communities.add(cm);
						}
					}
				}
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	/**
	 * Marks the position as ready to insert and in use, takes the city from gc.cityId, gives it an
	 * empty community, and sends it as a one-element array; the reply is handled under
	 * METHOD_UPDATE_USER_POSITIONS.
	 */
	private void appendUserDefautPosition(PositionModel p, LocationAddrModel laddr, int cityId) {		
		p.id = ApiConfig.ID_READY_INSERT;
		p.cityId = gc.cityId;
		p.community = new CommunityModel();
		p.laddr = laddr;
		p.isUse = 1;
		
		List<PositionModel> ups = new ArrayList<PositionModel>();
		ups.add(p);
		JSONObject dict = PostParams.updateUserPositionsPosts(gc.userId, GsonObject.arrayToJSONStr(ups));
		ApiClent.updateUserPositions(dict, this);
	}

	/**
	 * The first city whose name contains the located name, or is contained by it, wins; e.g. a
	 * located "Shanghai City" matches a listed "Shanghai". A null address or empty city returns
	 * false and leaves gc unchanged.
	 */
	private boolean getCurrentCity(List<CityModel> cities) {
		if (laddr != null && !TextUtils.isEmpty(laddr.city)) {
			for (int i = 0; i < cities.size(); i++) {
				CityModel c = cities.get(i);
				if (c.name.contains(laddr.city) || laddr.city.contains(c.name)) {
					gc.myCity.name = c.name;
					gc.myCity.id = c.id;
					gc.cityId = c.id;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_GET_ALL_CITY)) {
			List<CityModel> cities = new ArrayList<CityModel>();
			for (int i = 0; i < data.length(); i++) {
				try {
					CityModel sc = GsonObject.fromJsonStr(data.getString(i),
							CityModel.class);
					cities.add(sc);
				} catch (Exception e) {
				}
			}
			// Positions are fetched only when a city matched and no position has been chosen yet.
			if (getCurrentCity(cities) && gc.positionId == 0) {
				JSONObject jo = PostParams.getUserPositionsPosts(gc.userId);
				ApiClent.getUserPositions(jo, this);
			}
		} else if (method.equals(ApiConfig.METHOD_GET_USER_POSITIONS)) {
			// No saved positions means a default one is created; otherwise the list is rebuilt,
			// and positionId ends up as the last entry with isUse 1.
			if(data.length() == 0) {
				appendUserDefautPosition(defaultPosition, laddr, gc.cityId);
			} else {
				gc.userPositions.clear();
				for (int i = 0; i < data.length(); i++){
					try {
						PositionModel p = GsonObject.fromJsonStr(data.getString(i), PositionModel.class);
						gc.userPositions.add(p);
						if(p.isUse == 1)
							gc.positionId = p.id;
					} catch (Exception e) {
					}
				}
			}
		} else if (method.equals(ApiConfig.METHOD_UPDATE_USER_POSITIONS)) {
			// Only the first element is read; on a parse failure the method returns without
			// fetching again.
			UpdateResModel res = new UpdateResModel();
			try {
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// res 0 triggers a new fetch of the positions, so the inserted one is loaded with its
			// server id.
			if(res.res == 0) {
				JSONObject jo = PostParams.getUserPositionsPosts(gc.userId);
				ApiClent.getUserPositions(jo, this);
			}
		} else if (method.equals(ApiConfig.METHOD_GET_ALL_CITY)) {
			List<CityModel> cities = new ArrayList<CityModel>();
			for (int i = 0; i < data.length(); i++) {
				try {
					CityModel sc = GsonObject.fromJsonStr(data.getString(i),
							CityModel.class);
					cities.add(sc);
				} catch (Exception e) {
				}
			}
			if (getCurrentCity(cities)) {
				JSONObject dict = PostParams.getCityAllDistrictPosts(gc.cityId);
				ApiClent.getCityAllDistrict(dict, this);
				ApiClent.getCityAllCommunity(PostParams.getCityAllCommunityPosts(gc.cityId), this);
			}
		}
	}

	@Override
	public void onFailure(String method, String result) {

	}

	@Override
	public void onError(String method, Exception error) {

	}
}
