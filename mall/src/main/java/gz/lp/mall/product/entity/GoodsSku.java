/*
 * Maps a row of la_goods_sku: one sellable combination of spec values for a goods item, with its
 * own image and price. skuValueIds joins GoodsSkuValue ids with commas, and skuValueArr holds the
 * matching value names.
 */
package gz.lp.mall.product.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 商品规格(SKU)
 */
@Data
@TableName("la_goods_sku")
public class GoodsSku implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    @TableField("goods_id")
    private Integer goodsId;
    /** 规格图片 */
    @TableField("image")
    private String image;
    /** 规格值id串，如 "1,4" */
    @TableField("sku_value_ids")
    private String skuValueIds;
    /** 规格值名称串 */
    @TableField("sku_value_arr")
    private String skuValueArr;
    /** 售价 */
    @TableField("price")
    private BigDecimal price;
}
