package gz.lp.mall.coupon.param;

import java.io.Serializable;

import lombok.Data;

/**
 * Body of /coupons/detail and /coupons/delete.
 */
@Data
public class CouponDetailParam implements Serializable {

    /** 优惠券id */
    private Integer id;
}
