/*
 * Service contract for second-hand items, built on the MyBatis-Plus generic service. Create and
 * update take a combined item-plus-images parameter, and delete takes a parameter carrying ids.
 */
package gz.lp.mall.second.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.second.entity.SecondHandItems;
import gz.lp.system.api.domain.param.AddAndEditSecondParam;
import gz.lp.system.api.domain.param.DeleteSecondParam;
import gz.lp.system.api.domain.param.QuerySecondParam;
import gz.lp.system.api.domain.vo.SecondDetailsVo;
import gz.lp.system.api.domain.vo.SecondVo;

/**
 * <p>
 * 二手物品信息表 服务类
 * </p>
 *
 */
public interface SecondHandItemsService extends IService<SecondHandItems> {

    /**
     * The implementation returns the new item's id, not a row count.
     */
    int insertSecond(AddAndEditSecondParam addAndEditParam);

    int updateSecond(AddAndEditSecondParam addAndEditParam);

    int deleteSecond(DeleteSecondParam deleteSecondParam);

    IPage<SecondVo> querySecond(QuerySecondParam querySecondParam);

    SecondDetailsVo queryDetail(Integer id);
}
