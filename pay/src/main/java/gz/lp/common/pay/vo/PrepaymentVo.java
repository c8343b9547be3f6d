/*
 * Holds the fields the mini-program needs to start a payment, plus the merchant order number.
 */
package gz.lp.common.pay.vo;

import lombok.Data;

/**
 * 小程序调起支付所需参数
 */
@Data
public class PrepaymentVo {
    private String timeStamp;
    private String nonceStr;
    /** package 参数（prepay_id=...） */
    private String packageStr;
    private String signType;
    private String paySign;
    /** 商户订单号 */
    private String outTradeNo;
}
