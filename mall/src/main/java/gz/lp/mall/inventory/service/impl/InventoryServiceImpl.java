/*
 * Implements InventoryService over InventoryMapper. Rows are not physically removed: delete sets
 * is_del to 1. The lookups built here with query or join wrappers match only rows with is_del = 0.
 * Stock changes in three ways: operationStock locks the row and writes a computed value,
 * editInventoryInfo adds to it in SQL, and editInventory copies the request's non-null fields onto
 * the loaded row. Insert paths stamp created and updated times before saving.
 */
package gz.lp.mall.inventory.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import gz.lp.common.core.api.R;
import gz.lp.common.core.exception.ServiceException;
import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.core.utils.StringUtil;
import gz.lp.common.core.utils.FieldCopyUtils;
import gz.lp.mall.inventory.entity.Inventory;
import gz.lp.mall.inventory.mapper.InventoryMapper;
import gz.lp.mall.inventory.service.InventoryService;
import gz.lp.mall.inventory.vo.EditInventoryInfoVo;
import gz.lp.mall.product.entity.GoodsSku;
import gz.lp.system.api.domain.dto.ProductSpecStockDto;
import gz.lp.system.api.domain.param.AddInventoryParam;
import gz.lp.system.api.domain.param.DeleteInventoryParam;
import gz.lp.system.api.domain.param.EditInventoryParam;
import gz.lp.system.api.domain.param.InventoryParam;
import gz.lp.mall.inventory.param.QueryInventoryParam;
import gz.lp.system.api.domain.vo.QueryInventoryVo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 商品库存 服务实现类
 * </p>
 */
@Service
public class InventoryServiceImpl extends ServiceImpl<InventoryMapper, Inventory> implements InventoryService {

    @Autowired
    private InventoryMapper inventoryMapper;

    @Override
    public List<Inventory> insertInventory(AddInventoryParam addInventoryParam) {
        List<InventoryParam> inventoryParams = addInventoryParam.getInventoryParams();
        List<Inventory> collect = null;
        // With an empty parameter list no lookup runs and null is returned.
        if (inventoryParams.size() > 0) {
            List<Integer> ids = inventoryParams.stream().map(in -> in.getSpecId()).collect(Collectors.toList());
            // Rejects the whole batch if any spec already exists in this store, e.g. specs [5, 7]
            // with 7 already present throw and nothing is built.
            List<Inventory> productInventories = inventoryMapper.queryIds(ids, String.valueOf(addInventoryParam.getStoreId()));
            if (productInventories.size() > 0) {
                throw new ServiceException("当前选择的规格已存在！");
            }
            collect = inventoryParams.stream().map(in -> {
                Inventory productInventory = Inventory.builder().build();
                try {
                    // Copies the parameter's non-null fields first, so the store id and creation
                    // time set next win over any copied values.
                    FieldCopyUtils.copyNonNullFields(productInventory, in, true);
                    productInventory.setStoreId(addInventoryParam.getStoreId());
                    productInventory.setCreatedAt(DateUtils.formatDate(DateUtils.getTime()));
                } catch (IllegalAccessException e) {
                    // The reflective copy's checked exception is rethrown unchecked.
                    throw new RuntimeException(e);
                }
                return productInventory;
            }).collect(Collectors.toList());
        }
        return collect;
    }

    @Override
    public IPage<QueryInventoryVo> queryInventory(QueryInventoryParam queryInventoryParam) {
        // Page is 1-based as MyBatis-Plus counts it, e.g. pageNo 2 and pageSize 10 ask for rows 11
        // to 20.
        Page<QueryInventoryVo> page = new Page<>(queryInventoryParam.getPageNo().intValue(), queryInventoryParam.getPageSize().intValue());
        return inventoryMapper.query(page,queryInventoryParam);
    }

