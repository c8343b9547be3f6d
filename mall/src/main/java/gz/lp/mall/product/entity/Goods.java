/*
 * Maps a row of la_goods through MyBatis-Plus, holding the goods-level settings for pricing and
 * points: the member-price, points-gift and points-deduction ratios, all percentages. It also
 * holds the rental length and the push method. SKUs, images, spec names, spec values and category
 * links live in separate tables that carry a goodsId.
 */
package gz.lp.mall.product.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 商品
 */
@Data
@TableName("la_goods")
public class Goods implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    /** 商品名称 */
    @TableField("name")
    private String name;
    /** 销售状态 0 下架 1 上架 */
    @TableField("status")
    private Integer status;
    /** 会员价比例(%) */
    @TableField("vip_ratio")
    private Integer vipRatio;
    /** 租赁周期天数，0 表示非租赁商品 */
    @TableField("periodicity_day")
    private Integer periodicityDay;
    /** 赠送积分比例(%) */
    @TableField("scale_ratio")
    private Integer scaleRatio;
    /** 积分抵扣比例(%) */
    @TableField("integral_ratio")
    private Integer integralRatio;
    /** 推送方式 */
    @TableField("push_type")
    private Integer pushType;
    /** 删除标识 0 正常 1 删除 */
    @TableField("is_delete")
    private Integer isDelete;
}
