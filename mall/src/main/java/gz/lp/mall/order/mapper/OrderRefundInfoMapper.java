package gz.lp.mall.order.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import gz.lp.mall.order.entity.OrderRefundInfo;

import org.apache.ibatis.annotations.Mapper;

/**
* (OrderRefundInfo)表数据库访问层
*/
@Mapper
public interface OrderRefundInfoMapper extends BaseMapper<OrderRefundInfo> {

}
