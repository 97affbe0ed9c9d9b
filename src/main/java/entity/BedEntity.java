/*
 * Wraps a single bed string, and getStrings copies the bed of each list item into an array of the
 * same length and order.
 */
package entity;

import base.BaseEntity;

import java.util.List;

public class BedEntity extends BaseEntity {

    private String bed;

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    /**
     * An empty list gives an empty array, and null beds stay null in it.
     */
    public static String[] getStrings(List<BedEntity> list) {
        int length = list.size();
        String strs[] = new String[length];
        for (int i = 0; i < length; i++) {
            strs[i] = list.get(i).getBed();
        }
        return strs;
    }
}
