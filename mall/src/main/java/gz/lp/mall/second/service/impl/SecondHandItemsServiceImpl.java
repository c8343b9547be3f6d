/*
 * Implements the second-hand item service by pairing the item mapper with the image service.
 * Insert writes the item row first and then its images, which are tagged with that item's id.
 * Update copies fields onto the stored row, then deletes or adds images according to the list it
 * is given. The detail query joins the mapper's detail row with the item's image rows. Insert and
 * update are transactional, so an exception thrown out of them rolls back the item and image
 * writes together. Delete calls only the item mapper.
 */
package gz.lp.mall.second.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.core.utils.FieldCopyUtils;
import gz.lp.mall.second.entity.ItemImages;
import gz.lp.mall.second.entity.SecondHandItems;
import gz.lp.mall.second.mapper.SecondHandItemsMapper;
import gz.lp.mall.second.service.ItemImagesService;
import gz.lp.mall.second.service.SecondHandItemsService;
import gz.lp.system.api.domain.param.AddAndEditSecondParam;
import gz.lp.system.api.domain.param.DeleteSecondParam;
import gz.lp.system.api.domain.param.ItemImagesParam;
import gz.lp.system.api.domain.param.QuerySecondParam;
import gz.lp.system.api.domain.param.SecondParam;
import gz.lp.system.api.domain.vo.DetailSecondVo;
import gz.lp.system.api.domain.vo.ItemImagesVo;
import gz.lp.system.api.domain.vo.SecondDetailsVo;
import gz.lp.system.api.domain.vo.SecondVo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 二手物品信息表 服务实现类
 * </p>
 *
 */
@Service
public class SecondHandItemsServiceImpl extends ServiceImpl<SecondHandItemsMapper, SecondHandItems> implements SecondHandItemsService {
    /**
     * Field-injected; used both for the custom queries and for the insert, select, update and
     * delete calls below.
     */
    @Autowired
    private SecondHandItemsMapper  secondHandItemsMapper;
    /**
     * All reads and writes of image rows go through this service's generic list, saveBatch and
     * remove methods.
     */
    @Autowired
    private ItemImagesService  itemImagesService;

