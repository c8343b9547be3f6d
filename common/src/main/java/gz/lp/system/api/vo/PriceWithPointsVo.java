package gz.lp.system.api.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 现金加积分价格
 */
@Data
public class PriceWithPointsVo implements Serializable {
    /** 现金部分 */
    private BigDecimal cash;
    /** 积分部分 */
    private Integer points;
}
