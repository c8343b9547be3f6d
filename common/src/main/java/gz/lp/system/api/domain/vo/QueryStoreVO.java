/*
 * Store list row: id, name, image and introduction only.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 后台门店列表项
 */
@Data
public class QueryStoreVO implements Serializable {
    private Integer storeId;
    private String storeName;
    private String storeImage;
    private String storeIntroduction;
}
