/*
 * Flat row for a member's coupon list, joining coupon definition fields with that member's usage
 * fields; times and isUse are held as strings, and Lombok @Data supplies the accessors.
 */
package gz.lp.mall.coupon.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class MyUseListVo implements Serializable {

	private Integer id;

	private String couponName;

	private Integer couponType;

	private BigDecimal faceValue;

	private Integer discount;

	private Integer usageScope;

	private BigDecimal limitAmount;

	private String startTime;

	private String endTime;

	private String linkId;

	private Integer couponNumber;

	private Integer useNumber;

	private Integer couponStatus;

	private String createTime;

	private String updateTime;

	private String orderId;

	private String pickUpTime;

	private String useTime;

	private String isUse;

	private Integer couponUsageId;
}
