package gz.lp.mall.coupon.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * A claim row of /couponUsage/list with its member and coupon.
 */
@Data
public class CouponUsageVo implements Serializable {

    /** 领取记录id */
    private Integer id;

    /** 会员编号 */
    private String memberId;

    private String nickname;

    private String avatar;

    private String couponName;

    private Integer couponType;

    private BigDecimal faceValue;

    private Integer discount;

    private Integer usageScope;

    private BigDecimal limitAmount;

    private Integer couponStatus;

    /** 领取时间 */
    private String pickUpTime;

    /** 是否使用 */
    private Integer isUse;
}
