package gz.lp.mall.product.param;

import gz.lp.common.core.annotation.IDMust;

import java.io.Serializable;

import lombok.Data;

/**
 * Body of /goods/goodsCategory/edit. Null fields keep their stored value.
 */
@Data
public class GoodsCategoryUpdateValidate implements Serializable {

    private static final long serialVersionUID = 1L;

    @IDMust(message = "id参数必传且需大于0")
    private Integer id;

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

    /** 是否显示 0 否 1 是；改变时其下级分类随之改变 */
    private Integer isShow;
}
