/*
 * Drives checkout: a pre-order is built and reloaded, prices are computed, and createOrder turns a
 * pre-order into an order and then into a payment request through WxPayService. Most endpoints use
 * @RequestMapping without a method, so they accept any HTTP method, while integralBuy is POST
 * only. Results are wrapped in R.success except in createOrder and integralBuy, which return the
 * payment or service R as is.
 */
package gz.lp.mall.order.controller;

import gz.lp.common.core.api.R;
import gz.lp.common.pay.config.CreateOrderReq;
import gz.lp.common.pay.service.WxPayService;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.order.service.StoreOrderService;
import gz.lp.system.api.domain.PaymentRespVo;
import gz.lp.system.api.domain.param.CreateOrderParam;
import gz.lp.system.api.domain.param.IntegralBuyParam;
import gz.lp.system.api.domain.param.OrderComputedPriceParam;
import gz.lp.system.api.domain.param.PreOrderParams;
import gz.lp.system.api.domain.vo.ComputeOrderPriceRespVo;
import gz.lp.system.api.domain.vo.PreOrderRespVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/storeOrder")
public class StoreOrderController {

    @Autowired
    private StoreOrderService storeOrderService;
    @Autowired
    private WxPayService wxPayService;

    /***
     * 预下单
     * @param params
     * @return
     */
    @RequestMapping("/preOrder")
    public R preOrder(@RequestBody PreOrderParams params){
        return R.success(storeOrderService.preOrder(params));
    }

    /***
     * 预下单 加载订单
     * @param preOrderNo
     * @return
     */
    @RequestMapping("/loadPreOrder")
    public R<PreOrderRespVo> loadPreOrder(@RequestBody String preOrderNo){
        return R.success(storeOrderService.loadPreOrder(preOrderNo));
    }

    /***
     * 创建订单
     * @param param
     * @return
     */
    @RequestMapping("/createOrder")
    public R createOrder(@RequestBody CreateOrderParam param){

        // The order is created first, and its total price and out trade number then feed the
        // payment request built below.
        PaymentRespVo order = storeOrderService.createOrder(param);
        CreateOrderReq createOrderReq = new CreateOrderReq();
        createOrderReq.setTotal(order.getTotalPrice());
        // The payer's open id comes from the logged-in member, not from the request, so this
        // endpoint needs an authenticated member session.
        createOrderReq.setWxOpenId(SecurityUtils.getLoginUser().getMember().getOpenId());
        // 描述
        createOrderReq.setDescription("星禾产品支付");
        // 订单编号
        createOrderReq.setOutTradeNo(order.getOutTradeNo());
        return wxPayService.createOrder(createOrderReq);
    }

    /***
     * 计算订单价格规格
     * @param param
     * @return
     */
    @RequestMapping("/computedOrderPrice")
    public R<ComputeOrderPriceRespVo> computedOrderPrice(@RequestBody OrderComputedPriceParam param){
        return R.success(storeOrderService.computedOrderPrice(param));
    }

    /***
     *  积分购买
     * @param param
     * @return
     */
    @PostMapping("/integralBuy")
    public R integralBuy(@RequestBody IntegralBuyParam param){
        return storeOrderService.integralBuy(param);
    }
}
