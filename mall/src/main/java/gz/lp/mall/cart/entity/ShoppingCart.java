/*
 * MyBatis-Plus entity for the shopping_cart table: one row per cart line, holding member, product,
 * spec, store and quantity, with a soft-delete flag and creation time.
 */
package gz.lp.mall.cart.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 购物车
 */
@Data
@TableName("shopping_cart")
public class ShoppingCart implements Serializable {

    /**
     * Fixed serialization version for this Serializable entity.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the id on insert, and MyBatis-Plus writes it back into this field.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /** 会员id */
    @TableField("member_id")
    private Integer memberId;

    /** 商品id */
    @TableField("product_id")
    private Integer productId;

    /** 规格(sku)id */
    @TableField("spec_id")
    private Integer specId;

    /** 规格值id串 */
    @TableField("sku_values")
    private String skuValues;

    /** 门店id */
    @TableField("store_id")
    private Integer storeId;

    /** 数量 */
    @TableField("quantity")
    private Integer quantity;

    /** 删除标识 0 正常 1 删除 */
    @TableField("is_del")
    private Integer isDel;

    @TableField("create_time")
    private Date createTime;
}
