/*
 * Holds one room type, meaning a layout, with its attributes and image list, and picks a cover
 * image URL while parsing. parse first lets BaseEntity fill the ValueFrom fields from the same
 * JSON, then builds the image list from imgList. isSelected is local UI state. getArray turns a
 * list of these into the names shown in a picker.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomTypeEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//id
    @ValueFrom(key = "apaLayoutName")
    private String name;//名字
    /**
     * Read from the "number" key despite the Java name; the ValueFrom key decides which value
     * lands here.
     */
    @ValueFrom(key = "number")
    private String volume;//楼层数量
    @ValueFrom(key = "isBed")
    private String bedType;//床型
    @ValueFrom(key = "plane")
    private String area;//面积
    @ValueFrom(key = "facilities")
    private String facilities;
    @ValueFrom(key = "scenery")
    private String outlook;
    @ValueFrom(key = "isWifi")
    private String isWifi;
    @ValueFrom(key = "restaurant")
    private String restaurant;
    @ValueFrom(key = "media")
    private String media;
    @ValueFrom(key = "otherService")
    private String otherService;
    @ValueFrom(key = "showerRoom")
    private String showerRoom;
    /**
     * Has no ValueFrom key; parse rebuilds it from imgList on every call.
     */
    private ArrayList<ImageEntity> imgs;
    private boolean isSelected = false;
    private String imgUrl;

    @Override
    public <T extends BaseEntity> T parse(JSONObject json) throws Exception {
        super.parse(json);
        // A new list is assigned before addAllToList fills it, so images from an earlier parse
        // never mix with new ones.
        addAllToList(json.optJSONArray("imgList"), imgs = new ArrayList<>(), ImageEntity.class);
        // With one or more images, imgUrl becomes the first image's URL. With none, imgUrl is left
        // as it was, which on a fresh instance means null.
        if (imgs.size() > 0) {
            imgUrl = imgs.get(0).getUrl();
        }
        return (T) this;
    }

    public String getOtherService() {
        return otherService;
    }

    public void setOtherService(String otherService) {
        this.otherService = otherService;
    }

    public String getShowerRoom() {
        return showerRoom;
    }

    public void setShowerRoom(String showerRoom) {
        this.showerRoom = showerRoom;
    }

    public String getFacilities() {
        return facilities;
    }

    public void setFacilities(String facilities) {
        this.facilities = facilities;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
    }

    public String getOutlook() {
        return outlook;
    }

    public void setOutlook(String outlook) {
        this.outlook = outlook;
    }

    public String getIsWifi() {
        return isWifi;
    }

    public void setIsWifi(String isWifi) {
        this.isWifi = isWifi;
    }

    public ArrayList<ImageEntity> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<ImageEntity> imgs) {
        this.imgs = imgs;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getBedType() {
        return bedType;
    }

    public void setBedType(String bedType) {
        this.bedType = bedType;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Builds one name per room type in list order. Three entries give a three-element array, an
     * empty list gives an empty array, and a null name is copied as null.
     */
    public static String[] getArray(List<RoomTypeEntity> list) {
        int lenth = list.size();
        String strs[] = new String[lenth];
        for (int i = 0; i < lenth; i++) {
            strs[i] = list.get(i).getName();
        }
        return strs;
    }
}
