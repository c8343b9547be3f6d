/*
 * Carries the store and product-name filters plus paging, defaulting to page 1 of 10 rows.
 */
package gz.lp.mall.inventory.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 分页查询门店库存；mapper 中以 queryInventoryParam 引用
 */
@Data
public class QueryInventoryParam implements Serializable {
    /** 门店id，为空查全部 */
    private Integer storeId;
    /** 商品名称（模糊） */
    private String productName;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}
