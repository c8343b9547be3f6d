package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 创建订单后的支付信息
 */
@Data
public class PaymentRespVo implements Serializable {
    /** 订单主表ID */
    private Integer id;
    /** 商户订单号 */
    private String outTradeNo;
    /** 支付金额（分） */
    private Integer totalPrice;
    /** 支付方式 */
    private Integer payType;
}
