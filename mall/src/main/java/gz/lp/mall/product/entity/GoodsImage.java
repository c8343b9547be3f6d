/*
 * Maps a row of la_goods_image: one carousel picture of a goods item, found by goodsId. sort
 * places the picture among that item's pictures.
 */
package gz.lp.mall.product.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 商品轮播图
 */
@Data
@TableName("la_goods_image")
public class GoodsImage implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    @TableField("goods_id")
    private Integer goodsId;
    @TableField("image")
    private String image;
    @TableField("sort")
    private Integer sort;
}
