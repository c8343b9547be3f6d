/*
 * One row of a member's coupon list, joining the claim record with the coupon's terms. The start,
 * end and pickup times travel as text rather than as date types.
 */
package gz.lp.system.api.domain;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 我的优惠券
 */
@Data
public class RespQueryMyCouponsVo implements Serializable {
    /** 领券记录ID */
    private Integer usageId;
    private Integer couponId;
    private String couponName;
    private Integer couponType;
    private BigDecimal faceValue;
    private Integer discount;
    private Integer usageScope;
    private BigDecimal limitAmount;
    private String startTime;
    private String endTime;
    private String linkId;
    private Integer userId;
    private String pickUpTime;
}
