/*
 * Pre-order request; preOrderType names the source, such as cart lines, a direct buy of one
 * product spec, or a previous order.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PreOrderParams implements Serializable {
    /** shoppingCart / buyNow / again / renew */
    private String preOrderType;
    private List<Integer> shoppingCartId;
    private Integer productId;
    private String skuValueIds;
    private Integer specId;
    private Integer productNum;
    private Integer storeId;
    /** again / renew 时的原订单号 */
    private String orderNo;
}
