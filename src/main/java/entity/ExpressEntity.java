/*
 * Holds a courier name, and getNames maps a list of these to their names in the same order.
 */
package entity;

import java.util.ArrayList;

/**
 * 快递公司
 */
public class ExpressEntity {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a new list on every call, and null names are kept as null entries.
     */
    public static ArrayList<String> getNames(ArrayList<ExpressEntity> expresses) {
        ArrayList<String> names = new ArrayList<>();
        for (ExpressEntity e : expresses) {
            names.add(e.getName());
        }
        return names;
    }
}
