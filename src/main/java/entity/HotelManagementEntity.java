/*
 * Holds a hotel merchant's profile and facility values, each bound to a response key by its
 * ValueFrom annotation. It adds no parsing of its own and relies on the inherited BaseEntity
 * parse. Every value is kept as a String, including counts and yes/no style flags. Callers must
 * therefore convert or compare the text themselves. The getters add no default or conversion, so a
 * field that was never set reads as null.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

public class HotelManagementEntity extends BaseEntity {

    @ValueFrom(key = "introduction")
    private String introduction;//介绍
    /**
     * Held as text; a caller needs to parse it before using it as a number.
     */
    @ValueFrom(key = "imgNumber")
    private String imgNumber;//图片数量
    @ValueFrom(key = "merchantLogo")
    private String merchantLogo;//商家logo
    @ValueFrom(key = "merchantName")
    private String merchantName;//商家名称
    @ValueFrom(key = "merchantAddress")
    private String merchantAddress;//商家地址
    @ValueFrom(key = "typeName")
    private String typeName;//商家类型
    @ValueFrom(key = "brandName")
    private String brandName;//品牌名称
    /**
     * Stored exactly as received with no mapping to a label, unlike the breakfast code in
     * RoomSetEntity.
     */
    @ValueFrom(key = "hotelStar")
    private String hotelStar;//星级
    /**
     * The key is "gym" and the getter and setter use the same name; the trailing comment does not
     * describe it.
     */
    @ValueFrom(key = "gym")
    private String gym;//房间禁烟 星级

    /**
     * Held as text like imgNumber, not as a list of facilities.
     */
    @ValueFrom(key = "facilitiesNumber")
    private String facilitiesNumber;//商家设施
    /**
     * A raw string; nothing here turns it into a boolean, so callers compare the value themselves.
     */
    @ValueFrom(key = "isWifi")
    private String isWifi;//wifi是否收费

    @ValueFrom(key = "luggageDeposit")
    private String luggageDeposit;//行李寄存
    @ValueFrom(key = "pickUpService")
    private String pickUpService;//接送服务

    @ValueFrom(key = "swimmingPool")
    private String swimmingPool;//游泳池
    @ValueFrom(key = "carPark")
    private String carPark;//停车场

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getHotelStar() {
        return hotelStar;
    }

    public void setHotelStar(String hotelStar) {
        this.hotelStar = hotelStar;
    }

    public String getIsWifi() {
        return isWifi;
    }

    public void setIsWifi(String isWifi) {
        this.isWifi = isWifi;
    }

    public String getCarPark() {
        return carPark;
    }

    public void setCarPark(String carPark) {
        this.carPark = carPark;
    }

    public String getLuggageDeposit() {
        return luggageDeposit;
    }

    public void setLuggageDeposit(String luggageDeposit) {
        this.luggageDeposit = luggageDeposit;
    }

    public String getSwimmingPool() {
        return swimmingPool;
    }

    public void setSwimmingPool(String swimmingPool) {
        this.swimmingPool = swimmingPool;
    }

    public String getGym() {
        return gym;
    }

    public void setGym(String gym) {
        this.gym = gym;
    }

    public String getPickUpService() {
        return pickUpService;
    }

    public void setPickUpService(String pickUpService) {
        this.pickUpService = pickUpService;
    }

    public String getFacilitiesNumber() {
        return facilitiesNumber;
    }

    public void setFacilitiesNumber(String facilitiesNumber) {
        this.facilitiesNumber = facilitiesNumber;
    }

    /**
     * Returned as received, with no trimming or length limit applied here.
     */
    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getImgNumber() {
        return imgNumber;
    }

    public void setImgNumber(String imgNumber) {
        this.imgNumber = imgNumber;
    }
}
