/*
 * Mini-program store query carrying a latitude,longitude pair as one string.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryStoreParamForApplet implements Serializable {
    /** 纬度,经度 */
    private String longitudeLatitude;
}
