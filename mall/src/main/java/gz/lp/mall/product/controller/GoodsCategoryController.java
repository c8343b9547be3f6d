/*
 * Serves the REST endpoints under goods/goodsCategory for listing categories, reading one, adding,
 * editing, deleting and changing their shown flag, each handing the work to IGoodsCategoryService
 * and wrapping the result in R. The edit and change endpoints take the list the service returns,
 * set isShow on each entry from the request and write all of them back with updateBatchById. Two
 * more endpoints marked @InnerAuth return the category list and the queryThree result for an id.
 */
package gz.lp.mall.product.controller;

import com.alibaba.fastjson2.JSONArray;

import gz.lp.common.core.annotation.IDMust;
import gz.lp.common.core.api.R;
import gz.lp.common.security.annotation.InnerAuth;
import gz.lp.mall.commons.IdValidate;
import gz.lp.mall.product.entity.GoodsCategory;
import gz.lp.mall.product.param.GoodsCategoryCreateValidate;
import gz.lp.mall.product.param.GoodsCategoryUpdateValidate;
import gz.lp.mall.product.service.IGoodsCategoryService;
import gz.lp.mall.product.vo.GoodsCategoryVo;
import gz.lp.system.api.param.QueryCategoryParam;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 商品分组表 前端控制器
 * </p>
 */
@RestController
@RequestMapping("goods/goodsCategory")
public class GoodsCategoryController {
    @Resource
    IGoodsCategoryService iGoodsCategoryService;
    /**
     * 分类列表
     */
    @GetMapping("/list")
    public R<JSONArray> goodsCategoryList() {
        // Returns the same listCategory data as the @InnerAuth queryCategory endpoint.
        return R.success(iGoodsCategoryService.listCategory());
    }

    /**
     * 商品分组详情
     */
    @GetMapping("/detail")
    public R<GoodsCategoryVo> detail(@Validated @IDMust @RequestParam(value = "id") Integer id) {
        GoodsCategoryVo detail = iGoodsCategoryService.detail(id);
        return R.success(detail);
    }

    @PostMapping("/add")
    public R<Object> add(@Validated @RequestBody GoodsCategoryCreateValidate goodsCategoryCreateValidate) {
        iGoodsCategoryService.add(goodsCategoryCreateValidate);
        return R.ok();
    }

    @PostMapping("/edit")
    public R<Object> edit(@Validated @RequestBody GoodsCategoryUpdateValidate goodsCategoryUpdateValidate) {
        // edit returns a list of categories or null; with null nothing more is written, otherwise
        // each listed category gets the request's isShow and all go in one batch update.
        List<GoodsCategory> edit = iGoodsCategoryService.edit(goodsCategoryUpdateValidate);
        if (null != edit) {
            edit.forEach(c -> c.setIsShow(goodsCategoryUpdateValidate.getIsShow()));
            iGoodsCategoryService.updateBatchById(edit);
        }
        return R.ok();
    }

    @PostMapping("/del")
    public R<Object> del(@Validated @RequestBody IdValidate idValidate) {
        // Only the first id in the list is deleted; an empty list throws
        // IndexOutOfBoundsException.
        iGoodsCategoryService.del(idValidate.getId().get(0));
        return R.ok();
    }

    @PostMapping("/change")
    public R<Object> change(@Validated @RequestBody IdValidate idValidate) {
        // Each category that change returns for the given ids gets the same isShow from the
        // request, and all are written in one batch update.
        List<GoodsCategory> change = iGoodsCategoryService.change(idValidate.getId());
        change.forEach(c -> c.setIsShow(idValidate.getIsShow()));
        iGoodsCategoryService.updateBatchById(change);
        return R.ok();
    }

    @InnerAuth
    @GetMapping("/queryCategory")
    public R queryCategory(){

        return R.success(iGoodsCategoryService.listCategory());
    }

    @InnerAuth
    @PostMapping("/queryThreeCategory")
    public R queryThreeCategory(@RequestBody QueryCategoryParam queryCategoryParam){

        // Only the id from QueryCategoryParam reaches queryThree.
        return R.success(iGoodsCategoryService.queryThree(queryCategoryParam.getId()));
    }

}
