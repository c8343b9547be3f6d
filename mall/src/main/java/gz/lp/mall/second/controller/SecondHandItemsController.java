package gz.lp.mall.second.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 二手物品信息表 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/secondHandItems")
public class SecondHandItemsController {

}
