/*
 * One goods card in the mini-program list: id, name, image, virtual sales count, display price and
 * price.
 */
package gz.lp.system.api.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 小程序商品列表项
 */
@Data
public class AppletGoodsListVo implements Serializable {
    private Integer id;
    private String name;
    private String image;
    private Integer virtualSalesNum;
    private BigDecimal minPrice;
    private BigDecimal price;
}
