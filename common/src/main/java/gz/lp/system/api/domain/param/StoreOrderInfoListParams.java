/*
 * Paged order detail search by order number, verification code or phone, page 1 size 10 by
 * default.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class StoreOrderInfoListParams implements Serializable {
    /** 订单号 */
    private String order;
    /** 核销码 */
    private String code;
    private String phone;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}
