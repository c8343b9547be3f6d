/*
 * Carries one row of the refund list. Its fields have the same names and types as StoreOrderInfo
 * columns, covering identity, prices, goods and refund details. statusText and refundStatusText
 * are display strings that the entity does not hold, so they are filled separately from it.
 */
package gz.lp.mall.order.entity.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * A row of /orderAfter/getRefundList: an order item with a refund application.
 */
@Data
public class RefundListVo implements Serializable {

    /** 订单明细id */
    private Integer id;

    /** 核销人，空表示未取件 */
    private Integer clerkId;

    private String orderNo;

    /** 退款单号 */
    private String refundOrder;

    private BigDecimal vipPrice;

    /**
     * Time the refund was applied for, the value the list's date range filters on.
     */
    private Date refundApplyTime;

    /** 退款状态，见 OrderRefundEnum */
    private Integer refundStatus;

    private String refundReason;

    private String refundRemark;

    private String productName;

    private BigDecimal couponPrice;

    private String image;

    private String specValue;

    private Integer payNum;

    private BigDecimal price;

    private Date refundTime;

    private String userPhone;

    /** 取件状态文字 */
    private String statusText;

    /** 退款状态文字 */
    private String refundStatusText;
}
