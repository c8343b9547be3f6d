/*
 * Describes a row of the coupon table for MyBatis-Plus, with each field bound to its column by
 * @TableField. Lombok @Data generates the accessors, equals, hashCode and toString, and @Builder
 * adds a builder for constructing instances.
 */
package gz.lp.mall.coupon.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Builder;
import lombok.Data;

/**
 * <p>
 * 优惠券
 * </p>
 *
 */
@Data
@Builder
@TableName("coupon")
public class Coupon implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves this value to the database's auto-increment on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    @TableField("coupon_name")
    private String couponName;

    @TableField("coupon_type")
    private Integer couponType;

    @TableField("face_value")
    private BigDecimal faceValue;

    @TableField("discount")
    private Integer discount;

    @TableField("usage_scope")
    private Integer usageScope;

    @TableField("limit_amount")
    private BigDecimal limitAmount;

    /**
     * Start, end, create and update times are plain strings, so this class does no parsing or
     * format checking of them.
     */
    @TableField("start_time")
    private String startTime;

    @TableField("end_time")
    private String endTime;

    @TableField("link_id")
    private String linkId;

    @TableField("coupon_number")
    private Integer couponNumber;

    @TableField("use_number")
    private Integer useNumber;

    @TableField("coupon_status")
    private Integer couponStatus;

    @TableField("create_time")
    private String createTime;

    @TableField("update_time")
    private String updateTime;

}
