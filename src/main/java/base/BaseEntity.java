/*
 * Fills an entity's fields from a JSON object by reflection, reading each field marked with
 * ValueFrom under that annotation's key. It also builds typed lists of entities from a JSON array.
 */
package base;

import anotation.ValueFrom;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础实体
 */
public abstract class BaseEntity extends Model {
    @SuppressWarnings("unchecked")
    public <T extends BaseEntity> T parse(JSONObject obj) throws Exception {
        // getDeclaredFields covers only the runtime class itself, so annotated fields declared in
        // a superclass are not filled.
        Field[] fs = this.getClass().getDeclaredFields();
        for (int i = 0; i < fs.length; i++) {
            ValueFrom an = fs[i].getAnnotation(ValueFrom.class);
            if (an != null) {
                // Only fields of the wrapper types String, Integer, Long, Boolean and Double are
                // filled; a primitive int field fails isAssignableFrom and is skipped. Missing
                // keys get the opt defaults: empty string, 0, false or NaN.
                if (String.class.isAssignableFrom(fs[i].getType())) {
                    fs[i].setAccessible(true);
                    fs[i].set(this, obj.optString(an.key()));
                } else if (Integer.class.isAssignableFrom(fs[i].getType())) {
                    fs[i].setAccessible(true);
                    fs[i].set(this, obj.optInt(an.key()));
                } else if (Long.class.isAssignableFrom(fs[i].getType())) {
                    fs[i].setAccessible(true);
                    fs[i].set(this, obj.optLong(an.key()));
                } else if (Boolean.class.isAssignableFrom(fs[i].getType())) {
                    fs[i].setAccessible(true);
                    fs[i].set(this, obj.optBoolean(an.key()));
                } else if (Double.class.isAssignableFrom(fs[i].getType())) {
                    fs[i].setAccessible(true);
                    fs[i].set(this, obj.optDouble(an.key()));
                }
            }
        }
        return (T) this;
    }

    public static <T extends BaseEntity> void addAllToList(JSONArray arr, List<T> list, Class<T> clazz) throws Exception {
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // clazz needs a no-argument constructor that newInstance can reach. Any failure
                // there or in parse is thrown to the caller, and the items already added stay in
                // list.
                list.add(clazz.newInstance().<T>parse(obj));
            }
        }
    }
}
