/*
 * Implements the store operations over StoreMapper with MyBatis-Plus wrappers: admin listing,
 * creation, editing and soft deletion, an applet list sorted by distance from a given position,
 * and a per-store goods view grouped into categories. Listing, detail, edit and delete lookups
 * filter on is_del = 0, and deletion sets that flag instead of removing the row. Edit and delete
 * pass through checkManager, which applies the same ownership rule as queryStore: a non-admin
 * login may only act on stores whose manager is their own user id.
 */
package gz.lp.mall.store.service.impl;

import com.alibaba.nacos.api.utils.StringUtils;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import gz.lp.common.core.exception.ServiceException;
import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.core.utils.FieldCopyUtils;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.cache.CacheTools;
import gz.lp.mall.product.entity.GoodsCategory;
import gz.lp.mall.product.mapper.GoodsCategoryMapper;
import gz.lp.mall.store.entity.Store;
import gz.lp.mall.store.mapper.StoreMapper;
import gz.lp.mall.store.param.StoreNameParam;
import gz.lp.mall.store.service.StoreService;
import gz.lp.mall.tool.DistanceUtils;
import gz.lp.system.api.domain.param.AddAndEditStoreParam;
import gz.lp.system.api.domain.param.DeleteStoreParam;
import gz.lp.system.api.domain.param.QueryStoreParam;
import gz.lp.system.api.domain.param.QueryStoreParamForApplet;
import gz.lp.system.api.domain.vo.CategoryNode;
import gz.lp.system.api.domain.vo.InventoryCategoryVo;
import gz.lp.system.api.domain.vo.InventoryGoodsForAppletVo;
import gz.lp.system.api.domain.vo.QueryStoreVO;
import gz.lp.system.api.domain.vo.StoreVo;
import gz.lp.system.api.vo.PriceWithPointsVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StoreServiceImpl extends ServiceImpl<StoreMapper, Store> implements StoreService {

    @Autowired
    private StoreMapper storeMapper;
    /**
     * Used only in getGoodsForStore, to find the category matched by code whose goods get a
     * price-with-points value.
     */
    @Autowired
    GoodsCategoryMapper goodsCategoryMapper;

    /**
     * Selects only id, name, image and introduction into QueryStoreVO, with an optional fuzzy name
     * match.
     */
    @Override
    public List<QueryStoreVO> queryStore(QueryStoreParam queryStoreParam) {
        MPJLambdaWrapper<Store> storeMPJLambdaWrapper = new MPJLambdaWrapper<Store>(Store.class)
                .select(Store::getStoreId, Store::getStoreName, Store::getStoreImage, Store::getStoreIntroduction);

        if (!StringUtils.isEmpty(queryStoreParam.getStoreName())) {
            storeMPJLambdaWrapper.like(Store::getStoreName, queryStoreParam.getStoreName());
        }

        Long userId = SecurityUtils.getLoginUser().getSysUser().getUserId();
        // Non-admins are always limited to their own stores, and any manager filter in the
        // parameter is ignored for them.
        if (!SecurityUtils.isAdmin(userId)) {
            storeMPJLambdaWrapper.eq(Store::getStoreManager, userId);
        } else if (queryStoreParam.getStoreManager() != null && queryStoreParam.getStoreManager() != 1) {
            storeMPJLambdaWrapper.eq(Store::getStoreManager, queryStoreParam.getStoreManager());
        }

        storeMPJLambdaWrapper.eq(Store::getIsDel,0);
        return storeMapper.selectJoinList(QueryStoreVO.class,storeMPJLambdaWrapper);
    }

    @Override
    public int insertStore(AddAndEditStoreParam addAndEditStoreParam) {
        Store store = new Store();
        store.setCreatedAt(DateUtils.formatDate(DateUtils.getTime()));
        // Any exception from the field copy or the insert is rethrown as a generic
        // ServiceException; the result is the inserted row count.
        try {
            FieldCopyUtils.copyNonNullFields(store,addAndEditStoreParam,true);
            return storeMapper.insert(store);
        } catch (Exception e) {
            throw new ServiceException("出错了！");
        }
    }

    @Override
    public int editStore(AddAndEditStoreParam addAndEditStoreParam) {
        Store store = storeMapper.selectOne(new QueryWrapper<Store>().eq("store_id", addAndEditStoreParam.getStoreId()).eq("is_del", 0));
        // Called outside the try block so its own "not found or no permission" message is not
        // replaced by the generic one.
        checkManager(store);
        try {
            FieldCopyUtils.copyNonNullFields(store,addAndEditStoreParam,false);
            // Set after the copy, so the stored update time is always the current time whatever
            // the parameter holds.
            store.setUpdatedAt(DateUtils.formatDate(DateUtils.getTime()));
            return storeMapper.updateById(store);
        } catch (Exception e) {
            throw new ServiceException("出错了！");
        }
    }

    @Override
    public int deleteStore(DeleteStoreParam deleteStoreParam) {
        Store store = storeMapper.selectOne(new QueryWrapper<Store>().eq("store_id", deleteStoreParam.getStoreId()).eq("is_del", 0));
        checkManager(store);
        // Soft delete; because the lookup above requires is_del = 0, deleting the same store twice
        // fails in checkManager.
        store.setIsDel(true);
        store.setUpdatedAt(DateUtils.formatDate(DateUtils.getTime()));
        return storeMapper.updateById(store);
    }

    /**
     * 门店须存在；与查询一致，非超级管理员只能操作自己管理的门店
     */
    private void checkManager(Store store) {
        Long userId = SecurityUtils.getLoginUser().getSysUser().getUserId();
        // Example: a non-admin with user id 7 acting on a store managed by 9 is rejected, while an
        // admin passes for any existing store.
        if (store == null || (!SecurityUtils.isAdmin(userId) && !Objects.equals(store.getStoreManager(), userId.intValue()))) {
            throw new ServiceException("门店不存在或无权操作");
        }
    }

    @Override
    public List<StoreNameParam> queryStoreNameAndId() {
        return storeMapper.getStoreNameAndId();
    }

    @Override
    public AddAndEditStoreParam queryDetails(String id) {
        // Only a non-deleted store is returned; deleted or unknown ids both give "store does not
        // exist".
        Store store = storeMapper.selectOne(new QueryWrapper<Store>().eq("store_id", id).eq("is_del", 0));
        if (store == null) {
            throw new ServiceException("门店不存在");
        }
        AddAndEditStoreParam addAndEditStoreParam = new AddAndEditStoreParam();
        BeanUtils.copyProperties(store,addAndEditStoreParam);
        return addAndEditStoreParam;
    }

    @Override
    public List<Store> queryStoreForApplet(QueryStoreParamForApplet queryStoreParamForApplet) {
        // Without a position, all non-deleted stores come back in query order with no distance
        // set.
        if(StringUtils.isEmpty(queryStoreParamForApplet.getLongitudeLatitude())) {
            return storeMapper.selectList(new QueryWrapper<Store>().eq("is_del", 0));
        }
        // 解析输入的经纬度
        String[] inputParts = queryStoreParamForApplet.getLongitudeLatitude().split(",");
        // "23.1,113.2" splits into two parts and passes; "23.1" or "1,2,3" is rejected.
        if (inputParts.length != 2) {
            throw new IllegalArgumentException("经纬度格式错误");
        }
        // The first part is used as latitude and the second as longitude, the same order used for
        // each store; a non-numeric input part throws NumberFormatException to the caller.
        double targetLat = Double.parseDouble(inputParts[0].trim());
        double targetLon = Double.parseDouble(inputParts[1].trim());

        // 查询所有未删除的门店
        QueryWrapper<Store> wrapper = new QueryWrapper<Store>().eq("is_del", 0);
        List<Store> stores = storeMapper.selectList(wrapper);

        // 计算距离
        for (Store store : stores) {
            // String.valueOf turns a null coordinate into "null", one part, so such a store lands
            // in the MAX_VALUE branch instead of failing.
            String[] storeParts = String.valueOf(store.getLongitudeLatitude()).split(",");
            if (storeParts.length != 2) {
                // 如果门店经纬度格式错误，直接赋值为最大距离，排到末尾
                store.setDistance(Double.MAX_VALUE);
                continue;
            }
            try {
                double storeLat = Double.parseDouble(storeParts[0].trim());
                double storeLon = Double.parseDouble(storeParts[1].trim());
                double distance = DistanceUtils.calculateDistance(targetLat, targetLon, storeLat, storeLon);
                store.setDistance(distance);
            } catch (NumberFormatException e) {
                // 如果经纬度无法解析为数字，也赋值为最大距离
                store.setDistance(Double.MAX_VALUE);
            }
        }

        // 按距离升序排序，距离为最大值的会自动排在最后
        stores.sort(Comparator.comparingDouble(Store::getDistance));

        return stores;
    }

    @Override
    public InventoryGoodsForAppletVo getGoodsForStore(Integer id) {

        // Looked up by primary key without an is_del filter.
        Store store = storeMapper.selectById(id);
        if (store == null) {
            throw new ServiceException("门店不存在");
        }
        StoreVo storeVo = new StoreVo();
        BeanUtils.copyProperties(store,storeVo);
        List<InventoryCategoryVo> goods = storeMapper.getGoods(id);
        // VIP status comes from the logged-in member, so this method needs a member login.
        Integer isVip = SecurityUtils.getLoginUser().getMember().getIsVip();
        GoodsCategory goodsCategory = goodsCategoryMapper.selectOne(new QueryWrapper<GoodsCategory>().eq("code", "code123"));
        // If no category has that code, pointId stays null, the filter below matches nothing and
        // no goods get a price-with-points value.
        Integer pointId = goodsCategory == null ? null : goodsCategory.getId();
        goods.stream().filter(go->go.getCategoryId().equals(pointId))
                .forEach(
                        go->{
                            PriceWithPointsVo calculate = CacheTools.calculate(go.getPrice(), go.getIntegralRatio());
                            go.setPriceWithPointsVo(calculate);
                        }
                );
        // Example: price 50.00 with vipRatio 80 gives minPrice 50.00 × 80 / 100 = 40.00; goods
        // with a null or 0 ratio keep minPrice as loaded.
        if(isVip==1){
            //如果会员 则拿到对应折扣率
           goods.stream()
                   .filter(vo->vo.getVipRatio()!=null&&vo.getVipRatio()!=0)
                   .forEach(vo->vo.setMinPrice(vo.getPrice().multiply(new BigDecimal(vo.getVipRatio())).divide(BigDecimal.valueOf(100))));
        }
        // groupingBy collects into a HashMap, so category order in the result is not tied to query
        // order, while goods inside each list keep query order.
        Map<Integer, List<InventoryCategoryVo>> goodsByCategory = goods.stream()
                .collect(Collectors.groupingBy(InventoryCategoryVo::getCategoryId));
        // 构建 CategoryNode 列表
        List<CategoryNode> categoryNodes = new ArrayList<>();
        // With no goods the map is empty and the store is returned with an empty category list;
        // every group has at least one element, so get(0) below cannot fail.
        goodsByCategory.forEach((categoryId, goodsList) -> {
            // 获取该分类的基本信息（假设同一分类下所有商品的分类信息相同，取第一个商品的分类信息即可）
            InventoryCategoryVo inventoryCategoryVo = goodsList.get(0);
            // 创建 CategoryNode 对象并赋值
            CategoryNode node = new CategoryNode();
            node.setCategoryId(categoryId);
            node.setCategoryName(inventoryCategoryVo.getCategoryName());
            node.setCategoryImage(inventoryCategoryVo.getCategoryImage());
            node.setGoodsList(goodsList);
            // 将构建好的 CategoryNode 添加到列表中
            categoryNodes.add(node);
        });

        InventoryGoodsForAppletVo inventoryGoodsForAppletVo = new InventoryGoodsForAppletVo();
        inventoryGoodsForAppletVo.setStore(storeVo);
        inventoryGoodsForAppletVo.setCategoryNode(categoryNodes);
        return inventoryGoodsForAppletVo;
    }

    @Override
    public List<StoreVo> CheckStoresByProducts(Integer SKUId) {
        // Delegates entirely to the mapper's queryStoreInfo with the given SKU id.
        return storeMapper.queryStoreInfo(SKUId);
    }
}
