package gz.lp.system.api.domain.dto;

import gz.lp.system.api.domain.vo.OrderInfoDetailVo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 预下单信息（以 JSON 存入 Redis）
 */
@Data
public class OrderInfoDto implements Serializable {
    /** 按门店ID分组的订单明细 */
    private Map<Integer, List<OrderInfoDetailVo>> orderDetailList;
    /** 商品总金额 */
    private BigDecimal proTotalFee;
    /** 商品总数量 */
    private Integer orderProNum;
    /** 支付金额 */
    private BigDecimal payFee;
    /** 购物车ID（购物车下单） */
    private List<Integer> cartIdList;
    /** 续租标识 */
    private Integer renew;
}
