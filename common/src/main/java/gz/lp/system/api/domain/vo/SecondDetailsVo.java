/*
 * Second-hand item detail paired with its list of images.
 */
package gz.lp.system.api.domain.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 二手物品详情及图片
 */
@Data
public class SecondDetailsVo implements Serializable {
    private DetailSecondVo detailSecondVo;
    private List<ItemImagesVo> itemImages;
}
