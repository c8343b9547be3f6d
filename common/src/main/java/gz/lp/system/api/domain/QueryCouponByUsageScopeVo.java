package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 按使用范围查询优惠券
 */
@Data
public class QueryCouponByUsageScopeVo implements Serializable {
    /** 使用范围（与 usage_scope 比较） */
    private Integer sourceId;
    /** 门店或商品ID（在 link_id 中以 |id| 匹配） */
    private Integer id;
}
