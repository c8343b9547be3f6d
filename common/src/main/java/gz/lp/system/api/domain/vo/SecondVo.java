/*
 * One row of the second-hand item page list: seller, title, description, price, contact, status,
 * one cover image URL and creation time in GMT+8.
 */
package gz.lp.system.api.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 二手物品分页列表项
 */
@Data
public class SecondVo implements Serializable {
    private Integer itemId;
    private Integer memberId;
    private String title;
    private String description;
    private BigDecimal price;
    private String contactPhone;
    private Integer status;
    /** 首图 */
    private String imageUrl;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createdAt;
}
