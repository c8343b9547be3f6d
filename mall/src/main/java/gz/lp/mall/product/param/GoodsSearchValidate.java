package gz.lp.mall.product.param;

import java.io.Serializable;

import lombok.Data;

/**
 * Search conditions of GoodsMapper.queryList. No file reads a field of it yet, so it declares none.
 */
@Data
public class GoodsSearchValidate implements Serializable {
}
