/*
 * Store form used for both create and edit. When it is copied with FieldCopyUtils, fields left
 * null do not overwrite the entity.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 新增/编辑店铺；字段名与 Store 实体一致，便于属性拷贝
 */
@Data
public class AddAndEditStoreParam implements Serializable {
    private Integer storeId;
    private String storeName;
    private String storeAddress;
    private String storePhone;
    private Integer storeManager;
    private String storeIntroduction;
    private String storeImage;
    /**
     * Declared as a boxed Boolean, so an omitted value stays null instead of false.
     */
    private Boolean isEnabled;
    /** 纬度,经度 */
    private String longitudeLatitude;
}
