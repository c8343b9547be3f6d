/*
 * Order status query keyed by the merchant trade number.
 */
package gz.lp.system.api.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryOrderStatusParam implements Serializable {
    /** 商户订单号 */
    private String outTradeNo;
}
