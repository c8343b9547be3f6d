package gz.lp.mall.order.mapper;

import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.order.entity.StoreOrderInfo;

import org.apache.ibatis.annotations.Mapper;

/**
* (StoreOrderInfo)表数据库访问层
*/
@Mapper
public interface StoreOrderInfoMapper extends MPJBaseMapper<StoreOrderInfo> {

}
