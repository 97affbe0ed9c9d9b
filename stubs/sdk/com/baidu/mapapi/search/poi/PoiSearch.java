package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu map SDK (a map service): a search that finds nothing. */
public class PoiSearch {
    public static PoiSearch newInstance() { return new PoiSearch(); }
    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {}
    public boolean searchInCity(PoiCitySearchOption option) { return false; }
    public void destroy() {}
}
