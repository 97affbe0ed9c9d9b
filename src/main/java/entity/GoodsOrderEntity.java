/*
 * A product order whose order number, goods details, times, receiver, payment and fees are strings
 * tagged with ValueFrom keys. State is the only non-string field. It is a boxed Integer, so it can
 * be null, and getState reads null as 0 (待付款). Money amounts and quantity stay text, so totals
 * must be parsed before any arithmetic.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 商品订单
 */
public class GoodsOrderEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//订单id
    /**
     * Boxed, so it can hold null. getState turns null into 0 instead of failing on unboxing.
     */
    @ValueFrom(key = "state")
    private Integer state;//0待付款 1待发货 2待收货 3待评价 4已完成 5已取消
    @ValueFrom(key = "orderNo")
    private String orderNo;//订单号
    @ValueFrom(key = "goodsName")
    private String goodsName;//商品名
    @ValueFrom(key = "goodsAttr")
    private String goodsAttr;//商品属性
    @ValueFrom(key = "goodsPrice")
    private String goodsPrice;//商品单价
    @ValueFrom(key = "goodsNumber")
    private String goodsNumber;//购买数量
    @ValueFrom(key = "goodsImg")
    private String goodsImg;//商品图片
    @ValueFrom(key = "createTime")
    private String createTime;//下单时间
    @ValueFrom(key = "payTime")
    private String payTime;//付款时间
    @ValueFrom(key = "receiverName")
    private String receiverName;//收货人
    @ValueFrom(key = "receiverPhone")
    private String receiverPhone;//收货人电话
    @ValueFrom(key = "receiverAddress")
    private String receiverAddress;//收货地址
    @ValueFrom(key = "message")
    private String message;//买家留言
    @ValueFrom(key = "paymentMethod")
    private String paymentMethod;//支付方式
    @ValueFrom(key = "invoice")
    private String invoice;//发票信息
    /**
     * deliveryFee and realFee are separate strings, and nothing here computes one from the other
     * or from price times number.
     */
    @ValueFrom(key = "deliveryFee")
    private String deliveryFee;//运费
    @ValueFrom(key = "realFee")
    private String realFee;//实付款

    public String getId() {
        return id;
    }

    /**
     * Unboxing a null Integer would throw NullPointerException, hence the check. An order with no
     * state reads as 0, the same as pending payment.
     */
    public int getState() {
        return state == null ? 0 : state;
    }

    /**
     * Autoboxes the int, so after this call getState returns exactly the value passed. There is no
     * range check against the documented codes 0 to 5.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsAttr() {
        return goodsAttr;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getMessage() {
        return message;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public String getRealFee() {
        return realFee;
    }
}
