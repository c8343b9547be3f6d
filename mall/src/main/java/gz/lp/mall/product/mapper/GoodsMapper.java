/*
 * MyBatis mapper for Goods rows that adds two paged list queries and two lookups driven by arrays
 * of goods ids to the inherited CRUD methods. Each annotated argument reaches the SQL under its
 * @Param name.
 */
package gz.lp.mall.product.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import gz.lp.mall.product.entity.Goods;
import gz.lp.mall.product.param.GoodsSearchValidate;
import gz.lp.mall.product.vo.GetListByIdsAndSkuVo;
import gz.lp.mall.product.vo.GoodsListedVo;
import gz.lp.system.api.param.QueryGoodsParam;
import gz.lp.system.api.vo.AppletGoodsListVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface GoodsMapper extends BaseMapper<Goods> {
    /**
     * The Page argument carries the page number and size into MyBatis-Plus pagination, and the SQL
     * reads the filter fields as goodsSearchValidate.field.
     */
    Page<GoodsListedVo> queryList(Page<GoodsListedVo> page, @Param("goodsSearchValidate") GoodsSearchValidate goodsSearchValidate);

    List<GoodsListedVo> selectListByids(@Param("ids") Integer[] goodsIds);

    IPage<AppletGoodsListVo> queryPage(IPage<AppletGoodsListVo> pageData, @Param("params") QueryGoodsParam params);

    /**
     * Each filter is a separate named parameter, so the SQL can test name, code and category
     * independently alongside the id array.
     */
    List<GetListByIdsAndSkuVo> getListByIdsAndSku(@Param("ids")  Integer[] goodsIds, @Param("productName") String productName, @Param("productCode") String productCode, @Param("categoryId") Integer categoryId);

}
