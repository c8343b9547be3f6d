/*
 * Thin fastjson2 wrappers that turn a list into JSON text and turn JSON array text back into a
 * typed list.
 */
package gz.lp.common.core.utils;

import com.alibaba.fastjson2.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 与列表互转
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static String listToJson(List<?> list) {
        return JSON.toJSONString(list);
    }

    /** 空文本得到空列表 */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        // isBlank is true for null, empty and whitespace-only text.
        if (StringUtil.isBlank(json)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, clazz);
    }
}
