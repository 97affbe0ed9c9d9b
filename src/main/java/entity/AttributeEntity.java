/*
 * One attribute value of a product specification, with three tagged strings plus two local UI
 * flags: clicked starts false and enable starts true. Only their setters change the flags.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 商品规格的一个属性值。equals/hashCode 保持按对象判断，链表以它为键。
 */
public class AttributeEntity extends BaseEntity {

    @ValueFrom(key = "attrId")
    private String attrId;//属性值id
    @ValueFrom(key = "typeName")
    private String typeName;//属性类别，如颜色
    @ValueFrom(key = "name")
    private String name;//属性值，如红色
    /**
     * Neither flag carries a ValueFrom key, unlike the three fields above, so each new object
     * starts with these defaults.
     */
    private boolean clicked = false;
    private boolean enable = true;

    public String getAttrId() {
        return attrId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getName() {
        return name;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
