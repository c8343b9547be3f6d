/*
 * Process-wide holder of one hutool Snowflake, so all callers draw IDs from the same generator.
 */
package gz.lp.common.core.utils;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

/**
 * 订单号、退款单号生成器（雪花算法，进程内单例，趋势递增且不重复）
 */
public final class IdUtils {
    private static final IdUtils INSTANCE = new IdUtils();

    private final Snowflake snowflake = IdUtil.getSnowflake();

    private IdUtils() {
    }

    public static IdUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the generated ID boxed as a Long.
     */
    public Long nextId() {
        return snowflake.nextId();
    }
}
