/*
 * One row of the product management list: seven strings tagged with ValueFrom keys, plus an
 * untagged selection flag. Price, volume and sold count stay strings, so any arithmetic on them
 * needs parsing first.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 商品管理列表的一行
 */
public class GoodsMangeItemEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//商品id
    @ValueFrom(key = "name")
    private String name;//标题
    @ValueFrom(key = "price")
    private String price;//价格
    @ValueFrom(key = "volume")
    private String volume;//容量
    @ValueFrom(key = "sold")
    private String sold;//售卖数
    @ValueFrom(key = "time")
    private String time;//发布的时间
    @ValueFrom(key = "imgUrl")
    private String imgUrl;//图片
    /**
     * Starts false and lives only in this object. It carries no key, and setIsSelected is its only
     * writer.
     */
    private boolean isSelected = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getVolume() {
        return volume;
    }

    public String getSold() {
        return sold;
    }

    public String getTime() {
        return time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
