/*
 * A product that can be chosen for a promotion: seven strings tagged with ValueFrom keys, plus a
 * local selection flag. Price, stock and score are kept as text, so any comparison or sum must
 * parse them first.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 可选的促销商品
 */
public class GoodsEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//商品id
    @ValueFrom(key = "name")
    private String name;//名称
    @ValueFrom(key = "price")
    private String price;//价格
    @ValueFrom(key = "stock")
    private String stock;//库存
    @ValueFrom(key = "score")
    private String score;//评分
    @ValueFrom(key = "time")
    private String time;//发布的时间
    @ValueFrom(key = "imgUrl")
    private String imgUrl;//图片
    /**
     * Has no key, so it is never set from the tagged data. It starts false and only setIsSelected
     * changes it.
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

    public String getStock() {
        return stock;
    }

    public String getScore() {
        return score;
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
