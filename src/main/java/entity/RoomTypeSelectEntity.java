/*
 * Holds one selectable room layout, with its id, name, floor count, area, bed type, image and a
 * default-selection flag, all read through ValueFrom. Selection is kept in the idOptional string,
 * so the server's default choice and later UI changes share one value.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

public class RoomTypeSelectEntity extends BaseEntity {

    @ValueFrom(key = "apaLayoutId")
    private String apaLayoutId;//id
    @ValueFrom(key = "apaLayoutName")
    private String apaLayoutName;//名字
    @ValueFrom(key = "number")
    private String number;//楼层数量
    @ValueFrom(key = "plane")
    private String plane;//面积
    @ValueFrom(key = "isBed")
    private String isBed;//床型
    /**
     * "1" means selected; it is the only value isSelected() reads.
     */
    @ValueFrom(key = "idOptional")
    private String idOptional;//默认选择
    @ValueFrom(key = "imgUrl")
    private String imgUrl;
    /**
     * Written by setIsSelected but never read here; isSelected() looks at idOptional instead.
     */
    private boolean isSelected = false;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * A fresh response marked idOptional "1" reports selected; null, "0" or any other value
     * reports not selected.
     */
    public boolean isSelected() {
        return "1".equals(idOptional);
    }

    /**
     * Writes both the flag and idOptional, so later calls to isSelected() and getIdOptional()
     * agree with the new choice.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        idOptional = isSelected ? "1" : "0" ;
    }

    public String getApaLayoutId() {
        return apaLayoutId;
    }

    public void setApaLayoutId(String apaLayoutId) {
        this.apaLayoutId = apaLayoutId;
    }

    public String getApaLayoutName() {
        return apaLayoutName;
    }

    public void setApaLayoutName(String apaLayoutName) {
        this.apaLayoutName = apaLayoutName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPlane() {
        return plane;
    }

    public void setPlane(String plane) {
        this.plane = plane;
    }

    public String getIsBed() {
        return isBed;
    }

    public void setIsBed(String isBed) {
        this.isBed = isBed;
    }

    public String getIdOptional() {
        return idOptional;
    }

    /**
     * Also changes what isSelected() returns, because selection is derived from this string.
     */
    public void setIdOptional(String idOptional) {
        this.idOptional = idOptional;
    }
}
