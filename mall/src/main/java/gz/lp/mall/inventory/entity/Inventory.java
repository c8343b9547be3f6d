/*
 * Maps one row of the inventory table through MyBatis-Plus: the stock one store holds of one SKU,
 * with its safety level, status and soft-delete flag. Lombok supplies the accessors, a builder and
 * both constructors, so a row can be built in one expression or loaded by a mapper.
 */
package gz.lp.mall.inventory.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 门店商品规格库存
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("inventory")
public class Inventory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database-generated key: under IdType.AUTO it is left null on insert, and MyBatis-Plus writes
     * the new key back into the object.
     */
    @TableId(value = "inventory_id", type = IdType.AUTO)
    private Integer inventoryId;

    /** 门店id */
    @TableField("store_id")
    private Integer storeId;

    /** 商品规格(sku)id */
    @TableField("spec_id")
    private Integer specId;

    /** 库存 */
    @TableField("stock")
    private Integer stock;

    /** 安全库存 */
    @TableField("safety_stock")
    private Integer safetyStock;

    /** 状态 */
    @TableField("status")
    private Integer status;

    /** 删除标识 0 正常 1 删除 */
    @TableField("is_del")
    private Integer isDel;

    @TableField("created_at")
    private Date createdAt;

    @TableField("updated_at")
    private Date updatedAt;
}
