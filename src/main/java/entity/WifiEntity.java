/*
 * Wraps a single wifi text value and turns a list of them into a string array for display.
 */
package entity;

import base.BaseEntity;

import java.util.List;

public class WifiEntity extends BaseEntity {

    /**
     * Has no ValueFrom key, so in the code here only setWifi assigns it.
     */
    private String wifi;

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    /**
     * One entry per element in list order; an empty list gives an empty array and a null value is
     * copied as null.
     */
    public static String[] getStrings(List<WifiEntity> list) {
        int length = list.size();
        String strs[] = new String[length];
        for (int i = 0; i < length; i++) {
            strs[i] = list.get(i).getWifi();
        }
        return strs;
    }
}
