/*
 * MyBatis-Plus entity for coupon_usage: one row per coupon a member has claimed. It links the
 * coupon, the member and the order that used it, and holds claim and use times as strings plus a
 * used flag. Lombok's builder and all-args constructor let callers build a row in one expression.
 */
package gz.lp.mall.coupon.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 优惠券领取/使用记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("coupon_usage")
public class CouponUsage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment id, filled back into this field after insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /** 优惠券id */
    @TableField("coupon_id")
    private Integer couponId;

    /** 会员id */
    @TableField("user_id")
    private Integer userId;

    /** 使用的订单id */
    @TableField("order_id")
    private Integer orderId;

    /** 领取时间 */
    @TableField("pick_up_time")
    private String pickUpTime;

    /** 使用时间 */
    @TableField("use_time")
    private String useTime;

    /** 是否使用 0 未使用 1 已使用 */
    @TableField("is_use")
    private Integer isUse;
}
