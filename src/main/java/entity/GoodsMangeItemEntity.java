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
    private boolean isSelected = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
