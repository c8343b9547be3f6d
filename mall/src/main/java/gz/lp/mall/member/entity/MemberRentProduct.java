/*
 * Maps a row of member_rent_product: one rental held by a member. It names the goods, SKU and
 * store, and the order line and order number the rental came from. startTime and endTime bound the
 * rental, backTime records its return, and pushStatus follows the codes listed on it. Lombok's
 * builder lets a row be filled in one expression.
 */
package gz.lp.mall.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 会员租赁商品
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("member_rent_product")
public class MemberRentProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database-generated key; TodayPushDataVo carries it as mrpId.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    @TableField("member_id")
    private Integer memberId;

    @TableField("product_id")
    private Integer productId;

    /** 规格id */
    @TableField("spec_id")
    private Integer specId;

    @TableField("store_id")
    private Integer storeId;

    /** 订单明细id */
    @TableField("order_info_id")
    private Integer orderInfoId;

    @TableField("order_no")
    private String orderNo;

    /** 租赁开始时间 */
    @TableField("start_time")
    private Date startTime;

    /** 租赁结束时间 */
    @TableField("end_time")
    private Date endTime;

    /** 归还时间 */
    @TableField("back_time")
    private Date backTime;

    /** 推送状态 1 待推送 2 推送成功 3 推送失败 */
    @TableField("push_status")
    private Integer pushStatus;

    @TableField("create_time")
    private Date createTime;
}
