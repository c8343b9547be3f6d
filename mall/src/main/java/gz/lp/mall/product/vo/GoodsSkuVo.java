package gz.lp.mall.product.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * An element of GoodsUpdateValidate.specValueList. No file reads a field of it yet, so it declares none.
 */
@Data
public class GoodsSkuVo implements Serializable {
}
