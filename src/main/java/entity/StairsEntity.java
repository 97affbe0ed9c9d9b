/*
 * One floor: id, floor number, alias and floor-plan image URL, all tagged strings, plus a local
 * selection flag that starts false.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 楼层
 */
public class StairsEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;
    /**
     * Kept as text, so sorting by this field as strings puts "10" before "2". Parse it first when
     * numeric order matters.
     */
    @ValueFrom(key = "stairs")
    private String stairs;//楼层数
    @ValueFrom(key = "name")
    private String name;//楼层别名
    @ValueFrom(key = "imgUrl")
    private String imgUrl;//楼层平面图
    private boolean isSelected = false;

    public String getId() {
        return id;
    }

    public String getStairs() {
        return stairs;
    }

    public String getName() {
        return name;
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
