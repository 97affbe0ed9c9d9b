/*
 * Holds one location fix, every value set once by the constructor.
 */
package com.baidu.location;

/** Stand-in for the Baidu location SDK (a device service): one location fix. */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String cityCode;
    private final Address address;

    public BDLocation(double latitude, double longitude, String address, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = new Address(address);
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public Address getAddress() {
        return address;
    }
}
