package gz.lp.mall.cache;

import gz.lp.system.api.vo.AppletGoodsListVo;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What the goods cache keeps under a CacheTools.generateCacheKey key: the rows of one page and the
 * total row count of the query.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageCache implements Serializable {

    /** 该页商品 */
    private List<AppletGoodsListVo> data;

    /** 总条数 */
    private Long total;
}
