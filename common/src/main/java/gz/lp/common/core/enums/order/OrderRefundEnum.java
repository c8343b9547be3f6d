/*
 * Refund statuses, each pairing the numeric code stored for an order with its label. fromCode
 * turns a stored code back into a constant.
 */
package gz.lp.common.core.enums.order;

/**
 * 订单退款状态（store_order_info.refund_status）
 */
public enum OrderRefundEnum {
    /**
     * Codes are not in process order: a pending application is 2 while a completed refund is 1.
     */
    NONE(0, "未申请退款"),
    REFUNDED(1, "已退款"),
    APPLY(2, "申请退款中"),
    REJECTED(3, "已拒绝退款"),
    CANCELED(4, "已取消申请");

    private final Integer code;
    private final String value;

    OrderRefundEnum(Integer code, String value) {
        this.code = code;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null or unlisted code throws IllegalArgumentException instead of returning null.
     */
    public static OrderRefundEnum fromCode(Integer code) {
        for (OrderRefundEnum status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        throw new IllegalArgumentException("未知的退款状态：" + code);
    }
}