    /**
     * 插入二手物品（包含物品信息和图片）
     *
     * @param addAndEditParam 包含物品信息和图片参数的封装对象
     * @return 插入的物品ID
     */
    @Override
    @Transactional
    public int insertSecond(AddAndEditSecondParam addAndEditParam) {
        // Any failure is logged and rethrown as a RuntimeException. The default @Transactional
        // rollback covers runtime exceptions, so the item row and the image rows are undone
        // together.
        try {
            // 插入物品信息
            SecondParam secondParam = addAndEditParam.getSecondParam();
            SecondHandItems secondHandItems = new SecondHandItems();
            // createdAt is set before the copy. If SecondParam has a createdAt property of the
            // same type, copyProperties overwrites this value with it.
            secondHandItems.setCreatedAt(DateUtils.formatDate(DateUtils.getTime()));
            BeanUtils.copyProperties(secondParam, secondHandItems);
            // The images below and the return value both read getItemId from this entity, so they
            // depend on the insert filling in the generated key.
            secondHandItemsMapper.insert(secondHandItems);

            // 处理图片参数
            List<ItemImagesParam> itemImagesParams = addAndEditParam.getItemImagesParams();

            // A null or empty image list saves only the item.
            if (itemImagesParams != null && !itemImagesParams.isEmpty()) {
                // 批量保存图片
                List<ItemImages> images = itemImagesParams.stream().
                        map(it -> {
                            ItemImages itemImages = new ItemImages();
                            BeanUtils.copyProperties(it, itemImages);
                            // Set after the copy, so any item id carried by the image parameter is
                            // replaced with the new item's id.
                            itemImages.setItemId(secondHandItems.getItemId());
                            itemImages.setCreatedAt(DateUtils.formatDate(DateUtils.getTime()));
                            return itemImages;

                        }).collect(Collectors.toList());
                // Runs inside the same transaction as the item insert.
                itemImagesService.saveBatch(images);
            }

            // Returns the item id, not a row count, even though the result type is int.
            return secondHandItems.getItemId(); // 返回插入的物品ID

        } catch (Exception e) {
            log.error("插入二手物品失败", e);
            throw new RuntimeException("插入二手物品失败", e);
        }
    }
    /**
     * 更新二手物品（包含物品信息和图片）
     *
     * @param addAndEditParam 包含物品信息和图片参数的封装对象
     * @return 更新的记录数（固定返回1）
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int updateSecond(AddAndEditSecondParam addAndEditParam) {
        // 空参数校验
        if (addAndEditParam == null || addAndEditParam.getSecondParam() == null) {
            // Thrown before any database call is made.
            throw new IllegalArgumentException("参数不能为空");
        }
        // 更新物品基本信息
        SecondParam secondParam = addAndEditParam.getSecondParam();
        // Loads the stored row so that fields the parameter leaves null keep their stored values.
        SecondHandItems secondHandItems = secondHandItemsMapper
                .selectById(secondParam.getItemId());

        // An unknown id stops the update before any image is changed.
        if (secondHandItems == null) {
            throw new RuntimeException("二手物品不存在");
        }
        // 将参数属性拷贝到实体
        try {
            FieldCopyUtils.copyNonNullFields(secondHandItems, secondParam, false);
            // Set after the field copy, so the parameter cannot override the update timestamp.
            secondHandItems.setUpdatedAt(DateUtils.formatDate(DateUtils.getTime()));
            secondHandItemsMapper.updateById(secondHandItems);
        } catch (IllegalAccessException e) {
            // The checked reflection exception is wrapped so it can leave the method. With
            // rollbackFor = Exception.class, either form rolls back.
            log.error("修改二手物品失败", e);
            throw new RuntimeException("修改二手物品失败", e);
        }
        // 处理图片参数
        List<ItemImagesParam> itemImages = Optional
                .ofNullable(addAndEditParam.getItemImagesParams())
                .orElseGet(Collections::emptyList);

        // A missing image list has already become an empty list, so no images are deleted or added
        // in that case.
        processItemImages(itemImages, secondParam.getItemId());

        // Always 1 on success; failures surface as exceptions, and the row count from updateById
        // is not checked.
        return 1; // 返回更新成功标志
    }

    /**
     * 根据主键id删除二手物品
     *
     * @param deleteSecondParam 删除二手物品参数类
     * @return 删除的记录数
     */
    @Override
    public int deleteSecond(DeleteSecondParam deleteSecondParam) {
        // The id collection from the parameter goes straight to a batch delete by primary key. The
        // result is the number of item rows removed, and image rows are not touched here.
        return secondHandItemsMapper.deleteBatchIds(deleteSecondParam.getItemId());
    }

    /**
     * 分页查询二手商品(带筛选)
     *
     * @param querySecondParam 查询及分页参数
     * @return 分页结果
     */
    @Override
    public IPage<SecondVo> querySecond(QuerySecondParam querySecondParam) {
    // 构建带分页参数的Page对象
        Page<SecondVo> secondVoPage = new Page<>(querySecondParam.getPageNo(), querySecondParam.getPageSize());
        // 调用mapper方法
        return secondHandItemsMapper.querySecond(secondVoPage, querySecondParam);
    }

