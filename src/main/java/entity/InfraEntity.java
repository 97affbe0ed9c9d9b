/*
 * Pairs a facility name with a selection flag that starts false. Both fields are plain mutable
 * values with no parsing or checks.
 */
package entity;

/**
 * 酒店设施：名称及是否选中
 */
public class InfraEntity {

    private String name;
    private boolean isSelected = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
