/*
 * Paged second-hand item query by fuzzy title, status and member, page 1 size 10 by default.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 分页查询二手物品；mapper 中以 querySecondParam 引用
 */
@Data
public class QuerySecondParam implements Serializable {
    /** 标题（模糊） */
    private String title;
    private Integer status;
    private Integer memberId;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}
