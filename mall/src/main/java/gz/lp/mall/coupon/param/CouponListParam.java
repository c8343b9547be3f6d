package gz.lp.mall.coupon.param;

import java.io.Serializable;

import lombok.Data;

/**
 * Filters of /coupons/list. Type and scope are strings so that a blank value means no filter.
 */
@Data
public class CouponListParam implements Serializable {

    /** 当前页 */
    private Integer pageNo;

    /** 每页条数 */
    private Integer pageSize;

    /** 优惠券名称 */
    private String couponName;

    /** 优惠券类型 */
    private String couponType;

    /** 使用范围 */
    private String usageScope;

    /** 有效期开始时间 */
    private String startTime;

    /** 有效期结束时间 */
    private String endTime;

    /** 优惠券状态 */
    private Integer couponStatus;
}
