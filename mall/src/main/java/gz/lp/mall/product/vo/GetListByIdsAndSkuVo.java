package gz.lp.mall.product.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * A row of GoodsMapper.getListByIdsAndSku. No file reads a field of it yet, so it declares none.
 */
@Data
public class GetListByIdsAndSkuVo implements Serializable {
}
