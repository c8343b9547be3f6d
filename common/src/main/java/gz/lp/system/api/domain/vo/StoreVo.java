/*
 * Store details: name, address, phone, introduction, image and a combined latitude,longitude
 * string.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 门店信息
 */
@Data
public class StoreVo implements Serializable {
    private Integer storeId;
    private String storeName;
    private String storeAddress;
    private String storePhone;
    private String storeIntroduction;
    private String storeImage;
    /** 纬度,经度 */
    private String longitudeLatitude;
}
