/*
 * Fixed set of point-change kinds, each pairing a numeric code with the reason text written to the
 * log. fromCode maps a stored code back to its constant.
 */
package gz.lp.common.core.enums.enumeration;

/**
 * 积分变动类型，value 是写入积分日志的原因
 */
public enum PointChangeTypeEnum {
    CONSUME(1, "消费赠送积分"),
    EXCHANGE(2, "积分兑换商品"),
    SHARE(3, "下级消费奖励积分"),
    SYSTEM(4, "系统调整积分");

    private final Integer code;
    private final String value;

    PointChangeTypeEnum(Integer code, String value) {
        this.code = code;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public static PointChangeTypeEnum fromCode(Integer code) {
        for (PointChangeTypeEnum type : values()) {
            // Comparing from the constant's side means a null code matches nothing and ends in the
            // exception below instead of failing here.
            if (type.code.equals(code)) {
                return type;
            }
        }
        throw new IllegalArgumentException("未知的积分变动类型：" + code);
    }
}
