/*
 * One order line as the mini-program's order list shows it: store, product and spec, prices,
 * points, payment, pickup, rental period and refund state. Every date field goes out as yyyy-MM-dd
 * HH:mm:ss in GMT+8.
 */
package gz.lp.system.api.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 小程序 我的订单
 */
@Data
public class AppletOrderInfoDetailVo implements Serializable {
    /** 订单明细ID */
    private Integer orderId;
    private String orderNo;
    private Integer storeId;
    private String storeName;
    private Integer productId;
    private String productName;
    private Integer productType;
    private String specValue;
    private String image;
    /**
     * List price and member price per unit; payPrice is the amount for the whole line.
     */
    private BigDecimal price;
    private BigDecimal vipPrice;
    private Integer payNum;
    private BigDecimal payPrice;
    private BigDecimal couponPrice;
    private Integer giveIntegral;
    private Integer useIntegral;
    private Integer isPay;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date payTime;
    private Integer status;
    /** 核销码，仅待取件时返回 */
    private String verifyCode;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date clerkTime;
    /**
     * Periodic product flag and its length in days; rentStartTime and rentEndTime bound the
     * period.
     */
    private Integer isPeriodicity;
    private Integer periodicityDay;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date rentStartTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date rentEndTime;
    /**
     * Return and refund state of this line: returned flag, refund flag, refunded quantity, amount
     * and status.
     */
    private Integer isBack;
    private Integer isRefund;
    private Integer refundNum;
    private BigDecimal refundPrice;
    private Integer refundStatus;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
}
