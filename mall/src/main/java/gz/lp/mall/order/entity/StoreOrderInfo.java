/*
 * Maps a row of store_order_info: one goods line of an order, tied to its order by both orderId
 * and orderNo. It holds its own copy of the buyer, store, goods and SKU details (names, phone,
 * image, spec value and a JSON detail), so the line can be read without loading those rows. It
 * also carries the line's prices and points, pickup verification, rental period and refund
 * progress. That is why several separate status codes sit side by side: status, isPay, isFinish,
 * isBack, isRefund and refundStatus.
 */
package gz.lp.mall.order.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 订单明细表，一个商品一行
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("store_order_info")
public class StoreOrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database-generated key. MemberPointsFrozen.storeOrderInfoId and
     * MemberRentProduct.orderInfoId hold ids of this kind.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    /** 订单主表id */
    @TableField("order_id")
    private Integer orderId;
    /** 订单号 */
    @TableField("order_no")
    private String orderNo;
    /** 会员id */
    @TableField("member_id")
    private Integer memberId;
    /**
     * The buyer's name and phone are held on the line itself, beside memberId, so the line can be
     * shown without reading Member.
     */
    @TableField("user_name")
    private String userName;
    @TableField("user_phone")
    private String userPhone;
    /** 门店id */
    @TableField("store_id")
    private Integer storeId;
    /**
     * Store and goods names are likewise held on the line beside their ids.
     */
    @TableField("store_name")
    private String storeName;
    /** 商品id */
    @TableField("product_id")
    private Integer productId;
    @TableField("product_name")
    private String productName;
    /** 商品类型 1 普通 2 积分兑换 */
    @TableField("product_type")
    private Integer productType;
    /** 规格(sku)id */
    @TableField("attr_value_id")
    private Integer attrValueId;
    /** 库存id */
    @TableField("inventory_id")
    private Integer inventoryId;
    /** 规格值 */
    @TableField("spec_value")
    private String specValue;
    /**
     * Picture of the goods or SKU shown for this line.
     */
    @TableField("image")
    private String image;
    /** 下单时的商品详情(JSON) */
    @TableField("info")
    private String info;
    /** 单价 */
    @TableField("price")
    private BigDecimal price;
    /** 会员价 */
    @TableField("vip_price")
    private BigDecimal vipPrice;
    /** 购买数量 */
    @TableField("pay_num")
    private Integer payNum;
    /** 实付金额 */
    @TableField("pay_price")
    private BigDecimal payPrice;
    /** 优惠券抵扣金额 */
    @TableField("coupon_price")
    private BigDecimal couponPrice;
    /** 赠送积分 */
    @TableField("give_integral")
    private Integer giveIntegral;
    /** 使用积分 */
    @TableField("use_integral")
    private Integer useIntegral;
    /** 已返还积分 */
    @TableField("back_integral")
    private Integer backIntegral;
    /** 是否支付 0 未支付 1 已支付 -1 已超时 */
    @TableField("is_pay")
    private Integer isPay;
    /**
     * Time of payment, which goes with isPay.
     */
    @TableField("pay_time")
    private Date payTime;
    /** 订单状态 1 待支付 2 待取件 3 已取件 4 已退货 5 退款中 6 已取消 */
    @TableField("status")
    private Integer status;
    /** 核销码 */
    @TableField("verify_code")
    private String verifyCode;
    /** 核销人 */
    @TableField("clerk_id")
    private Integer clerkId;
    /** 核销时间 */
    @TableField("clerk_time")
    private Date clerkTime;
    /** 是否完成 */
    @TableField("is_finish")
    private Integer isFinish;
    /** 是否周期(租赁)商品 */
    @TableField("is_periodicity")
    private Integer isPeriodicity;
    /** 租赁天数 */
    @TableField("periodicity_day")
    private Integer periodicityDay;
    /**
     * Rental window, which applies when isPeriodicity marks a rental line; periodicityDay gives
     * its length in days.
     */
    @TableField("rent_start_time")
    private Date rentStartTime;
    @TableField("rent_end_time")
    private Date rentEndTime;
    /** 是否归还 */
    @TableField("is_back")
    private Integer isBack;
    /** 退款标识 0 未退 1 部分退 2 全部退 */
    @TableField("is_refund")
    private Integer isRefund;
    /** 已退数量 */
    @TableField("refund_num")
    private Integer refundNum;
    /** 已退金额 */
    @TableField("refund_price")
    private BigDecimal refundPrice;
    /** 退款单号 */
    @TableField("refund_order")
    private String refundOrder;
    /** 退款状态，见 OrderRefundEnum */
    @TableField("refund_status")
    private Integer refundStatus;
    /**
     * Time the refund was applied for. The time range of RefundListSearchParam filters on this
     * value.
     */
    @TableField("refund_apply_time")
    private Date refundApplyTime;
    @TableField("refund_cancel_time")
    private Date refundCancelTime;
    /** 拒绝原因 */
    @TableField("refund_reason")
    private String refundReason;
    /**
     * Time that goes with refundReason, the refusal reason above.
     */
    @TableField("refund_reason_time")
    private Date refundReasonTime;
    @TableField("refund_remark")
    private String refundRemark;
    @TableField("refund_time")
    private Date refundTime;
    @TableField("create_time")
    private Date createTime;
    @TableField("update_time")
    private Date updateTime;
}
