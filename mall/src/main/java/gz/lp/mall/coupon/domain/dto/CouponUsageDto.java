package gz.lp.mall.coupon.domain.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * A coupon joined with one claim of it (CouponService.getCouponUse). The validity times are
 * dates, since the order code compares them with now.
 */
@Data
public class CouponUsageDto implements Serializable {

    /** 优惠券id */
    private Integer id;

    private String couponName;

    /** 1 满减券 2 折扣券 */
    private Integer couponType;

    private BigDecimal faceValue;

    private Integer discount;

    /** 2 门店券 3 商品券 */
    private Integer usageScope;

    private BigDecimal limitAmount;

    private Date startTime;

    private Date endTime;

    private String linkId;

    private Integer couponNumber;

    private Integer useNumber;

    private Integer couponStatus;

    private String createTime;

    private String updateTime;

    /** 领取记录id */
    private Integer usageId;

    /** 会员id */
    private Integer userId;

    private String useTime;

    private Integer isUse;
}
