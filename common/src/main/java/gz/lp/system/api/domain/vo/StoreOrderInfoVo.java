/*
 * One order detail row with order, member, store, product, quantity and paid amount; info holds
 * the stored line snapshot as an object.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单明细，info 解析为 OrderInfoDetailVo
 */
@Data
public class StoreOrderInfoVo implements Serializable {
    private Integer id;
    private Integer orderId;
    private String orderNo;
    private Integer memberId;
    private Integer storeId;
    private Integer productId;
    private Integer attrValueId;
    private Integer payNum;
    private BigDecimal payPrice;
    private OrderInfoDetailVo info;
}
