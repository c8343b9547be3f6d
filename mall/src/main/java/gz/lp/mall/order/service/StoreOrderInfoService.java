/*
 * Declares the order-line operations of the mall on top of the MyBatis-Plus IService CRUD methods:
 * listing and detail queries, taking and returning goods, points completion, payment with its
 * callback, and a refund cycle of apply, cancel, reject, query and callback. The scheduled timeout
 * job in this module uses two of them: orderPaySuccess for lines WeChat Pay reports as paid, and
 * the inherited saveOrUpdateBatch to write back cancelled lines.
 */
package gz.lp.mall.order.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.common.core.api.R;
import gz.lp.mall.order.entity.StoreOrderInfo;
import gz.lp.mall.order.entity.params.RefundListSearchParam;
import gz.lp.mall.order.entity.params.RefundParam;
import gz.lp.mall.order.entity.vo.RefundListVo;
import gz.lp.mall.order.entity.vo.StoreOrderInfoRespVo;
import gz.lp.system.api.domain.QueryByIdVo;
import gz.lp.system.api.domain.param.IdPrams;
import gz.lp.system.api.domain.param.StoreOrderInfoListParams;
import gz.lp.system.api.domain.param.TypeParam;
import gz.lp.system.api.domain.vo.AppletOrderInfoDetailVo;
import gz.lp.system.api.domain.vo.StoreOrderInfoVo;
import gz.lp.system.api.vo.RefundStatusVo;
import gz.lp.system.api.vo.RejectRefundVo;

import jakarta.servlet.http.HttpServletRequest;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
* (StoreOrderInfo)表服务接口
*/
public interface StoreOrderInfoService extends IService<StoreOrderInfo> {
    List<StoreOrderInfoVo> getVoListByOrderId(Integer orderId);

    Page<StoreOrderInfoRespVo> getOrderList(StoreOrderInfoListParams orderInfoParams);

    R takeOrder(IdPrams idParams);

    R refund(RefundParam refundParam);

    /**
     * Gives the refund amount as a BigDecimal on its own, while refund takes the same RefundParam
     * and answers with an R.
     */
    BigDecimal computeRefundPrice(RefundParam refundParam);

    StoreOrderInfoRespVo getDetail(IdPrams idParams);

    R backProduct(IdPrams idParams);

    void finishIntegral(Integer orderInfoId);

    Page<AppletOrderInfoDetailVo> getMyOrderList(TypeParam typeParam);

    R payOrderInfo(Integer orderInfoId);

    /**
     * Takes the raw servlet request, so the implementation reads the callback body itself;
     * refundNotify below has the same shape.
     */
    String payNotify(HttpServletRequest request);

    /**
     * OrderOvertime.task calls this with the order number and the data map from
     * WxPayService.queryOrderByOutTradeNo, once the query's msg equals the paid text, for a line
     * still unpaid after 30 minutes.
     */
    void orderPaySuccess(String orderNo, Map<String, Object> orderData);

    R queryOrderByOutTradeNo(String outTradeNo);

    Page<RefundListVo> getRefundList(RefundListSearchParam searchParam);

    RefundStatusVo applyRefund(QueryByIdVo queryVo);

    RefundStatusVo cancelRefund(QueryByIdVo queryVo);

    RefundStatusVo getRefundInfo(QueryByIdVo queryVo);

    R RejectRefund(RejectRefundVo rejectRefundVo);

    String refundNotify(HttpServletRequest request);
}
