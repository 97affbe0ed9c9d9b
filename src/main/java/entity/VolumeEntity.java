/*
 * Wraps a single volume string, and getStrings copies each item's volume into a new array of the
 * same length and order.
 */
package entity;

import base.BaseEntity;

import java.util.List;

public class VolumeEntity extends BaseEntity {

    private String volume;

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * An empty list gives an empty array, and null volumes stay null in it.
     */
    public static String[] getStrings(List<VolumeEntity> list) {
        int length = list.size();
        String strs[] = new String[length];
        for (int i = 0; i < length; i++) {
            strs[i] = list.get(i).getVolume();
        }
        return strs;
    }
}
