/*
 * Carries one goods category for display: its place in the tree through pid and level, its name,
 * code, image, sort order, visibility flag and timestamps.
 */
package gz.lp.mall.product.vo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 商品分类详情
 */
@Data
public class GoodsCategoryVo implements Serializable {

    private Integer id;

    /** 上级分类id，0 为顶级 */
    private Integer pid;

    /** 层级 */
    private Integer level;

    private String name;

    /** 分类编码 */
    private String code;

    private String image;

    private Integer sort;

    /** 是否显示 0 否 1 是 */
    private Integer isShow;

    private Date createTime;

    private Date updateTime;
}
