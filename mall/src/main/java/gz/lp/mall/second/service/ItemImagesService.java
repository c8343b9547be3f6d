package gz.lp.mall.second.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.second.entity.ItemImages;

/**
 * <p>
 * 二手物品图片表 服务类
 * </p>
 *
 */
public interface ItemImagesService extends IService<ItemImages> {

}
