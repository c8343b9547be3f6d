package gz.lp.mall.order.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.mall.order.entity.OrderRefundInfo;
import gz.lp.mall.order.mapper.OrderRefundInfoMapper;
import gz.lp.mall.order.service.OrderRefundInfoService;

import org.springframework.stereotype.Service;

/**
* (OrderRefundInfo)表服务实现类
*/
@Service
public class OrderRefundInfoServiceImpl extends ServiceImpl<OrderRefundInfoMapper, OrderRefundInfo> implements OrderRefundInfoService {

}
