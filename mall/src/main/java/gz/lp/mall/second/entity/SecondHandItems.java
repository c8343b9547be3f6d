/*
 * Maps one row of second_hand_items: an item a member lists for sale, with title, description,
 * price, contact phone and a sale status. Its pictures are item_images rows that carry the same
 * item_id.
 */
package gz.lp.mall.second.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 二手物品信息
 */
@Data
@TableName("second_hand_items")
public class SecondHandItems implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is generated by the database on insert (IdType.AUTO) and is null before the row is
     * saved.
     */
    @TableId(value = "item_id", type = IdType.AUTO)
    private Integer itemId;
    /** 发布会员id */
    @TableField("member_id")
    private Integer memberId;
    /** 标题 */
    @TableField("title")
    private String title;
    /** 描述 */
    @TableField("description")
    private String description;
    /** 价格 */
    @TableField("price")
    private BigDecimal price;
    /** 联系电话 */
    @TableField("contact_phone")
    private String contactPhone;
    /** 状态 0 下架 1 在售 2 已售 */
    @TableField("status")
    private Integer status;
    @TableField("created_at")
    private Date createdAt;
    @TableField("updated_at")
    private Date updatedAt;
}
