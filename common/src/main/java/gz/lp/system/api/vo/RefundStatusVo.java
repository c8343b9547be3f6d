/*
 * One order line's refund request with the product it covers: order number, product, spec, store,
 * unit and paid amounts, refund amount and status, reject reason, and the apply, reject, refund
 * and cancel times, all as yyyy-MM-dd HH:mm:ss in GMT+8.
 */
package gz.lp.system.api.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 退款申请状态及商品信息
 */
@Data
public class RefundStatusVo implements Serializable {
    /** 订单明细ID */
    private Integer id;
    private String orderNo;
    private Integer productId;
    private String productName;
    private String image;
    private String specValue;
    private String storeName;
    /** 单价（会员价） */
    private BigDecimal price;
    private Integer payNum;
    private BigDecimal payPrice;
    private BigDecimal refundPrice;
    private Integer refundStatus;
    /** 拒绝原因 */
    private String refundReason;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date applyTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date refundReasonTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date refundTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date refundCancelTime;
}
