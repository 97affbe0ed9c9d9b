/*
 * A mutable holder for a located position: city code, a readable address and coordinates, set only
 * through setters. It carries no ValueFrom keys. Latitude and longitude default to 0.0, so an
 * unset position cannot be told apart from the point 0, 0 by its values alone.
 */
package entity;

/**
 * 定位得到的位置
 */
public class LocationEntity {

    private String cityCode;
    private String locationDetail;
    private double latitude;
    private double longitude;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
