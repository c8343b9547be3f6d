/*
 * One second-hand item image as returned, with URL and sort position.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 二手物品图片
 */
@Data
public class ItemImagesVo implements Serializable {
    private Integer imageId;
    private Integer itemId;
    private String imageUrl;
    private Integer sort;
}