    /**
     * 查询详情信息
     *
     * @param id 二手物品ID
     * @return 物品详情及图片列表
     */
    @Override
    public SecondDetailsVo queryDetail(Integer id) {
        // 参数有效性校验
        if (id == null || id <= 0) {
            // For example, a null, 0 or -1 id is rejected before any query runs.
            log.error("查询二手商品详情失败: 非法ID参数");
            throw new IllegalArgumentException("商品ID不合法");
        }
        // 获取详细信息
        DetailSecondVo itemDetail = Optional.ofNullable(
                        secondHandItemsMapper.queryDetail(id))
                .orElseThrow(() -> {
                    // The log call sits in the supplier, so it runs only when no detail row is
                    // found.
                    log.error("查询二手商品详情失败: 未找到对应商品");
                    return new RuntimeException("商品不存在或已下架");
                });
        // 查询图片列表
        List<ItemImages> imageList = itemImagesService.list(
                new QueryWrapper<ItemImages>().eq("item_id", id)
        );
        // 转换为VO列表
        List<ItemImagesVo> images = imageList.stream()
                .map(im -> {
                    // Each image entity is copied into a VO by matching property names.
                    ItemImagesVo itemImagesVo = new ItemImagesVo();
                    BeanUtils.copyProperties(im, itemImagesVo);
                    return itemImagesVo;
                })
                .collect(Collectors.toList());
        // 组装响应数据
        SecondDetailsVo secondDetailsVo = new SecondDetailsVo();
        // An item with no images gets an empty list rather than null.
        secondDetailsVo.setDetailSecondVo(itemDetail);
        secondDetailsVo.setItemImages(images);
        return secondDetailsVo;
    }

    /**
     * 处理二手物品图片的方法
     *
     * @param itemImageParams 待处理的图片参数列表
     * @param itemId 关联的二手物品ID
     */
    private void processItemImages(List<ItemImagesParam> itemImageParams,
                                   Integer itemId) {

        // 将参数转换为实体对象
        List<ItemImages> itemImages = itemImageParams.stream()
                .map(param -> {
                    // The itemId of each entity decides its fate. Take item 9 with params {imageId
                    // 5, itemId 9} and {no itemId}: image 5 is deleted, but only if it belongs to
                    // item 9. The second param is inserted as a new image of item 9.
                    ItemImages image = new ItemImages();
                    BeanUtils.copyProperties(param, image);
                    return image;
                })
                .collect(Collectors.toList());

        // 分离已有图片和新增图片
        Map<Boolean, List<ItemImages>> partitionedImages = itemImages.stream()
                .collect(Collectors.partitioningBy(
                        it -> it.getItemId() != null  // 判断条件：是否包含物品ID
                ));

        // 处理需要删除的图片（已存在的图片）
        List<Integer> imageIdsToDelete = partitionedImages
                .getOrDefault(true, Collections.emptyList()) // 获取已有图片列表
                .stream()
                .map(ItemImages::getImageId)                // 提取图片ID
                .filter(Objects::nonNull)                   // 过滤空ID
                .collect(Collectors.toList());

        // 执行批量删除操作
        if (!imageIdsToDelete.isEmpty()) {
            // 只删除属于本物品的图片
            itemImagesService.remove(new LambdaQueryWrapper<ItemImages>()
                    .in(ItemImages::getImageId, imageIdsToDelete).eq(ItemImages::getItemId, itemId));
        }

        // 处理需要新增的图片
        List<ItemImages> newImages = partitionedImages
                .getOrDefault(false, Collections.emptyList()) // 获取新增图片列表
                .stream()
                .map(it -> {
                    // Copied into a fresh entity so that the owning item id and creation time are
                    // set here, whatever the parameter held.
                    ItemImages newImage = new ItemImages();
                    BeanUtils.copyProperties(it, newImage);
                    newImage.setItemId(itemId);             // 关联二手物品ID
                    newImage.setCreatedAt(DateUtils.formatDate(DateUtils.getTime()));
                    return newImage;
                })
                .collect(Collectors.toList());

        // 执行批量保存操作
        if (!newImages.isEmpty()) {
            // Skipped when nothing is new. Stored images that are not listed in the parameter stay
            // as they are.
            itemImagesService.saveBatch(newImages);
        }
    }
}
