/*
 * Exposes store inventory operations as POST endpoints under /inventory, each taking a JSON body
 * and delegating to InventoryService. The plain CRUD endpoints wrap the service's return value in
 * R.success. addInventoryInfo and editInventoryInfo instead return the service's own R, so its
 * validation messages reach the caller unchanged. addInventory is the only two-step call: the
 * service first builds rows, then this controller persists them.
 */
package gz.lp.mall.inventory.controller;

import gz.lp.common.core.api.R;
import gz.lp.mall.inventory.entity.Inventory;
import gz.lp.mall.inventory.service.InventoryService;
import gz.lp.mall.inventory.vo.EditInventoryInfoVo;
import gz.lp.system.api.domain.param.AddInventoryParam;
import gz.lp.system.api.domain.param.DeleteInventoryParam;
import gz.lp.system.api.domain.param.EditInventoryParam;
import gz.lp.mall.inventory.param.QueryInventoryParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 商品库存 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/inventory")
public class InventoryController {

    @Autowired
    private InventoryService inventoryService;

    /**
     * 添加商品规格库存
     *
     * @param addInventoryParam
     * @return
     */
    @PostMapping("/addInventory")
    public R addInventory(@RequestBody AddInventoryParam addInventoryParam) {
        // insertInventory only builds entities and throws ServiceException if any requested spec
        // already has a row for the store; nothing is saved yet.
        List<Inventory> productInventories = inventoryService
                .insertInventory(addInventoryParam);
        // The success body carries the boolean returned by saveBatch.
        return R.success(inventoryService.saveBatch(productInventories));
    }

    /**
     * 删除商品库存
     *
     * @param deleteInventoryParam
     * @return
     */
    @PostMapping("/deleteInventory")
    public R deleteInventory(@RequestBody DeleteInventoryParam deleteInventoryParam) {
        // Soft-deletes the row; the body is the updated row count, and a missing or already
        // deleted row throws ServiceException.
        return R.success(inventoryService.deleteInventory(deleteInventoryParam));
    }

    /**
     * 修改商品规格库存
     *
     * @param editInventoryParam
     * @return
     */
    @PostMapping("/editInventory")
    public R editInventory(@RequestBody EditInventoryParam editInventoryParam) {
        // Only non-null fields of the request overwrite the stored row; the body is the updated
        // row count.
        return R.success(inventoryService.editInventory(editInventoryParam));
    }

    /**
     * 分页查询商品库存
     *
     * @param queryInventoryParam
     * @return
     */
    @PostMapping("/queryInventory")
    public R queryInventory(@RequestBody QueryInventoryParam queryInventoryParam) {
        // Paging falls back to page 1 with 10 rows when the request omits pageNo and pageSize.
        return R.success(inventoryService.queryInventory(queryInventoryParam));
    }

    /**
     * 添加商品规格
     *
     * @param list
     * @return
     */
    @PostMapping("/addInventoryInfo")
    public R addInventoryInfo(@RequestBody List<Inventory> list) {
        // Saves every row in the list with fresh created and updated times, after checking the
        // first row's spec and store.
        return inventoryService.addInventoryInfo(list);
    }

    /**
     * 编辑商品规格
     *
     * @param vo (需要格式规定好)
     * @return
     */
    @PostMapping("/editInventoryInfo")
    public R editInventoryInfo(@RequestBody EditInventoryInfoVo vo) {
        // Adds the request's addStock to the current stock rather than replacing it, and sets
        // safety stock and status.
        return inventoryService.editInventoryInfo(vo);
    }

}
