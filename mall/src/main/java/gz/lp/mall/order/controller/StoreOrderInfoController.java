/*
 * Serves order queries and actions under /storeOrderInfo, each a one-line delegation to
 * StoreOrderInfoService. List, detail, refund-price and my-order results are wrapped in R.success.
 * Take, refund, return, status and pay-info calls forward the service's R unchanged, and payNotify
 * returns the service's String as the raw response. Some handlers unpack a single field from the
 * body before delegating.
 */
package gz.lp.mall.order.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import gz.lp.common.core.api.R;
import gz.lp.mall.order.entity.params.RefundParam;
import gz.lp.mall.order.entity.vo.StoreOrderInfoRespVo;
import gz.lp.mall.order.service.StoreOrderInfoService;
import gz.lp.system.api.domain.param.IdPrams;
import gz.lp.system.api.domain.param.PayOrderInfoPrams;
import gz.lp.system.api.domain.param.StoreOrderInfoListParams;
import gz.lp.system.api.domain.param.TypeParam;
import gz.lp.system.api.domain.vo.AppletOrderInfoDetailVo;
import gz.lp.system.api.param.QueryOrderStatusParam;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/storeOrderInfo")
public class StoreOrderInfoController {

    @Autowired
    private StoreOrderInfoService storeOrderInfoService;

    /**
     * 获取所有的订单
     * @param vo
     * @return
     */
    @PostMapping("/list")
    public R<Page<StoreOrderInfoRespVo>> getOrderList(@RequestBody StoreOrderInfoListParams vo){
            return R.success(storeOrderInfoService.getOrderList(vo));
    }
    @PostMapping("/takeOrder")
    public R takeOrder(@RequestBody IdPrams prams){
        return  storeOrderInfoService.takeOrder(prams);
    }

    @PostMapping("/refund")
    public R refund(@RequestBody RefundParam prams){
        // Calls the same service method as /orderAfter/refund.
        return  storeOrderInfoService.refund(prams);
    }

    @PostMapping("/computeRefundPrice")
    public R computeRefundPrice(@RequestBody RefundParam params){
        // Wrapped in R.success, so any amount the service returns is reported as a success;
        // compare /refund, whose R comes from the service.
        return  R.success(storeOrderInfoService.computeRefundPrice(params));
    }

    @PostMapping("/getDetail")
    public R getDetail(@RequestBody IdPrams prams){
        return  R.success(storeOrderInfoService.getDetail(prams));
    }


    @PostMapping("/backProduct")
    public R backProduct(@RequestBody IdPrams prams){
        return  storeOrderInfoService.backProduct(prams);
    }

    @PostMapping("/getMyOrderList")
    public R<Page<AppletOrderInfoDetailVo>> getMyOrderList(@RequestBody TypeParam vo){
        return  R.success(storeOrderInfoService.getMyOrderList(vo));
    }

    @PostMapping("/payNotify")
    public String payNotify(HttpServletRequest request) {
            return storeOrderInfoService.payNotify(request);
    }

    @PostMapping("/queryOrderByOutTradeNo")
    public R queryOrderByOutTradeNo(@RequestBody QueryOrderStatusParam param) {
        // Only the out trade number is forwarded; any other fields of the parameter object are
        // ignored here.
        return storeOrderInfoService.queryOrderByOutTradeNo(param.getOutTradeNo());
    }

    @PostMapping("/payOrderInfo")
    public R payOrderInfo(@RequestBody PayOrderInfoPrams vo){
        // Only the id is passed on to the service.
        return  storeOrderInfoService.payOrderInfo(vo.getId());
    }
}
