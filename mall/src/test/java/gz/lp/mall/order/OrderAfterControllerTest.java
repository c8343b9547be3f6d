/*
 * Drives the refund endpoints over HTTP on order items built by item, reading each
 * store_order_info row back through info to check what the call wrote. Members apply for, cancel
 * and look up refunds with their own token; staff 1 rejects, lists and refunds; a built
 * notification finishes a refund. JUnit makes a new instance per test, so the random code gives
 * each test fresh members. They are suffixed where a test signs in its own, and shared through
 * memberId0 otherwise.
 */
package gz.lp.mall.order;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.stubs.wechat.WeChatStub;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class OrderAfterControllerTest extends OrderTestSupport {

    private final String code = "oa" + UUID.randomUUID().toString().substring(0, 8);

    private Map<String, Object> info(int id) {
        return row("select * from store_order_info where id = ?", id);
    }

    @Test
    void applyRefundRecordsTheApplication() throws Exception {
        String token = memberToken(code + "a");
        int id = item(memberId(code + "a"), no(), Map.of());
        JSONObject r = post("/orderAfter/applyRefund", Map.of("id", id), token).getJSONObject("data");
        assertEquals(2, r.getIntValue("refundStatus"));
        Map<String, Object> row = info(id);
        assertEquals(2, row.get("refund_status"));
        assertEquals(5, row.get("status"));
        assertNotNull(row.get("refund_order"));
        assertNotNull(row.get("refund_apply_time"));
    }

    @Test
    void cancelRefundRestoresTheItem() throws Exception {
        String token = memberToken(code + "c");
        // The item starts mid-application (refund_status 2, status 5). Cancelling must set
        // refund_status 4 and put status back to 2, the value item gives new rows.
        int id = item(memberId(code + "c"), no(), Map.of("refund_status", 2, "status", 5));
        assertEquals(4, post("/orderAfter/cancelRefund", Map.of("id", id), token).getJSONObject("data").getIntValue("refundStatus"));
        Map<String, Object> row = info(id);
        assertEquals(4, row.get("refund_status"));
        assertEquals(2, row.get("status"));
        assertNotNull(row.get("refund_cancel_time"));
    }

    @Test
    void getRefundInfoAnswersTheItemAndWhatWasPaid() throws Exception {
        String token = memberToken(code + "i");
        String orderNo = no();
        // The expected 19.00 is the 20.00 pay_price that item writes, less the 1.00 coupon_price
        // set here.
        int id = item(memberId(code + "i"), orderNo, Map.of("refund_status", 2, "coupon_price", new BigDecimal("1.00")));
        JSONObject r = post("/orderAfter/getRefundInfo", Map.of("id", id), token).getJSONObject("data");
        assertEquals(orderNo, r.getString("orderNo"));
        assertEquals(new BigDecimal("19.00"), r.getBigDecimal("payPrice"));
    }

    @Test
    void rejectRefundStoresTheReasonRestoresTheItemAndNeedsAReason() throws Exception {
        int id = item(memberId0(), no(), Map.of("refund_status", 2, "status", 5));
        String admin = staffToken(1);
        // This call lacks refundReason and is refused; the next call, which has a reason, is the
        // one that changes the row.
        assertEquals("参数异常", post("/orderAfter/rejectRefund", Map.of("id", id), admin).getString("msg"));
        assertEquals(200, post("/orderAfter/rejectRefund", Map.of("id", id, "refundReason", "used"), admin).getIntValue("code"));
        Map<String, Object> row = info(id);
        assertEquals(3, row.get("refund_status"));
        assertEquals("used", row.get("refund_reason"));
        assertEquals(2, row.get("status"));
    }

    @Test
    void getRefundListFiltersApplications() throws Exception {
        int m = memberId0();
        // The phone is 1 plus ten characters of order number a, so it is unique to this test and
        // shared by its three items.
        String a = no(), b = no(), phone = "1" + a.substring(1, 11);
        item(m, a, Map.of("refund_status", 2, "refund_order", "R" + a, "user_phone", phone, "refund_apply_time", "2024-03-01 10:00:00"));
        item(m, b, Map.of("refund_status", 3, "refund_order", "R" + b, "user_phone", phone, "refund_apply_time", "2024-05-01 10:00:00"));
        // This item has the phone but no refund application, so the phone filter still answers 2.
        item(m, no(), Map.of("user_phone", phone));
        String admin = staffToken(1);

        JSONArray all = list(Map.of("userPhone", phone), admin);
        assertEquals(2, all.size());
        // b was inserted after a and has the later refund_apply_time, and it is expected first.
        assertEquals(b, all.getJSONObject(0).getString("orderNo"));
        assertEquals("已拒绝退款", all.getJSONObject(0).getString("refundStatusText"));
        assertEquals("申请退款中", all.getJSONObject(1).getString("refundStatusText"));
        assertEquals(1, list(Map.of("orderNo", a), admin).size());
        assertEquals(a, list(Map.of("refundOrder", "R" + a), admin).getJSONObject(0).getString("orderNo"));
        assertEquals(b, list(Map.of("userPhone", phone, "status", 3), admin).getJSONObject(0).getString("orderNo"));
        // The time range takes in a's refund_apply_time but not b's.
        JSONArray march = list(Map.of("userPhone", phone, "startTime", "2024-02-01 00:00:00", "endTime", "2024-04-01 00:00:00"), admin);
        assertEquals(1, march.size());
        assertEquals(a, march.getJSONObject(0).getString("orderNo"));
    }

    /**
     * Copies the filter because Map.of is immutable, adds page 1 of size 10, and answers the
     * page's records.
     */
    private JSONArray list(Map<String, Object> filter, String token) throws Exception {
        Map<String, Object> body = new HashMap<>(filter);
        body.put("pageNo", 1);
        body.put("pageSize", 10);
        return post("/orderAfter/getRefundList", body, token).getJSONObject("data").getJSONArray("records");
    }

    @Test
    void refundThatWeChatRefusesRollsBackAndTooManyIsRefused() throws Exception {
        int m = memberId0();
        String orderNo = no();
        int id = item(m, orderNo, Map.of("refund_order", "R" + orderNo));
        // A rental linked to the item shows that the failed refund leaves it in place.
        jdbc.update("insert into member_rent_product (member_id, product_id, order_info_id) values (?, 1, ?)", m, id);
        // The order is known to WECHAT but not added to PAID, so WECHAT refuses the refund.
        wechatOrder(orderNo, 2000);
        String admin = staffToken(1);

        // 3 is more than the pay_num of 2 that item writes.
        assertEquals("退款数量错误", post("/orderAfter/refund", Map.of("id", id, "refundNum", 3), admin).getString("msg"));
        // One unit passes the count check, and WECHAT's refusal must leave the item, the refund
        // records and the rental as they were.
        JSONObject r = post("/orderAfter/refund", Map.of("id", id, "refundNum", 1), admin);
        assertEquals(500, r.getIntValue("code"));
        assertEquals("退款失败！错误信息：订单未支付", r.getString("msg"));
        Map<String, Object> row = info(id);
        assertEquals(0, row.get("refund_num"));
        assertEquals(2, row.get("status"));
        assertEquals(0, jdbc.queryForObject("select count(*) from order_refund_info where store_order_info_id = ?", Integer.class, id));
        assertEquals(1, jdbc.queryForObject("select count(*) from member_rent_product where order_info_id = ?", Integer.class, id));
    }

    @Test
    void refundNotifyFinishesTheItemAsRefunded() throws Exception {
        String orderNo = no();
        int id = item(memberId0(), orderNo, Map.of("refund_status", 2, "status", 5, "refund_order", "R" + orderNo));
        wechatOrder(orderNo, 2000);
        // Both amounts are the order's 2000 fen; the JSON is marked SUCCESS before notification
        // wraps it for the REFUND.SUCCESS event.
        WeChatStub.Refund refund = new WeChatStub.Refund("R" + orderNo, orderNo, 2000, 2000, "50300" + orderNo, "2024-01-01T10:00:00+08:00");
        String plain = WECHAT.refundJson(refund).fluentPut("refund_status", "SUCCESS").toJSONString();
        Notify n = notification("REFUND.SUCCESS", plain);
        // Flattens the headers into alternating names and values for call's varargs.
        String[] headers = n.headers().entrySet().stream().flatMap(e -> java.util.stream.Stream.of(e.getKey(), e.getValue())).toArray(String[]::new);

        call("POST", "/orderAfter/refundNotify", n.body(), null, headers);
        Map<String, Object> row = info(id);
        assertEquals(1, row.get("refund_status"));
        assertEquals(4, row.get("status"));
        assertEquals(1, row.get("is_finish"));
    }

    /** A member of this test class (signed in once). */
    private int memberId0() throws Exception {
        // Signs the member in only while no member row has its openid, so later calls in the same
        // test reuse that member.
        if (jdbc.queryForObject("select count(*) from member where openid = ?", Integer.class, WeChatStub.openid(code)) == 0) {
            memberToken(code);
        }
        return memberId(code);
    }
}
