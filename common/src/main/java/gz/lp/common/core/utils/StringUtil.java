package gz.lp.common.core.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具，在 commons-lang3 的 StringUtils 上补充空对象判断
 */
public class StringUtil extends StringUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }
}
