package gz.lp.system.api.vo;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Data;

/**
 * 拒绝退款参数
 */
@Data
public class RejectRefundVo implements Serializable {
    /** 订单明细ID */
    @NotNull(message = "参数异常")
    private Integer id;
    /** 拒绝原因 */
    @NotBlank(message = "参数异常")
    private String refundReason;
}
