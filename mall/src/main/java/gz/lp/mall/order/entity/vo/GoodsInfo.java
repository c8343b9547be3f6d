/*
 * Carries one goods record together with its SKU, stock, store and pricing fields as a plain
 * serializable value object, with no behaviour of its own.
 */
package gz.lp.mall.order.entity.vo;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GoodsInfo implements Serializable {
    /**
     * 商品Id
     */
    private Integer goodsId;
    /**
     * 商品名称
     */
    private String goodsName;
    /**
     * 会员比例
     */
    private Integer vipRatio;
    /**
     * 周期日
     */
    private Integer periodicityDay;
    /**
     * 出租比例
     */
    private Integer scaleRatio;
    /**
     * 积分比例
     */
    private Integer integralRatio;
    /**
     * 删除标识
     */
    private Integer isDelete;
    /**
     * 商品状态
     */
    private Integer status;
    /**
     * 商品SKUId，不一定有sku
     */
    private Integer id;
    /**
     * sku skuId
     */
    private Integer skuId;
    /**
     * 规格值
     */
    private String specValue;
    /**
     * 库存
     */
    private Integer stock;
    /**
     * 店铺Id
     */
    private Integer storeId;
    /**
     * 店铺名称
     */
    private String storeName;
    /**
     * 商品图片地址
     */
    private String imageUrl;
    /**
     * 商品原价
     */
    private BigDecimal price;
    /**
     * 推送方式
     */
    private Integer pushType;
}
