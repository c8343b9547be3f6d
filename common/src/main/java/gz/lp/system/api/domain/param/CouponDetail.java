/*
 * Pairs one product with the coupon claim record chosen for it when ordering.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class CouponDetail implements Serializable {
    private Integer productId;
    /** 领取记录(coupon_usage)id */
    private Integer couponId;
}
