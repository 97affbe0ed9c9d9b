/*
 * Holds one goods item's detail from a server response and fills itself from that response in
 * parse. The annotated scalar fields are read from the nested goodsData object through
 * super.parse. Image URLs, the activity list, one comment and the merchant are read by hand from
 * other keys and handed to their own entity types. parse must run before imgUrls, activities,
 * comment or merchant hold anything. After it, activities is a list that may be empty, and comment
 * and merchant may be null.
 */
package entity;

import android.text.TextUtils;

import anotation.ValueFrom;

import base.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetailEntity extends BaseEntity {

    @ValueFrom(key = "goodsId")
    private String goodsId;//商品唯一id
    @ValueFrom(key = "typeId")
    private String typeId;//商品所属分类
    @ValueFrom(key = "goodsCode")
    private String goodsCode;
    @ValueFrom(key = "isCollection")
    private String isCollection;//是否收藏
    @ValueFrom(key = "goodsName")
    private String goodsName;//商品名称（服务或优惠券名称）
    @ValueFrom(key = "isAppointment")
    private String isAppointment;//是否预约(1是0否)
    @ValueFrom(key = "isVerificationCode")
    private String isVerificationCode;//是否使用验证码(1是0否)
    @ValueFrom(key = "goodsShopsMoney")
    private String goodsShopsMoney;//商店价格
    @ValueFrom(key = "goodsStoreMoney")
    private String goodsStoreMoney;//面值价
    @ValueFrom(key = "postage")
    private String postage;//邮费（只有实物有）
    @ValueFrom(key = "paymentMethod")
    private String paymentMethod;//支付方式（0元，1积分，2元与积分）
    @ValueFrom(key = "goodsSalesVolume")
    private String goodsSalesVolume;//销量
    @ValueFrom(key = "goodsCommentNum")
    private String goodsCommentNum;//评论数量
    @ValueFrom(key = "stockNum")
    private String stockNum;//库存（只有实物有）
    @ValueFrom(key = "theShelvesTime")
    private String theShelvesTime;//上架时间
    @ValueFrom(key = "lastTime")
    private String lastTime;//最晚兑换时间
    @ValueFrom(key = "allowBeginTime")
    private String allowBeginTime;//可使用开始时间
    @ValueFrom(key = "allowEndTime")
    private String allowEndTime;//可使用结束时间
    @ValueFrom(key = "city")
    private String city;//所属城市
    /**
     * Has no ValueFrom key; parse fills it from goodsData.imgData, one entry per array element,
     * and it stays null until then.
     */
    private String[] imgUrls;//图片
    @ValueFrom(key = "score")
    private String score;
    @ValueFrom(key = "goodsDetailsUrl")
    private String goodsDetailsUrl;//商品详情链接
    /**
     * parse replaces this with a new list every time, so after any parse it is never null, only
     * possibly empty.
     */
    private ArrayList<ActivityEntity> activities;//活动
    private CommentEntity comment;//评价
    private MerchantEntity merchant;//商家

    /**
     * The top-level obj is expected to hold goodsData, activityData, evaluationData and
     * merchantData side by side; only goodsData reaches super.parse, so the ValueFrom keys above
     * are looked up inside it, not at the top level.
     */
    @Override
    public  <T extends BaseEntity> T parse(JSONObject obj) throws Exception {

        // goodsData is required: goods is dereferenced below without a null check.
        JSONObject goods = obj.optJSONObject("goodsData");
        super.parse(goods);//解析goods

        // imgData must also be present, since length() is called on it directly; for
        // ["a.jpg","b.jpg"] len is 2 and imgUrls becomes a two-element array in the same order.
        JSONArray arrs = goods.optJSONArray("imgData");
        int len = arrs.length();
        imgUrls = new String[len];
        for (int i = 0; i < len; i++) {
            imgUrls[i] = arrs.optString(i);
        }

        JSONArray array = obj.optJSONArray("activityData");
        // A missing key and an empty array both end in an empty list, so callers can iterate
        // activities without a null check.
        if (array != null && array.length() > 0) {
            activities = new ArrayList<>();
            // Looks activityData up a second time rather than passing the already-checked array;
            // both lookups return the same array.
            addAllToList(obj.optJSONArray("activityData"), activities, ActivityEntity.class);
        } else {
            activities = new ArrayList<>();
        }

        // comment and merchant are set back to null when their objects are absent or have no id,
        // so a reused entity keeps nothing from an earlier parse.
        JSONObject com = obj.optJSONObject("evaluationData");
        // optString returns "" for a missing key, so isEmpty rejects both an absent and an empty
        // evaluationId and leaves comment null.
        if (com != null && !TextUtils.isEmpty(com.optString("evaluationId"))) {
            comment = new CommentEntity().parse(com);
        } else {
            comment = null;
        }

        JSONObject mer = obj.optJSONObject("merchantData");
        // merchantData is kept only when merchantId is non-empty, by the same optString and
        // isEmpty test used for the comment.
        if (mer != null && !TextUtils.isEmpty(mer.optString("merchantId"))) {
            merchant = new MerchantEntity().parse(mer);
        } else {
            merchant = null;
        }

        // Returns this instance cast to the caller's type, so the call can be chained, as in new
        // CommentEntity().parse(com).
        return (T) this;
    }

    /**
     * Only the exact string "1" counts as collected; null, "", "0" or any other value gives false.
     */
    public boolean isCollected() {
        return TextUtils.isEmpty(isCollection) ? false : "1".equals(isCollection);
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getIsAppointment() {
        return isAppointment;
    }

    public void setIsAppointment(String isAppointment) {
        this.isAppointment = isAppointment;
    }

    public String getIsVerificationCode() {
        return isVerificationCode;
    }

    public void setIsVerificationCode(String isVerificationCode) {
        this.isVerificationCode = isVerificationCode;
    }

    public String getGoodsShopsMoney() {
        return goodsShopsMoney;
    }

    public void setGoodsShopsMoney(String goodsShopsMoney) {
        this.goodsShopsMoney = goodsShopsMoney;
    }

    public String getGoodsStoreMoney() {
        return goodsStoreMoney;
    }

    public void setGoodsStoreMoney(String goodsStoreMoney) {
        this.goodsStoreMoney = goodsStoreMoney;
    }

    public String getPostage() {
        return postage;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getGoodsSalesVolume() {
        return goodsSalesVolume;
    }

    public void setGoodsSalesVolume(String goodsSalesVolume) {
        this.goodsSalesVolume = goodsSalesVolume;
    }

    public String getGoodsCommentNum() {
        return goodsCommentNum;
    }

    public void setGoodsCommentNum(String goodsCommentNum) {
        this.goodsCommentNum = goodsCommentNum;
    }

    public String getStockNum() {
        return stockNum;
    }

    public void setStockNum(String stockNum) {
        this.stockNum = stockNum;
    }

    public String getTheShelvesTime() {
        return theShelvesTime;
    }

    public void setTheShelvesTime(String theShelvesTime) {
        this.theShelvesTime = theShelvesTime;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getAllowBeginTime() {
        return allowBeginTime;
    }

    public void setAllowBeginTime(String allowBeginTime) {
        this.allowBeginTime = allowBeginTime;
    }

    public String getAllowEndTime() {
        return allowEndTime;
    }

    public void setAllowEndTime(String allowEndTime) {
        this.allowEndTime = allowEndTime;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Falls back to "5.0" when score is null or empty, so a goods item with no score shows full
     * marks instead of a blank.
     */
    public String getScore() {
        return TextUtils.isEmpty(score) ? "5.0" : score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getGoodsDetailsUrl() {
        return goodsDetailsUrl;
    }

    public void setGoodsDetailsUrl(String goodsDetailsUrl) {
        this.goodsDetailsUrl = goodsDetailsUrl;
    }

    /**
     * Null before the first parse; after it, an empty list when activityData had no entries.
     */
    public ArrayList<ActivityEntity> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<ActivityEntity> activities) {
        this.activities = activities;
    }

    /**
     * Null when evaluationData was missing or had no evaluationId.
     */
    public CommentEntity getComment() {
        return comment;
    }

    public void setComment(CommentEntity comment) {
        this.comment = comment;
    }

    /**
     * Null when merchantData was missing or had no merchantId.
     */
    public MerchantEntity getMerchant() {
        return merchant;
    }

    public void setMerchant(MerchantEntity merchant) {
        this.merchant = merchant;
    }

    public String[] getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String[] imgUrls) {
        this.imgUrls = imgUrls;
    }
}
