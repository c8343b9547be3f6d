package gz.lp.mall.order.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.order.entity.OrderRefundInfo;

/**
* (OrderRefundInfo)表服务接口
*/
public interface OrderRefundInfoService extends IService<OrderRefundInfo> {

}
