package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu map SDK (a map service): receives POI search results. */
public interface OnGetPoiSearchResultListener {
}
