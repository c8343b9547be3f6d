/*
 * Exposes the after-sale refund workflow as endpoints under /orderAfter, each handing the request
 * straight to StoreOrderInfoService with no logic of its own. Listing, applying, cancelling and
 * status lookups wrap the service result in R.success. Reject and refund pass through the R the
 * service builds, so the service decides success or failure. The notify endpoint returns the
 * service's plain String as the response body.
 */
package gz.lp.mall.order.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import gz.lp.common.core.api.R;
import gz.lp.mall.order.entity.params.RefundListSearchParam;
import gz.lp.mall.order.entity.params.RefundParam;
import gz.lp.mall.order.entity.vo.RefundListVo;
import gz.lp.mall.order.service.StoreOrderInfoService;
import gz.lp.system.api.domain.QueryByIdVo;
import gz.lp.system.api.vo.RefundStatusVo;
import gz.lp.system.api.vo.RejectRefundVo;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/orderAfter")
public class OrderAfterController {

    @Autowired
    private StoreOrderInfoService storeOrderInfoService;
    @PostMapping("/getRefundList")
    public R<Page<RefundListVo>> getRefundList(@RequestBody RefundListSearchParam param){

        return R.success(storeOrderInfoService.getRefundList(param));
    }

    @PostMapping("/rejectRefund")
    public R rejectRefund(@Validated @RequestBody RejectRefundVo vo){
        return  storeOrderInfoService.RejectRefund(vo);
    }

    /**
     * Calls the same service method as /storeOrderInfo/refund, so both paths behave identically.
     */
    @PostMapping("/refund")
    public R refund(@RequestBody RefundParam vo){
        return  storeOrderInfoService.refund(vo);
    }

    @PostMapping("/applyRefund")
    public R<RefundStatusVo> applyRefund(@RequestBody QueryByIdVo vo){
        return  R.success(storeOrderInfoService.applyRefund(vo));
    }

    @PostMapping("/cancelRefund")
    public R<RefundStatusVo> cancelRefund(@RequestBody QueryByIdVo vo){
        return  R.success(storeOrderInfoService.cancelRefund(vo));
    }

    @PostMapping("/getRefundInfo")
    public R<RefundStatusVo> getRefundInfo(@RequestBody QueryByIdVo vo){
        return  R.success(storeOrderInfoService.getRefundInfo(vo));
    }

    @PostMapping("/refundNotify")
    public String refundNotify(HttpServletRequest request) {
        return storeOrderInfoService.refundNotify(request);
    }
}
