/*
 * One category with the store goods listed under it, nested in the mini-program store goods view.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 分类及其商品
 */
@Data
public class CategoryNode implements Serializable {
    private Integer categoryId;
    private String categoryName;
    private String categoryImage;
    private List<InventoryCategoryVo> goodsList;
}
