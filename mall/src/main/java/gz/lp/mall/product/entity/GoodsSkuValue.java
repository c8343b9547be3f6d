/*
 * Maps a row of la_goods_sku_value: one option under a spec name. It carries both goodsId and
 * skuNameId, tying it to the goods item and to its GoodsSkuName. Its id is what
 * GoodsSku.skuValueIds lists.
 */
package gz.lp.mall.product.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 商品规格值，如 "红色"
 */
@Data
@TableName("la_goods_sku_value")
public class GoodsSkuValue implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    @TableField("goods_id")
    private Integer goodsId;
    /** 所属规格名id */
    @TableField("sku_name_id")
    private Integer skuNameId;
    @TableField("value")
    private String value;
}
