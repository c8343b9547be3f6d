package gz.lp.mall.second.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.mall.second.entity.ItemImages;
import gz.lp.mall.second.mapper.ItemImagesMapper;
import gz.lp.mall.second.service.ItemImagesService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 二手物品图片表 服务实现类
 * </p>
 *
 */
@Service
public class ItemImagesServiceImpl extends ServiceImpl<ItemImagesMapper, ItemImages> implements ItemImagesService {

}
