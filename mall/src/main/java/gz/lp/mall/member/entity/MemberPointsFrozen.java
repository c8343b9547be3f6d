/*
 * Maps a row of member_points_frozen, which ties a member to one order line through
 * storeOrderInfoId, a StoreOrderInfo id. It records how many points are still to be handed back
 * for that line and the quantity bought. This is kept apart from the member-level frozenPoints
 * counter on Member.
 */
package gz.lp.mall.member.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 冻结积分记录，商品归还后解冻
 */
@Data
@TableName("member_points_frozen")
public class MemberPointsFrozen implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    @TableField("member_id")
    private Integer memberId;

    /** 订单明细id */
    @TableField("store_order_info_id")
    private Integer storeOrderInfoId;

    /** 待返还积分 */
    @TableField("back_integral")
    private Integer backIntegral;

    /** 购买数量 */
    @TableField("buy_num")
    private Integer buyNum;

    @TableField("create_time")
    private Date createTime;
}
