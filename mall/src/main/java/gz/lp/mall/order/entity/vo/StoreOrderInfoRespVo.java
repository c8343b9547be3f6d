package gz.lp.mall.order.entity.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import gz.lp.mall.order.entity.OrderRefundInfo;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 店铺订单信息
 */
@Data
public class StoreOrderInfoRespVo implements Serializable {
    /**
     * 订单自增Id
     */
    private Integer id;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 订单主题
     */
    private String productName;
    /**
     * 规格
     */
    private String specValue;
    /**
     * 会员加成后的商品价格
     */
    private BigDecimal vipPrice;

    /**
     * 租赁开始时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date rentStartTime;
    /**
     * 商品数量
     */
    private Integer payNum;
    /**
     * 租赁结束时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date rentEndTime;
    /**
     * 获得的积分值
     */
    private Integer integral;
    /**
     * 使用优惠券抵扣金额
     */
    private BigDecimal couponPrice;
    /**
     * 支付方式
     */
    private Integer payType;
    /**
     * 商铺名称
     */
    private String storeName;
    /**
     * 订单状态
     */
    private Integer status;
    /**
     * 退款标识
     */
    private Integer isRefund;
    /**
     * 退货数量
     */
    private Integer refundNum;

    /**
     * 订单创建时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
    /**
     * 核销码
     */
    private String verifyCode;
    /**
     * 核销时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date clerkTime;
    /**
     * 是否归还
     */
    private Integer isBack;
    /**
     * 是否支付尾款
     */
    private Integer isPay;
    /**
     * 是否周期性
     */
    private Integer isPeriodicity;
    /**
     * 退货记录
     */
    private List<OrderRefundInfo> refundList;
}
