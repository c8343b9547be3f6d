/*
 * Maps a row of la_goods_category. pid links a category to its parent to form a tree, and level
 * stores the depth, which GoodsCategoryServiceImpl sets from the parent when a category is added
 * or moved. Rows are soft-deleted through isDelete. When an edit changes isShow, the edit returns
 * the category's descendants so they can take the same flag.
 */
package gz.lp.mall.product.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 商品分类
 */
@Data
@TableName("la_goods_category")
public class GoodsCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    /** 上级分类id，0 为顶级 */
    @TableField("pid")
    private Integer pid;
    /** 层级 */
    @TableField("level")
    private Integer level;
    @TableField("name")
    private String name;
    /** 分类编码 */
    @TableField("code")
    private String code;
    @TableField("image")
    private String image;
    @TableField("sort")
    private Integer sort;
    /** 是否显示 0 否 1 是 */
    @TableField("is_show")
    private Integer isShow;
    /** 删除标识 0 正常 1 删除 */
    @TableField("is_delete")
    private Integer isDelete;
    @TableField("create_time")
    private Date createTime;
    @TableField("update_time")
    private Date updateTime;
}
