/*
 * MyBatis-Plus mapper for second-hand item rows. It inherits the generic CRUD methods and adds a
 * paged, filtered list query and a detail query by id.
 */
package gz.lp.mall.second.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;

import gz.lp.mall.second.entity.SecondHandItems;
import gz.lp.system.api.domain.param.QuerySecondParam;
import gz.lp.system.api.domain.vo.DetailSecondVo;
import gz.lp.system.api.domain.vo.SecondVo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 二手物品信息表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface SecondHandItemsMapper extends BaseMapper<SecondHandItems> {

    /**
     * MyBatis binds the filter object under the name querySecondParam.
     */
    IPage<SecondVo> querySecond(IPage<SecondVo> page,@Param("querySecondParam") QuerySecondParam querySecondParam);

    DetailSecondVo queryDetail(Integer id);
}
