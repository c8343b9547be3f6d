package gz.lp.mall.second.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 二手物品图片表 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/itemImages")
public class ItemImagesController {

}
