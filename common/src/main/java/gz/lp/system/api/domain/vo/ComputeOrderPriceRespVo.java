package gz.lp.system.api.domain.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单算价结果
 */
@Data
public class ComputeOrderPriceRespVo implements Serializable {
    /** 商品总金额 */
    private BigDecimal proTotalFee;
    /** 优惠券抵扣金额 */
    private BigDecimal couponFee;
    /** 实付金额 */
    private BigDecimal payFee;
    /** 使用余额 */
    private BigDecimal balance;
}
