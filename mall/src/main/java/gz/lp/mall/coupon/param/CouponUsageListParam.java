package gz.lp.mall.coupon.param;

import java.io.Serializable;

import lombok.Data;

/**
 * Filters of /couponUsage/list.
 */
@Data
public class CouponUsageListParam implements Serializable {

    /** 当前页 */
    private Integer pageNo;

    /** 每页条数 */
    private Integer pageSize;

    /** 会员昵称 */
    private String nickname;

    /** 优惠券名称 */
    private String couponName;

    /** 使用范围 */
    private Integer usageScope;

    /** 优惠券id */
    private Integer couponId;

    /** 订单id */
    private Integer orderId;

    /** 领取时间起 */
    private String startTime;

    /** 领取时间止 */
    private String endTime;

    /** 是否使用 */
    private Integer isUse;
}
