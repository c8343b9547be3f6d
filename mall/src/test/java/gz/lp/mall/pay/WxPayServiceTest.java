/*
 * Calls the mall's WeChat Pay service directly against the WeChat stub: prepaying an order,
 * querying orders and refunds, and checking notification signatures. Orders are created through
 * createOrder with a 990 fen total and a random trade number, then marked paid in the stub through
 * PAID before the queries and refunds that need a paid order. Redis is read to check the prepay
 * parameters the service stores under the trade number. Notifications are turned into mock servlet
 * requests so the service's own signature check runs on them.
 */
package gz.lp.mall.pay;

import cn.hutool.core.date.DateUtil;


import gz.lp.common.core.api.R;
import gz.lp.common.pay.config.CreateOrderReq;
import gz.lp.common.pay.service.WxPayService;
import gz.lp.common.pay.vo.PrepaymentVo;
import gz.lp.common.pay.vo.RefundVo;
import gz.lp.mall.MallTestSupport;
import gz.lp.stubs.wechat.WeChatStub;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** WxPayService as the mall calls it, against the WeChat stand-in. */
class WxPayServiceTest extends MallTestSupport {

    @Autowired
    private WxPayService pay;
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Three letters plus 20 hex digits of a UUID, with the dashes removed first.
     */
    private static String no() {
        return "wxp" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    /** Prepays an order of 9.90 yuan (990 fen). */
    private R createOrder(String no) {
        CreateOrderReq req = new CreateOrderReq();
        req.setOutTradeNo(no);
        req.setTotal(990);
        req.setDescription("测试商品");
        // The stub derives the payer's openid from the trade number.
        req.setWxOpenId(WeChatStub.openid(no));
        return pay.createOrder(req);
    }

    /**
     * Prepays a fresh order and fails the test at once if the service does not answer 200.
     */
    private String order() {
        String no = no();
        assertEquals(200, createOrder(no).getCode());
        return no;
    }

    private R refund(String no, String refundNo) {
        RefundVo vo = new RefundVo();
        vo.setOutTradeNo(no);
        vo.setOutRefundNo(refundNo);
        // Refunds 3.30 of the 9.90 order, passed in yuan as BigDecimal.
        vo.setRefundAmount(new BigDecimal("3.30"));
        vo.setTotalAmount(new BigDecimal("9.90"));
        return pay.createRefund(vo);
    }

    /**
     * Copies every notification header onto a POST request and sets the body as UTF-8 bytes, as
     * WeChat would send it.
     */
    private static MockHttpServletRequest request(Notify n) {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/notify");
        n.headers().forEach(req::addHeader);
        req.setContent(n.body().getBytes(StandardCharsets.UTF_8));
        return req;
    }

    @Test
    void createOrderReturnsJsapiParamsKeptInRedisFor30Minutes() {
        String no = no();
        PrepaymentVo vo = (PrepaymentVo) createOrder(no).getData();
        // The package string carries the prepay id the stub issued for this order.
        assertEquals("prepay_id=" + WECHAT.getOrders().get(no).prepayId(), vo.getPackageStr());
        assertEquals(990, WECHAT.getOrders().get(no).total());
        assertEquals("RSA", vo.getSignType());
        assertTrue(!vo.getPaySign().isBlank() && !vo.getNonceStr().isBlank() && vo.getTimeStamp().matches("\\d+"));
        assertEquals(no, vo.getOutTradeNo());
        // The JSAPI parameters are cached under the trade number itself.
        assertTrue(redis.opsForValue().get(no).contains(vo.getPaySign()));
        // The TTL is read after creation, so anything from 1790 to 1800 seconds counts as the 30
        // minutes.
        assertTrue(redis.getExpire(no) > 1790 && redis.getExpire(no) <= 1800);
    }

    @Test
    void queryOfUnpaidOrderIsAnEmptyMap() {
        R r = pay.queryOrderByOutTradeNo(order());
        assertEquals(200, r.getCode());
        // An unpaid order answers 200 with an empty map instead of an error.
        assertTrue(((Map<?, ?>) r.getData()).isEmpty());
    }

    @Test
    void queryOfPaidOrderReportsTheTransactionsSuccessTime() {
        String no = order();
        PAID.add(no);
        // Reads the success_time the stub reports for the paid order, to compare with what the
        // service passes on.
        String successTime = WECHAT.transaction(WECHAT.getOrders().get(no)).getString("success_time");
        Map<?, ?> data = (Map<?, ?>) pay.queryOrderByOutTradeNo(no).getData();
        assertEquals(true, data.get("success"));
        assertEquals("支付成功", data.get("msg"));
        assertEquals(WECHAT.getOrders().get(no).transactionId(), data.get("transaction_id"));
        assertEquals(successTime, data.get("success_time"));
        // The time string is passed on unchanged, and hutool's DateUtil parses it to the same
        // instant.
        assertEquals(OffsetDateTime.parse(successTime).toInstant(), DateUtil.parse(data.get("success_time").toString()).toInstant());
    }

    @Test
    void queryRefundAnswersTheRecordedRefund() {
        String no = order();
        PAID.add(no);
        String refundNo = "RF" + UUID.randomUUID();
        // The refund result is not checked; only the recorded refund is queried afterwards.
        refund(no, refundNo);
        Map<?, ?> data = (Map<?, ?>) pay.queryRefundByOutRefundNo(refundNo).getData();
        assertEquals(refundNo, data.get("out_refund_no"));
        assertEquals(true, data.get("success"));
        assertEquals("正在退款中！", data.get("msg"));
        assertEquals(WECHAT.getOrders().get(no).transactionId(), data.get("transaction_id"));
    }

    @Test
    void notificationWithWrongSignatureIsRefused() throws Exception {
        Notify n = notification("TRANSACTION.SUCCESS", "{\"out_trade_no\":\"x\",\"trade_state\":\"SUCCESS\"}");
        Map<String, String> headers = new HashMap<>(n.headers());
        // Takes the signature of a notification with a different body, so the headers no longer
        // match this body.
        headers.put("Wechatpay-Signature", notification("TRANSACTION.SUCCESS", "{}").headers().get("Wechatpay-Signature"));
        Notify forged = new Notify(headers, n.body());
        // The two notify paths differ on a bad signature: payNotify throws while refundNotify
        // answers null.
        assertThrows(RuntimeException.class, () -> pay.payNotify(request(forged)));
        assertNull(pay.refundNotify(request(forged)));
    }
}
