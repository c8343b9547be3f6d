package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 核销优惠券参数
 */
@Data
public class UseCouponVo implements Serializable {
    /** 领券记录ID */
    private Integer id;
}
