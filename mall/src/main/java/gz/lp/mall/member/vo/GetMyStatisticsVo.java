package gz.lp.mall.member.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 我的 统计对象
 * 
 *
 */
@Data
public class GetMyStatisticsVo implements Serializable{
	
	/**
	 * 会员积分
	 */
	private Integer memberPoints;
	
	/**
	 * 待付款订单
	 */
	private Integer unpaidOrdersCount;
	
	/**
	 * 待核销订单
	 */
	private Integer unverifiedOrdersCount;
	
	/**
	 * 售后订单
	 */
	private Integer afterSaleOrdersCount;
	
	/**
	 * 可用礼品券
	 */
	private Integer availableCouponsCount;
}
