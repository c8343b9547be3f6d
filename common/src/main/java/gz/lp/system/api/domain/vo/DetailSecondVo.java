/*
 * Full detail of one second-hand item, with seller member, price, contact phone and status;
 * created and updated times serialize as yyyy-MM-dd HH:mm:ss in GMT+8.
 */
package gz.lp.system.api.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 二手物品详情
 */
@Data
public class DetailSecondVo implements Serializable {
    private Integer itemId;
    private Integer memberId;
    private String title;
    private String description;
    private BigDecimal price;
    private String contactPhone;
    private Integer status;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createdAt;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updatedAt;
}
