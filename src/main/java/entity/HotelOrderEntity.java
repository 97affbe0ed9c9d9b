/*
 * A hotel order whose server status string getState turns into a local state from 1 to 7.
 * Checked-out orders are split into two states by the isEvaluate flag. isOnline separates offline
 * payment from every other payType. Room numbers, layouts, packages, guest names and ID numbers
 * arrive as comma-separated strings for consumers to split, and times are millisecond strings.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 酒店订单。多个房间、入住人的字段都是逗号分隔的文本，时间是毫秒字符串。
 */
public class HotelOrderEntity extends BaseEntity {

    @ValueFrom(key = "tradeNo")
    private String tradeNo;//订单号
    @ValueFrom(key = "merchantId")
    private String merchantId;//商家id
    @ValueFrom(key = "status")
    private String status;//服务器状态：-1待确认 0待付款 1待入住 2已入住 3已离店 4已取消
    @ValueFrom(key = "isEvaluate")
    private String isEvaluate;//是否已评价，"1"为已评价
    @ValueFrom(key = "payType")
    private String payType;//0余额 1支付宝 2微信 3线下支付
    @ValueFrom(key = "total")
    private String total;//订单金额
    @ValueFrom(key = "backNowAmount")
    private String backNowAmount;//返现金额
    @ValueFrom(key = "merchantLogo")
    private String merchantLogo;
    @ValueFrom(key = "merchantName")
    private String merchantName;
    @ValueFrom(key = "apaLayoutName")
    private String apaLayoutName;//房型，逗号分隔
    @ValueFrom(key = "packageName")
    private String packageName;//套餐，逗号分隔
    @ValueFrom(key = "expirationTime")
    private String expirationTime;//入住时间（最晚到店）
    @ValueFrom(key = "completeTime")
    private String completeTime;//离店时间
    @ValueFrom(key = "addTime")
    private String addTime;//下单时间
    @ValueFrom(key = "roomNo")
    private String roomNo;//房间号，逗号分隔
    @ValueFrom(key = "passengerName")
    private String passengerName;//入住人，逗号分隔
    @ValueFrom(key = "passengerTelephone")
    private String passengerTelephone;
    @ValueFrom(key = "passengerCardId")
    private String passengerCardId;//身份证号，逗号分隔

    /**
     * 本地状态 1~7（见HotelOrderFragment的STATE_常量），由服务器状态换算；已离店按是否已评价分为5和6。
     */
    public int getState() {
        // Each test calls equals on the constant, so a null status falls through every check
        // without throwing.
        if ("-1".equals(status)) return 1;
        if ("0".equals(status)) return 2;
        if ("1".equals(status)) return 3;
        if ("2".equals(status)) return 4;
        // Only the exact text "1" counts as reviewed. Example: status "3" with isEvaluate "1"
        // gives 5, while isEvaluate null or "0" gives 6.
        if ("3".equals(status)) return "1".equals(isEvaluate) ? 5 : 6;
        if ("4".equals(status)) return 7;
        // Any other status, including null or text with spaces such as " 1", maps to 0, which lies
        // outside the documented range 1 to 7.
        return 0;
    }

    /** 线下支付（payType "3"）之外都是在线支付 */
    public boolean isOnline() {
        // A null or unknown payType also counts as online, because only the exact text "3" returns
        // false.
        return !"3".equals(payType);
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getPayType() {
        return payType;
    }

    public String getTotal() {
        return total;
    }

    public String getBackNowAmount() {
        return backNowAmount;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getApaLayoutName() {
        return apaLayoutName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public String getPassengerTelephone() {
        return passengerTelephone;
    }

    public String getPassengerCardId() {
        return passengerCardId;
    }
}
