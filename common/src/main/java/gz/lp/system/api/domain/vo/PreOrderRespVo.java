/*
 * Wraps the pre-order's OrderInfoDto under the orderInfoVo key.
 */
package gz.lp.system.api.domain.vo;

import gz.lp.system.api.domain.dto.OrderInfoDto;

import java.io.Serializable;

import lombok.Data;

@Data
public class PreOrderRespVo implements Serializable {
    private OrderInfoDto orderInfoVo;
}
