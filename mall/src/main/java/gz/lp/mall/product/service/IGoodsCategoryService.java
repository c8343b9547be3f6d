package gz.lp.mall.product.service;

import com.alibaba.fastjson2.JSONArray;
import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.product.entity.GoodsCategory;
import gz.lp.mall.product.param.GoodsCategoryCreateValidate;
import gz.lp.mall.product.param.GoodsCategoryUpdateValidate;
import gz.lp.mall.product.vo.GoodsCategoryVo;

import java.util.List;

/**
 * 商品分类 服务类
 */
public interface IGoodsCategoryService extends IService<GoodsCategory> {

    /**
     * The tree of the categories not deleted: each node carries its children (under "children"),
     * siblings in sort order, then id.
     */
    JSONArray listCategory();

    GoodsCategoryVo detail(Integer id);

    void add(GoodsCategoryCreateValidate createValidate);

    /**
     * Saves the category. When its show flag changed, returns its descendants, which are to take
     * the same flag; otherwise (or when it has none) returns null.
     */
    List<GoodsCategory> edit(GoodsCategoryUpdateValidate updateValidate);

    /**
     * Marks the category deleted; refused while it has child categories or goods.
     */
    void del(Integer id);

    /**
     * The categories whose show flag is to switch: those of the ids and all their descendants.
     * Never null.
     */
    List<GoodsCategory> change(List<Integer> ids);

    /**
     * The third-level categories (level 3) under the category of the id (the category itself when
     * it is at level 3), or all of them when no id is given; each node as in listCategory, in sort
     * order. An empty array when there is no such category.
     */
    JSONArray queryThree(Integer id);
}
