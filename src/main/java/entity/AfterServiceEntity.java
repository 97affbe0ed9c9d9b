/*
 * Holds one after-sale request for a goods order: a status code, goods and order details, amounts
 * kept as strings, and proof image URLs. The @ValueFrom-tagged fields are filled by the inherited
 * parsing. State codes are grouped as refund (0 to 2), return (3 to 7) and exchange (8 to 14).
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

public class AfterServiceEntity extends BaseEntity {

	/**
	 * Refund states run from 0 to 2, and the return and exchange groups continue the numbering
	 * without gaps, so each code from 0 to 14 maps to exactly one constant.
	 */
	public static final int REFUND_WAIT_FOR_HANDLING = 0;
	public static final int REFUND_HANDLING = 1;
	public static final int REFUND_REFUSED = 2;
	
	public static final int RETURN_WAIT_FOR_HANDLING = 3;
	public static final int RETURN_WAIT_FOR_BUYER_DELIVERY = 4;
	public static final int RETURN_WAIT_FOR_SELLER_RECEIPTION = 5;

	public static final int RETURN_HANDLING = 6;
	public static final int RETURN_REFUSED = 7;
	
	public static final int EXCHANGE_WAIT_FOR_HANDLING = 8;
	public static final int EXCHANGE_WAIT_FOR_BUYER_DELIVERY = 9;
	public static final int EXCHANGE_WAIT_FOR_SELLER_RECEIPTION = 10;
	public static final int EXCHANGE_WAIT_FOR_SELLER_DELIVERY = 11;
	public static final int EXCHANGE_WAIT_FOR_BUYER_RECEIPTION = 12;
	
	public static final int EXCHANGE_HANDLING = 13;
	public static final int EXCHANGE_REFUSED = 14;
	
	@ValueFrom(key = "state")
	private Integer state;
	@ValueFrom(key = "id")
	private String id;//售后申请id
	@ValueFrom(key = "goodsName")
	private String goodsName;//商品名
	@ValueFrom(key = "goodsAttr")
	private String goodsAttr;//商品属性
	@ValueFrom(key = "goodsPrice")
	private String goodsPrice;//商品单价
	@ValueFrom(key = "goodsNumber")
	private String goodsNumber;//购买数量
	@ValueFrom(key = "deliveryPrice")
	private String deliveryPrice;//运费
	@ValueFrom(key = "goodsImg")
	private String goodsImg;//商品图片
	@ValueFrom(key = "shopName")
	private String shopName;//店铺名
	@ValueFrom(key = "orderNo")
	private String orderNo;//订单号
	@ValueFrom(key = "applyTime")
	private String applyTime;//申请时间
	@ValueFrom(key = "reason")
	private String reason;//申请原因
	@ValueFrom(key = "refundAmount")
	private String refundAmount;//退款金额
	@ValueFrom(key = "realPayment")
	private String realPayment;//实付款
	@ValueFrom(key = "description")
	private String description;//问题描述
	@ValueFrom(key = "proofImgs")
	private String proofImgs;//凭证图片，逗号分隔

	/**
	 * A missing state reads as 0, which equals REFUND_WAIT_FOR_HANDLING, so an entry without a
	 * state is treated as a refund awaiting handling.
	 */
	public int getState() {
		return state == null ? 0 : state;
	}

	public void setState(int state) {
		this.state = state;
	}
	

	public String getId() {
		return id;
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

	public String getDeliveryPrice() {
		return deliveryPrice;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public String getShopName() {
		return shopName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public String getReason() {
		return reason;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public String getRealPayment() {
		return realPayment;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Splits the stored comma list on every call, with no trimming. 'a.jpg,b.jpg' gives two
	 * entries, while 'a.jpg, b.jpg' keeps a leading space in the second. A trailing comma adds
	 * nothing because split drops trailing empty strings, and null or empty input gives a
	 * zero-length array rather than null.
	 */
	public String[] getProofImgs() {
		return proofImgs == null || proofImgs.isEmpty() ? new String[0] : proofImgs.split(",");
	}
}
