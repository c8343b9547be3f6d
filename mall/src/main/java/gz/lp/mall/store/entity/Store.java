/*
 * Maps one row of the store table to a MyBatis-Plus entity, with Lombok @Data generating
 * accessors, equals, hashCode and toString, and each field bound to its snake_case column.
 */
package gz.lp.mall.store.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@TableName("store")
@Data
public class Store implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * With IdType.AUTO the database assigns store_id on insert, so a new Store has a null storeId
     * until saved.
     */
    @TableId(value = "store_id", type = IdType.AUTO)
    private Integer storeId;
    @TableField("store_name")
    private String storeName;
    @TableField("store_address")
    private String storeAddress;
    @TableField("store_phone")
    private String storePhone;
    @TableField("store_manager")
    private Integer storeManager;
    @TableField("store_introduction")
    private String storeIntroduction;
    @TableField("store_image")
    private String storeImage;
    @TableField("is_enabled")
    private Boolean isEnabled;
    @TableField("is_del")
    private Boolean isDel;
    @TableField("created_at")
    private Date createdAt;
    @TableField("updated_at")
    private Date updatedAt;
    @TableField("longitude_latitude")
    private String longitudeLatitude;
    @TableField("distance")
    private Double distance;
}
