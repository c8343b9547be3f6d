/*
 * Maps one row of item_images, an image of a second-hand item linked to that item by item_id, with
 * a sort value for ordering and a creation time.
 */
package gz.lp.mall.second.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 二手物品图片
 */
@Data
@TableName("item_images")
public class ItemImages implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database generates the id on insert (IdType.AUTO), so it stays null until the row is
     * saved.
     */
    @TableId(value = "image_id", type = IdType.AUTO)
    private Integer imageId;
    /** 二手物品id */
    @TableField("item_id")
    private Integer itemId;
    /** 图片地址 */
    @TableField("image_url")
    private String imageUrl;
    /** 排序 */
    @TableField("sort")
    private Integer sort;
    @TableField("created_at")
    private Date createdAt;
}
