/*
 * Static Redis facade over a StringRedisTemplate that the nested Init component stores when Spring
 * creates it; calls made before then find the template unset. Values are written as text: strings
 * are kept verbatim and other objects are serialized by fastjson2. Typed reads parse the stored
 * JSON back.
 */
package gz.lp.common.redis.util;

import com.alibaba.fastjson2.JSON;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 静态工具：字符串原样存取，其他对象存为 fastjson2 JSON
 */
public final class RedisUtil {
    private static StringRedisTemplate template;

    private RedisUtil() {
    }

    /** 写入并设置过期时间（秒） */
    public static void set(String key, Object value, long seconds) {
        // The TTL is in seconds, so TokenService's 720 minutes arrive as 43200.
        template.opsForValue().set(key, toText(value), seconds, TimeUnit.SECONDS);
    }

    /** 读取文本（对象为其 JSON）；不存在为 null */
    public static String get(String key) {
        return template.opsForValue().get(key);
    }

    /** 读取 JSON 并转为对象；不存在为 null */
    public static <T> T get(String key, Class<T> clazz) {
        String text = get(key);
        return text == null ? null : JSON.parseObject(text, clazz);
    }

    /** 删除若干键，没有给键时什么也不做 */
    public static void del(String... keys) {
        // A null or empty array skips the Redis call.
        if (keys != null && keys.length > 0) {
            template.delete(Arrays.asList(keys));
        }
    }

    private static String toText(Object value) {
        // A String is stored without JSON quoting, so get(key) returns it exactly as written.
        return value instanceof String text ? text : JSON.toJSONString(value);
    }

    /** 启动时注入 StringRedisTemplate */
    @Component
    public static class Init {
        public Init(StringRedisTemplate stringRedisTemplate) {
            template = stringRedisTemplate;
        }
    }
}
