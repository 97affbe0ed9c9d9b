package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu map SDK (a map service): a POI search in one city. */
public class PoiCitySearchOption {
    public PoiCitySearchOption city(String city) { return this; }
    public PoiCitySearchOption keyword(String keyword) { return this; }
    public PoiCitySearchOption pageCapacity(int capacity) { return this; }
    public PoiCitySearchOption pageNum(int page) { return this; }
}
