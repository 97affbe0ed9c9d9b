/*
 * A product promotion: id, title, value, time range, goods names, state text and update time as
 * tagged strings, a boxed Integer type, and a local selection flag. getType reads a null type as
 * 0, so a promotion without a type counts as a discount. The state is free text rather than a
 * code, so it can only be shown or compared as a string.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 商品促销
 */
public class GoodsPromotionEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//促销id
    /**
     * Boxed, so it can be null; getType then returns 0. setType stores any int without checking
     * that it is 0 or 1.
     */
    @ValueFrom(key = "type")
    private Integer type;//促销类型（0折扣，1特惠）
    @ValueFrom(key = "name")
    private String name;//促销标题
    /**
     * How to read this value depends on type: the discount number when type is 0, the special
     * amount when it is 1.
     */
    @ValueFrom(key = "value")
    private String value;//折扣数值或特惠金额
    @ValueFrom(key = "startTime")
    private String startTime;//开始时间
    @ValueFrom(key = "endTime")
    private String endTime;//结束时间
    @ValueFrom(key = "goodsNames")
    private String goodsNames;//促销商品
    @ValueFrom(key = "state")
    private String state;//促销状态（未开始、进行中、已结束）
    @ValueFrom(key = "updateTime")
    private String updateTime;//更新时间
    private boolean isSelected = false;

    public String getId() {
        return id;
    }

    public int getType() {
        return type == null ? 0 : type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGoodsNames() {
        return goodsNames;
    }

    public String getState() {
        return state;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
