package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 商品促销
 */
public class GoodsPromotionEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//促销id
    @ValueFrom(key = "type")
    private Integer type;//促销类型（0折扣，1特惠）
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
