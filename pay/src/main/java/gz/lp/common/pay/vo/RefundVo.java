package gz.lp.common.pay.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 申请退款参数（金额单位：元）
 */
@Data
public class RefundVo {
    /** 商户订单号 */
    private String outTradeNo;
    /** 商户退款单号 */
    private String outRefundNo;
    /** 本次退款金额 */
    private BigDecimal refundAmount;
    /** 订单实付金额 */
    private BigDecimal totalAmount;
}
