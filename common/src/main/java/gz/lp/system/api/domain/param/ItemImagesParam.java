/*
 * One image of a second-hand item, with its URL and sort order within the item.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 二手物品图片；编辑时带 itemId 的图片会被删除，不带的作为新图片添加
 */
@Data
public class ItemImagesParam implements Serializable {
    private Integer imageId;
    private Integer itemId;
    private String imageUrl;
    private Integer sort;
}
