/*
 * Holds one room package offered for a layout, with its prices, cash back and a breakfast code
 * read through ValueFrom. It also carries two local flags that no response key sets.
 * getIsBreakfast returns a display label instead of the stored code.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

public class RoomSetEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//id
    @ValueFrom(key = "isBreakfast")
    private String isBreakfast;//是否含早 （0不含1单早2双早）
    @ValueFrom(key = "guidePrice")
    private String guidePrice;//原价
    /**
     * The Java name differs from the response key, so ValueFrom decides the mapping, not the field
     * name; the same holds for name, price, relateType and cashBack.
     */
    @ValueFrom(key = "apartmentLayoutId")
    private String layoutId;
    @ValueFrom(key = "packageName")
    private String name;//名字
    @ValueFrom(key = "actualPrice")
    private String price;//价格
    @ValueFrom(key = "apaLayoutName")
    private String relateType;//关联房型
    @ValueFrom(key = "returnMoney")
    private String cashBack;//返现
    /**
     * Selection state for the UI only; it has no ValueFrom key and starts false for every new
     * instance.
     */
    private boolean isSelected = false;
    /**
     * Kept apart from isBreakfast; nothing here derives one from the other, so a caller must set
     * it through setHasBreakfast.
     */
    private boolean hasBreakfast = false;

    /**
     * Maps the code to a label: "0" gives 不含早, "1" gives 含早, "2" gives 含双早, and null or any other
     * value gives "". The raw code cannot be read back through this getter.
     */
    public String getIsBreakfast() {
        return "0".equals(isBreakfast) ? "不含早" : ("1".equals(isBreakfast) ? "含早" : ("2".equals(isBreakfast) ? "含双早": ""));
    }

    public void setIsBreakfast(String isBreakfast) {
        this.isBreakfast = isBreakfast;
    }

    public String getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(String guidePrice) {
        this.guidePrice = guidePrice;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasBreakfast() {
        return hasBreakfast;
    }

    public void setHasBreakfast(boolean hasBreakfast) {
        this.hasBreakfast = hasBreakfast;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRelateType() {
        return relateType;
    }

    public void setRelateType(String relateType) {
        this.relateType = relateType;
    }

    public String getCashBack() {
        return cashBack;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }
}
