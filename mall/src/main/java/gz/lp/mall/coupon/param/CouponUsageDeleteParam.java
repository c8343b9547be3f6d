package gz.lp.mall.coupon.param;

import java.io.Serializable;

import lombok.Data;

/**
 * Body of /couponUsage/delete.
 */
@Data
public class CouponUsageDeleteParam implements Serializable {

    /** 领取记录id */
    private Integer id;
}
