/*
 * Snapshot of one order line kept as JSON: the product, spec, inventory row and store it came
 * from, prices at order time, coupon deduction, periodic settings, split flag and points given or
 * used. StoreOrderInfoVo.info holds it parsed.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单明细（预下单与订单 info 字段的 JSON）
 */
@Data
public class OrderInfoDetailVo implements Serializable {
    private Integer productId;
    private String productName;
    /** 规格(SKU)ID */
    private Integer specId;
    private String specValue;
    /** 库存ID */
    private Integer inventoryId;
    private Integer storeId;
    private String storeName;
    private String image;
    /** 商品原价 */
    private BigDecimal price;
    /** 会员价 */
    private BigDecimal vipPrice;
    /** 购买数量 */
    private Integer payNum;
    /** 优惠券抵扣金额 */
    private BigDecimal couponPrice;
    private Integer isPeriodicity;
    private Integer periodicityDay;
    /** 是否参与分成 */
    private Boolean participate;
    private Integer pushType;
    /** 赠送积分 */
    private Integer giveIntegral;
    /** 使用积分 */
    private Integer useIntegral;
}
