/*
 * Declares the whole-order operations on top of the MyBatis-Plus IService methods: making a
 * pre-order and loading it back by its number, computing an order's price, buying with points, and
 * creating an order that answers with payment data.
 */
package gz.lp.mall.order.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.common.core.api.R;
import gz.lp.mall.order.entity.StoreOrder;
import gz.lp.system.api.domain.PaymentRespVo;
import gz.lp.system.api.domain.param.CreateOrderParam;
import gz.lp.system.api.domain.param.IntegralBuyParam;
import gz.lp.system.api.domain.param.OrderComputedPriceParam;
import gz.lp.system.api.domain.param.PreOrderParams;
import gz.lp.system.api.domain.vo.ComputeOrderPriceRespVo;
import gz.lp.system.api.domain.vo.PreOrderRespVo;
import gz.lp.system.api.domain.vo.RecordVo;

import org.springframework.transaction.annotation.Transactional;

/**
* (StoreOrder)表服务接口
*/
public interface StoreOrderService extends IService<StoreOrder> {

    RecordVo preOrder(PreOrderParams preOrderParams);

    StoreOrder getByOrderId(String orderNo);

    PreOrderRespVo loadPreOrder(String preOrderNo);

    ComputeOrderPriceRespVo computedOrderPrice(OrderComputedPriceParam computedPriceParam);

    /**
     * rollbackFor = Exception.class rolls the transaction back on checked exceptions as well as
     * unchecked ones.
     */
    @Transactional(rollbackFor = Exception.class)
    R integralBuy(IntegralBuyParam buyParam);

    PaymentRespVo createOrder(CreateOrderParam createOrderParam);
}
