/*
 * Creates an order from a pre-order number, with pay type and per-product coupon picks.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CreateOrderParam implements Serializable {
    private String preOrderNo;
    private Integer payType;
    private List<CouponDetail> couponDetail;
}
