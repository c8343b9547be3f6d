/*
 * Detail request carrying the store id as a string.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryDetailParam implements Serializable {
    /** 店铺id */
    private String id;
}
