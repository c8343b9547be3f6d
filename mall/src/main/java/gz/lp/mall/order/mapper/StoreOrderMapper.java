package gz.lp.mall.order.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.order.entity.StoreOrder;

import org.apache.ibatis.annotations.Mapper;

/**
* (StoreOrder)表数据库访问层
*/
@Mapper
public interface StoreOrderMapper extends BaseMapper<StoreOrder> {

}
