/*
 * Insertion-ordered map returned as a JSON object, with a chaining setter and a lenient integer
 * getter.
 */
package gz.lp.system.api.domain.vo;

import java.util.LinkedHashMap;

/**
 * 键值记录；以 JSON 对象返回（如 {"preOrderNo": "..."}）。
 */
public class RecordVo extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public RecordVo set(String column, Object value) {
        put(column, value);
        return this;
    }

    public Integer getInt(String column) {
        Object value = get(column);
        if (value == null) {
            return null;
        }
        // Numbers narrow by intValue, so 3.9 gives 3; anything else parses its text, and "x"
        // throws NumberFormatException.
        return value instanceof Number number ? number.intValue() : Integer.valueOf(value.toString());
    }
}
