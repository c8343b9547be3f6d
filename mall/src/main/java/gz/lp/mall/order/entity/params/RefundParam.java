package gz.lp.mall.order.entity.params;

import java.io.Serializable;

import lombok.Data;

/**
 * Body of the refund calls: the order item and how many of it are refunded.
 */
@Data
public class RefundParam implements Serializable {

    /** 订单明细id */
    private Integer id;

    /** 退款数量 */
    private Integer refundNum;
}
