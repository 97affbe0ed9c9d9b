/*
 * Holds one Baidu LocationClient and one PoiSearch in static fields, so the whole app shares a
 * single location client and a single POI search. build must run first: until it fills
 * locationClient, registering listeners and start silently do nothing. Each build replaces the
 * shared client and its options. The PoiSearch is created by iniPoiSearch or lazily by
 * searchInCity, and destoryPoi releases it and clears the field. addPOIListener attaches a
 * listener only while a PoiSearch exists.
 */
package location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;

public class BaiduLocation {
	private static LocationClient locationClient;
	private static LocationClientOption locationOptions;

	// poi检索
	private static PoiSearch poiSearch;
	// poi检索参数
	private static PoiCitySearchOption POIOptions;

	/**
	 * Private, and used only for its side effect on the static fields. It configures a single
	 * high-accuracy fix (scan span 0) in wgs84 with address information and GPS enabled.
	 */
	private BaiduLocation(Context context) {
		locationClient = new LocationClient(context);
		locationOptions = new LocationClientOption();
		// 定位模式
		// 高精度模式
		locationOptions.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 返回的定位结果坐标系为wgs84
		locationOptions.setCoorType("wgs84");
		// 设置发起定位请求的间隔时间，单位为ms，设置为0则只定位一次
		locationOptions.setScanSpan(0);
		// 设置返回定位结果是否包含地址信息
		locationOptions.setIsNeedAddress(true);
		// 设置是否使用GPS
		locationOptions.setOpenGps(true);
		// 设置GPS有效时是否输出GPS结果
		locationOptions.setLocationNotify(true);
		// 设置是否需要位置描述
		locationOptions.setIsNeedLocationDescribe(false);
		// 设置是否需要位置的POI列表
		locationOptions.setIsNeedLocationPoiList(false);
		// 设置stop时是否不杀死定位服务进程
		locationOptions.setIgnoreKillProcess(false);
		// 设置是否忽略缓存异常
		locationOptions.SetIgnoreCacheException(false);
		// 设置是否允许模拟GPS结果
		locationOptions.setEnableSimulateGps(false);
		locationClient.setLocOption(locationOptions);
	}

	/**
	 * The new instance is thrown away; constructing it is what fills the static client and
	 * options.
	 */
	public static void build(Context context) {
		new BaiduLocation(context);
	}

	public static void addLocationListener(BDLocationListener listener) {
		if (locationClient != null) {
			locationClient.registerLocationListener(listener);
		}
	}

	public static void unregisterLocationListener(BDLocationListener listener) {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(listener);
		}
	}

	public static LocationClientOption getLocationOptions() {
		return locationOptions;
	}

	/**
	 * Stopping before starting restarts the client even if it is already running, so with a scan
	 * span of 0 each call requests one new fix.
	 */
	public static void start() {
		if (locationClient != null) {
			locationClient.stop();
			locationClient.start();
		}
	}

	public static void iniPoiSearch() {
		poiSearch = PoiSearch.newInstance();
	}

	/**
	 * One option object is reused, and each call overwrites its city and keyword. Every search
	 * asks for page 1 with 15 results per page, and results go to whatever listener addPOIListener
	 * set.
	 */
	public static void searchInCity(String cityname, String keyname) {
		if (poiSearch == null) {
			poiSearch = PoiSearch.newInstance();
		}
		if (POIOptions == null) {
			POIOptions = new PoiCitySearchOption();
		}
		POIOptions.city(cityname);
		POIOptions.keyword(keyname);
		POIOptions.pageCapacity(15);
		POIOptions.pageNum(1);
		poiSearch.searchInCity(POIOptions);
	}

	/**
	 * Does nothing while poiSearch is null. After destoryPoi or before any search setup, the
	 * listener has to be added again once a new PoiSearch exists.
	 */
	public static void addPOIListener(OnGetPoiSearchResultListener listener) {
		if (poiSearch != null) {
			poiSearch.setOnGetPoiSearchResultListener(listener);
		}
	}

	public static void destoryPoi() {
		if (poiSearch != null) {
			poiSearch.destroy();
			poiSearch = null;
		}
	}

	/**
	 * Delegates to the client's static coordinate conversion with the "bd09ll2gcj" conversion
	 * type.
	 */
	public static BDLocation from_BD09LL_To_GCJ02(BDLocation bdLocation) {
		return LocationClient.getBDLocationInCoorType(bdLocation, "bd09ll2gcj");
	}

}
