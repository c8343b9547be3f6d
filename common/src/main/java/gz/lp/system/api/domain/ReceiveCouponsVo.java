package gz.lp.system.api.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 领取优惠券参数
 */
@Data
public class ReceiveCouponsVo implements Serializable {
    /** 优惠券ID */
    private Integer id;
    /** 会员ID */
    private Integer userId;
}
