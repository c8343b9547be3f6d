package gz.lp.mall.coupon.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * A coupon of /coupons/getCouponByUsageScope, copied from Coupon, with whether the member has
 * claimed it.
 */
@Data
public class CouponByUsageScopeVo implements Serializable {

    private Integer id;

    private String couponName;

    private Integer couponType;

    private BigDecimal faceValue;

    private Integer discount;

    private Integer usageScope;

    private BigDecimal limitAmount;

    private String startTime;

    private String endTime;

    private String linkId;

    private Integer couponNumber;

    private Integer useNumber;

    private Integer couponStatus;

    private String createTime;

    private String updateTime;

    /** 是否已领取 */
    private Boolean isReceive;
}
