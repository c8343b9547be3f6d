package gz.lp.common.pay.config;

import lombok.Data;

/**
 * 小程序支付下单参数
 */
@Data
public class CreateOrderReq {
    /** 商户订单号 */
    private String outTradeNo;
    /** 金额，单位：分 */
    private Integer total;
    /** 商品描述 */
    private String description;
    /** 付款会员的 openid */
    private String wxOpenId;
}
