/*
 * Maps a row of the store_order table through MyBatis-Plus, holding an order's totals, payment
 * state and out trade number. The id uses IdType.AUTO, so the database generates it on insert.
 * Lombok supplies a builder and an all-argument constructor, and @NoArgsConstructor keeps the
 * no-argument constructor that @Builder alone would not provide. The paid field has no
 * @TableField, so it maps by default naming.
 */
package gz.lp.mall.order.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description 商品订单表
 */
@Data
@TableName("store_order")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class StoreOrder implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 自增id
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    /**
     * 订单号
     */
    @TableField("order_id")
    private String orderId;
    /**
     * 用户id
     */
    @TableField("mid")
    private Integer mid;
    /**
     * 商品数量
     */
    @TableField("total_num")
    private Integer totalNum;
    /**
     * 商品总金额
     */
    @TableField("total_price")
    private BigDecimal totalPrice;
    /**
     * 支付金额
     */
    @TableField("pay_price")
    private BigDecimal payPrice;
    /**
     * 支付时间
     */
    @TableField("pay_time")
    private Date payTime;
    /**
     * 创建时间
     */
    @TableField("create_time")
    private Date createTime;
    /**
     * 是否支付
     */

    private Integer paid;
    /**
     * 是否删除
     */
    @TableField("is_del")
    private Integer isDel;
    /**
     * 更新时间
     */
    @TableField("update_time")
    private Date updateTime;
    /**
     * 微信支付订单号
     */
    @TableField("out_trade_no")
    private String outTradeNo;
}
