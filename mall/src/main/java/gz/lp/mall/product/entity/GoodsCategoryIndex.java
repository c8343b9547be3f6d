/*
 * Maps a row of la_goods_category_index, which pairs one goods id with one category id.
 * GoodsCategoryServiceImpl refuses to delete a category while its goods count through these links
 * is above zero.
 */
package gz.lp.mall.product.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 商品与分类的关联
 */
@Data
@TableName("la_goods_category_index")
public class GoodsCategoryIndex implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    @TableField("goods_id")
    private Integer goodsId;
    @TableField("category_id")
    private Integer categoryId;
}
