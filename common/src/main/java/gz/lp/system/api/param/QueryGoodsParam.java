/*
 * Paged goods search by category and name, with sort direction strings for sales and price.
 */
package gz.lp.system.api.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryGoodsParam implements Serializable {
    private Integer categoryId;
    private String goodName;
    /** 销量排序 asc/desc */
    private String salesNum;
    /** 价格排序 asc/desc */
    private String price;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}
