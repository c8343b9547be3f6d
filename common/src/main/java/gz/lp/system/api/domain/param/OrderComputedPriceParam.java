/*
 * Price computation request for a pre-order, with the pay type and a coupon claim per product.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class OrderComputedPriceParam implements Serializable {
    private String preOrderNo;
    /** 商品id -> 优惠券(领取记录)id */
    private Map<Integer, Integer> couponId;
    private Integer payType;
}
