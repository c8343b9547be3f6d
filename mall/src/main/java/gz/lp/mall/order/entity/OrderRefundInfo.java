/*
 * Lombok @Data record of one refund tied to a storeOrderInfoId, holding the returned quantity,
 * amount, operator id and creation time; it carries no table-mapping annotations.
 */
package gz.lp.mall.order.entity;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description 退款信息表
 **/
@Data
public class OrderRefundInfo implements Serializable {
    /**自增id*/
    private Integer id;
    /**商品订单id*/
    private Integer storeOrderInfoId;
    /**退货数量*/
    private Integer refundNum;
    /**退款金额*/
    private BigDecimal refundPrice;
    /**管理员id*/
    private Integer operId;
    /**创建时间*/
    private Date createTime;

    private static final long serialVersionUID = 1L;
}
