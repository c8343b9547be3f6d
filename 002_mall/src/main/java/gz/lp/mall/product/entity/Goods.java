package gz.lp.mall.product.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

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
    /** 商品货号 */
    @TableField("code")
    private String code;
    /** 主图 */
    @TableField("image")
    private String image;
    /** 商品描述 */
    @TableField("description")
    private String description;
    /** 商品详情 */
    @TableField("content")
    private String content;
    /** 规格类型 1 单规格 2 多规格 */
    @TableField("spec_type")
    private Integer specType;
    /** 销售状态 0 下架 1 上架 */
    @TableField("status")
    private Integer status;
    /** 最低价 */
    @TableField("min_price")
    private BigDecimal minPrice;
    /** 最高价 */
    @TableField("max_price")
    private BigDecimal maxPrice;
    /** 总库存 */
    @TableField("total_stock")
    private Integer totalStock;
    /** 库存预警 */
    @TableField("stock_warning")
    private Integer stockWarning;
    /** 销量 */
    @TableField("sales_num")
    private Integer salesNum;
    /** 虚拟销量 */
    @TableField("virtual_sales_num")
    private Integer virtualSalesNum;
    /** 点击量 */
    @TableField("click_num")
    private Integer clickNum;
    /** 虚拟点击量 */
    @TableField("virtual_click_num")
    private Integer virtualClickNum;
    /** 运费类型 1 或 2 */
    @TableField("express_type")
    private Integer expressType;
    /** 运费模板id */
    @TableField("express_template_id")
    private Integer expressTemplateId;
    /** 是否快递发货 */
    @TableField("is_express")
    private Integer isExpress;
    /** 是否自提 */
    @TableField("is_selffetch")
    private Integer isSelffetch;
    /** 推荐状态 */
    @TableField("recommended")
    private Integer recommended;
    /** 七天无理由退货 */
    @TableField("seven")
    private Integer seven;
    /** 排序 */
    @TableField("sort")
    private Integer sort;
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
    @TableField("create_time")
    private Date createTime;
    @TableField("update_time")
    private Date updateTime;
}
