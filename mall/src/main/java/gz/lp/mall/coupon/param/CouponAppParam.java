/*
 * Request data for creating a coupon; buildCoupon in CouponServiceImpl copies every field into a
 * new Coupon, then adds a zero use count and the creation time.
 */
package gz.lp.mall.coupon.param;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class CouponAppParam implements Serializable{
    /**
     * 优惠券名称
     */
    private String couponName;
    /**
     * 优惠券类型
     */
    private Integer couponType;
    /**
     * 优惠券面值
     */
    private BigDecimal faceValue;
    /**
     * 折扣
     */
    private Integer discount;
    /**
     * 使用范围
     */
    private Integer usageScope;
    /**
     * 使用限制
     */
    private BigDecimal limitAmount;
    /**
     * 有效期开始时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private String startTime;

    /**
     * 有效期结束时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private String endTime;

    /**
     * 适用范围
     */
    private String linkId;

    /**
     * 优惠券数量
     */
    private Integer couponNumber;

    /**
     * 优惠券状态
     */
    private Integer couponStatus;
}
