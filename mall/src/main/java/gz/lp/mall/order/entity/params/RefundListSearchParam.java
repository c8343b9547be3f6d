package gz.lp.mall.order.entity.params;

import java.io.Serializable;

import lombok.Data;

/**
 * Filters of /orderAfter/getRefundList. The time range applies to the refund apply time and only
 * when both ends are given.
 */
@Data
public class RefundListSearchParam implements Serializable {

    /** 当前页 */
    private Integer pageNo;

    /** 每页条数 */
    private Integer pageSize;

    /** 订单号 */
    private String orderNo;

    /** 用户手机号 */
    private String userPhone;

    /** 退款单号 */
    private String refundOrder;

    /** 退款状态 */
    private Integer status;

    /** 申请时间起 */
    private String startTime;

    /** 申请时间止 */
    private String endTime;
}