    @Override
    public int editInventory(EditInventoryParam editInventoryParam) {
        // Only an undeleted row can be edited.
        Inventory productInventory = inventoryMapper.selectOne(new QueryWrapper<Inventory>().eq("inventory_id", editInventoryParam.getInventoryId()).eq("is_del", 0));
        if(null == productInventory){
            throw new ServiceException("未找到当前商品库存！");
        }
        try {
            // Copying onto the loaded entity keeps stored values for every field the request
            // leaves null before updateById writes the row back.
            FieldCopyUtils.copyNonNullFields(productInventory, editInventoryParam, false);
            return inventoryMapper.updateById(productInventory);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int deleteInventory(DeleteInventoryParam deleteInventoryParam) {
        Inventory productInventory = inventoryMapper.selectOne(new QueryWrapper<Inventory>().eq("inventory_id", deleteInventoryParam.getInventoryId()).eq("is_del", 0));
        if(null == productInventory){
            throw new ServiceException("未找到当前商品库存！");
        }
        // Soft delete: the row stays in the table, and the is_del = 0 filters used here skip it
        // from then on.
        productInventory.setIsDel(1);
        productInventory.setUpdatedAt(DateUtils.formatDate(DateUtils.getTime()));
        return inventoryMapper.updateById(productInventory);
    }

    @Override
    public ProductSpecStockDto queryProductSpecStock(Integer specId, Integer storeId, Integer productId) {
        // Joins the goods SKU whose id equals the spec id so the DTO can carry the goods id as
        // productId. LIMIT 1 with ascending inventory id picks one row when several match.
        return inventoryMapper.selectJoinOne(ProductSpecStockDto.class, new MPJLambdaWrapper<Inventory>(Inventory.class)
                .selectAs(Inventory::getInventoryId, ProductSpecStockDto::getInventoryId)
                .selectAs(GoodsSku::getGoodsId, ProductSpecStockDto::getProductId)
                .selectAs(Inventory::getSpecId, ProductSpecStockDto::getSpecId)
                .selectAs(Inventory::getStoreId, ProductSpecStockDto::getStoreId)
                .selectAs(Inventory::getStock, ProductSpecStockDto::getStock)
                .innerJoin(GoodsSku.class, GoodsSku::getId, Inventory::getSpecId)
                .eq(Inventory::getSpecId, specId)
                .eq(Inventory::getStoreId, storeId)
                .eq(productId != null, GoodsSku::getGoodsId, productId)
                .eq(Inventory::getIsDel, 0)
                .orderByAsc(Inventory::getInventoryId)
                .last("LIMIT 1"));
    }

    /**
     * 通过商品规格查询商家的集合
     *
     * @param specIds
     * @return
     */
    @Override
    public List<Integer> getStoreListBySpecId(String specIds) {
        if (StringUtil.isNotBlank(specIds)) {
            // Splits on commas, e.g. "3,8" matches specs 3 and 8. Selecting distinct store_id
            // lists each store once.
            return inventoryMapper.selectList(new QueryWrapper<Inventory>().select("distinct store_id").in("spec_id", Arrays.asList(specIds.split(","))).eq("is_del", 0))
                    .stream().map(Inventory::getStoreId).toList();
        }
        // A blank or null input returns null rather than an empty list.
        return null;
    }

    /**
     * 操作库存，成功返回true、失败返回false
     *
     * @param inventoryId
     * @param num
     * @param type        加add、减sub
     * @return
     */
    @Override
    public boolean operationStock(Integer inventoryId, Integer num, String type) {
        // Locked read, so the check below and updateById see the same stock value.
        Inventory inventory = inventoryMapper.selectForUpdate(inventoryId);
        // "sub" subtracts only when the result stays non-negative, e.g. stock 3 with num 5 returns
        // false and leaves the row unchanged. Any other type value adds num.
        if ("sub".equals(type)) {
            if (inventory.getStock() - num < 0) {
                return false;
            } else {
                inventory.setStock(inventory.getStock() - num);
            }
        } else {
            inventory.setStock(inventory.getStock() + num);
        }
        // True when the write touched at least one row.
        return inventoryMapper.updateById(inventory) > 0;
    }

    @Override
    public R addInventoryInfo(List<Inventory> list) {
        // Only the first element is checked; the spec id and store id of later rows are taken as
        // given.
        if (list.get(0).getSpecId() == null || list.get(0).getStoreId() == 0){
            return R.failed("参数有误，请刷新重试！");
        }
        // Every row gets the current time as both created and updated time.
        for (Inventory item : list) {
            item.setCreatedAt(new Date());
            item.setUpdatedAt(new Date());
        }

        if (this.saveBatch(list)) {
            return R.success("添加成功");
        }else {
            return R.failed("添加失败！");
        }
    }

    /**
     * Single-row insert with the same spec and store check as addInventoryInfo, plus a stock of at
     * least 1.
     */
    private R addInfo(Inventory inventory) {
        if (inventory.getSpecId() == null || inventory.getStoreId() == 0){
            return R.failed("参数有误，请刷新重试！");
        }
        if (inventory.getStock() < 1) {
            return R.failed("库存不能小于1");
        }
        inventory.setCreatedAt(new Date());
        inventory.setUpdatedAt(new Date());
        int insert = inventoryMapper.insert(inventory);
        if (insert > 0) {
            return R.success("添加成功");
        }else {
            return R.failed("添加失败！");
        }
    }

    @Override
    public List<Inventory> queryIdByStoreId(Integer storeId, String date) {
        return baseMapper.queryIdByStoreId(storeId, date);
    }

    @Override
    public R editInventoryInfo(EditInventoryInfoVo vo) {
        // An inventory id of 0 counts as missing; addStock, safetyStock and status must all be
        // present.
        if (vo.getInventoryId() == null || vo.getInventoryId() == 0 || vo.getAddStock() == null || vo.getSafetyStock() == null || vo.getStatus() == null){
            return R.failed("编辑失败！请刷新重试！");
        }
        // 库存在原有基础上增加 addStock
        Inventory inventory = Inventory.builder().safetyStock(vo.getSafetyStock()).status(vo.getStatus()).build();
        // The {0} placeholder binds addStock as a parameter, e.g. stock 10 with addStock 5 becomes
        // 15 and addStock -3 becomes 7. The entity's non-null fields are set in the same
        // statement.
        if (this.update(inventory, new LambdaUpdateWrapper<Inventory>().setSql("stock = stock + {0}", vo.getAddStock())
                .eq(Inventory::getInventoryId, vo.getInventoryId()))) {
            return R.success("编辑成功");
        }else {
            return R.failed("编辑失败！");
        }
    }
}
