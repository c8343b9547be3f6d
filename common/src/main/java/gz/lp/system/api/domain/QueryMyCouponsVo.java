/*
 * Paging query for a member's coupons; it asks for page 1 with 10 rows unless the request sets
 * other values.
 */
package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryMyCouponsVo implements Serializable {
    private Integer pageNum = 1;
    private Integer pageSize = 10;
    /** 列表类型 */
    private Integer pageType;
}
