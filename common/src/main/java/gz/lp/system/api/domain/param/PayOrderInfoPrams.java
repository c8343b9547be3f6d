/*
 * Request body naming one order detail line by its id.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class PayOrderInfoPrams implements Serializable {
    /** 订单明细id */
    private Integer id;
}
