package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 可选的促销商品
 */
public class GoodsEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//商品id
    private boolean isSelected = false;

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
