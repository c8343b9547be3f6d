package gz.lp.mall.product.param;

import java.io.Serializable;

import lombok.Data;

/**
 * Body of /goods/goodsCategory/add. A missing pid makes a top-level category, a missing sort is 0
 * and a missing isShow shows it.
 */
@Data
public class GoodsCategoryCreateValidate implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 上级分类id，0 为顶级 */
    private Integer pid;

    /** 分类名称 */
    private String name;

    /** 分类编码 */
    private String code;

    /** 分类图片 */
    private String image;

    /** 排序 */
    private Integer sort;

    /** 是否显示 0 否 1 是 */
    private Integer isShow;
}
