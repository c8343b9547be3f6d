/*
 * Exercises the store-order-item endpoints end to end: listing and detail scoped by the staff
 * member's store, pickup, return, refunds, and payment completion. Each test seeds rows through
 * the item and member helpers, calls an endpoint through post or call, then checks the database
 * and the WeChat stub's recorded orders and refunds. PAID marks an order number as paid in the
 * stub, and tests add to it before any step that queries, notifies or refunds through WeChat.
 * Names built from a random code keep each run's members apart from other rows in the shared
 * database.
 */
package gz.lp.mall.order;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.stubs.wechat.WeChatStub;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StoreOrderInfoControllerTest extends OrderTestSupport {

    /**
     * Random eight-character prefix so that members created here get names no other run has used.
     */
    private final String code = "soi" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Fetches a token for the member named code plus suffix before reading its id; tests that act
     * as the member later call memberToken with the same name.
     */
    private int member(String suffix) throws Exception {
        memberToken(code + suffix);
        return memberId(code + suffix);
    }

    /**
     * The column text is pasted into the SQL while the id is bound, so callers pass only fixed
     * column names of integer columns.
     */
    private int col(String column, int id) {
        return jdbc.queryForObject("select " + column + " from store_order_info where id = ?", Integer.class, id);
    }

    private int memberCol(String column, int id) {
        return jdbc.queryForObject("select " + column + " from member where id = ?", Integer.class, id);
    }

    @Test
    void listShowsPaidItemsAndAClerkOnlyTheirStore() throws Exception {
        // Three items for one member: a default paid one, an unpaid one, and one moved to store 2.
        int m = member("l");
        String paid = no(), unpaid = no(), other = no();
        item(m, paid, Map.of());
        item(m, unpaid, Map.of("is_pay", 0));
        item(m, other, Map.of("store_id", 2));
        String admin = staffToken(1), clerk = staffToken(2);
        // Clerk 2 sees the paid default-store item, the admin does not see the unpaid one, and the
        // clerk does not see the store-2 item that the admin can still find by its order number.
        assertEquals(1, post("/storeOrderInfo/list", Map.of("order", paid), clerk).getJSONObject("data").getJSONArray("records").size());
        assertEquals(0, post("/storeOrderInfo/list", Map.of("order", unpaid), admin).getJSONObject("data").getJSONArray("records").size());
        assertEquals(0, post("/storeOrderInfo/list", Map.of("order", other), clerk).getJSONObject("data").getJSONArray("records").size());
        JSONArray all = post("/storeOrderInfo/list", Map.of("order", other), admin).getJSONObject("data").getJSONArray("records");
        assertEquals(other, all.getJSONObject(0).getString("orderNo"));
    }

    @Test
    void getDetailAnswersTheItemWithinTheClerksStore() throws Exception {
        // With the item helper's defaults, the detail reports payNum 2 and echoes the 1.50 coupon
        // as stored.
        int id = item(member("d"), no(), Map.of("coupon_price", new BigDecimal("1.50")));
        JSONObject d = post("/storeOrderInfo/getDetail", Map.of("id", id), staffToken(2)).getJSONObject("data");
        assertEquals(2, d.getIntValue("payNum"));
        assertEquals(new BigDecimal("1.50"), d.getBigDecimal("couponPrice"));
        // Staff 3 belongs to another store, so the detail comes back with null data rather than an
        // error code.
        assertNull(post("/storeOrderInfo/getDetail", Map.of("id", id), staffToken(3)).get("data"));
    }

    @Test
    void getMyOrderListShowsTheVerifyCodeOnlyWhileWaitingForPickup() throws Exception {
        int m = member("my");
        String waiting = no(), taken = no();
        item(m, waiting, Map.of());
        item(m, taken, Map.of("status", 3));
        JSONArray rows = post("/storeOrderInfo/getMyOrderList", Map.of("typeId", 0), memberToken(code + "my"))
                .getJSONObject("data").getJSONArray("records");
        assertEquals(2, rows.size());
        for (int i = 0; i < 2; i++) {
            JSONObject r = rows.getJSONObject(i);
            // Only the item still waiting for pickup carries a verify code, built as V followed by
            // characters 1 through 6 of its order number; the item with status 3 gets an empty
            // string.
            assertEquals(r.getString("orderNo").equals(waiting) ? "V" + waiting.substring(1, 7) : "", r.getString("verifyCode"));
        }
    }

    @Test
    void takeOrderFreezesPointsRecordsTheRentalAndSharesWithTheRentingManager() throws Exception {
        int buyer = member("tb"), manager = member("tm");
        // The manager must be linked to the buyer and hold a rental whose window runs from a day
        // ago to a day ahead, which makes it active now, before the take can share points with
        // them.
        jdbc.update("update member set manager_id = ? where id = ?", manager, buyer);
        jdbc.update("insert into member_rent_product (member_id, product_id, start_time, end_time) values (?, ?, now() - interval 1 day, now() + interval 1 day)",
                manager, 900000 + buyer);
        int id = item(buyer, no(), Map.of("is_periodicity", 1, "periodicity_day", 30, "coupon_price", new BigDecimal("2.00")));
        // Clerk 2 takes the item, so status becomes 3 and clerk_id records the clerk.
        assertEquals(200, post("/storeOrderInfo/takeOrder", Map.of("id", id), staffToken(2)).getIntValue("code"));

        assertEquals(3, col("status", id));
        assertEquals(2, col("clerk_id", id));
        // With a 2.00 coupon the buyer's frozen points are 18, not the 20 frozen when no coupon
        // applies. The same 18 shows in the frozen record and in a change-type-1 points log.
        assertEquals(18, memberCol("frozen_points", buyer));
        assertEquals(18, jdbc.queryForObject("select back_integral from member_points_frozen where store_order_info_id = ? and member_id = ?", Integer.class, id, buyer));
        assertEquals(1, jdbc.queryForObject("select count(*) from points_log where member_id = ? and change_type = 1 and change_amount = 18", Integer.class, buyer));
        // A 30-day periodic item starts a rental for the buyer ending more than 29 days from now.
        assertEquals(1, jdbc.queryForObject("select count(*) from member_rent_product where order_info_id = ? and member_id = ? and end_time > now() + interval 29 day", Integer.class, id, buyer));
        // The renting manager gets 6 frozen points and a change-type-3 log entry.
        assertEquals(6, memberCol("frozen_points", manager));
        assertEquals(1, jdbc.queryForObject("select count(*) from points_log where member_id = ? and change_type = 3", Integer.class, manager));
    }

    @Test
    void takeOrderGivesNoShareToAManagerWithoutAnActiveRental() throws Exception {
        int buyer = member("nb"), manager = member("nm");
        jdbc.update("update member set manager_id = ? where id = ?", manager, buyer);
        int id = item(buyer, no(), Map.of("is_periodicity", 1, "periodicity_day", 30));
        assertEquals(200, post("/storeOrderInfo/takeOrder", Map.of("id", id), staffToken(2)).getIntValue("code"));
        // Without any rental row for the manager, the buyer still freezes the full 20 and the
        // manager gets nothing.
        assertEquals(20, memberCol("frozen_points", buyer));
        assertEquals(0, memberCol("frozen_points", manager));
    }

    @Test
    void takeOrderRefusesItemsBeingRefundedReturnedOrTaken() throws Exception {
        int m = member("tr");
        String clerk = staffToken(2);
        // Status 5, status 4, and an item that already has a clerk are each refused with their own
        // message, checked in that order by separate items.
        assertEquals("该商品申请退款中", post("/storeOrderInfo/takeOrder", Map.of("id", item(m, no(), Map.of("status", 5))), clerk).getString("msg"));
        assertEquals("该商品已退货", post("/storeOrderInfo/takeOrder", Map.of("id", item(m, no(), Map.of("status", 4))), clerk).getString("msg"));
        assertEquals("该商品已取件", post("/storeOrderInfo/takeOrder", Map.of("id", item(m, no(), Map.of("clerk_id", 2))), clerk).getString("msg"));
    }

    @Test
    void backProductMarksTheRentalReturnedAndReleasesFrozenPoints() throws Exception {
        int m = member("b");
        int id = item(m, no(), Map.of("is_periodicity", 1, "periodicity_day", 7));
        String clerk = staffToken(2);
        // The item is taken first so that it has frozen points to release; the points balance is
        // read after the take to measure the return.
        post("/storeOrderInfo/takeOrder", Map.of("id", id), clerk);
        int points = memberCol("points", m);
        assertEquals(200, post("/storeOrderInfo/backProduct", Map.of("id", id), clerk).getIntValue("code"));

        assertEquals(1, col("is_back", id));
        assertNotNull(jdbc.queryForObject("select back_time from member_rent_product where order_info_id = ?", Date.class, id));
        assertEquals(0, memberCol("frozen_points", m));
        // Returning the rental moves the 20 frozen points into the spendable balance and deletes
        // the frozen record.
        assertEquals(points + 20, memberCol("points", m));
        assertEquals(0, jdbc.queryForObject("select count(*) from member_points_frozen where store_order_info_id = ?", Integer.class, id));
        // A non-periodic item cannot be returned and gets this message.
        assertEquals("该商品不是周期商品，不能进行该操作",
                post("/storeOrderInfo/backProduct", Map.of("id", item(m, no(), Map.of())), clerk).getString("msg"));
    }

    @Test
    void computeRefundPriceSharesTheCouponOverTheItems() throws Exception {
        // A unit price of 10.00 (the refund test below refunds 10.00 for one uncouponed unit) less
        // an even 1.00 share of the 3.00 coupon per unit gives 9.00 for one refunded unit.
        int id = item(member("c"), no(), Map.of("pay_num", 3, "coupon_price", new BigDecimal("3.00")));
        JSONObject r = post("/storeOrderInfo/computeRefundPrice", Map.of("id", id, "refundNum", 1), staffToken(1));
        assertEquals(new BigDecimal("9.00"), r.getBigDecimal("data"));
    }

    @Test
    void refundOfAPaidOrderIsRecordedAndAskedOfWeChatForTheRefundAmount() throws Exception {
        int m = member("r");
        String orderNo = no(), refundNo = "R" + orderNo;
        // The refund number is fixed on the item so that the WeChat request can be looked up under
        // it afterwards.
        int id = item(m, orderNo, Map.of("refund_order", refundNo));
        jdbc.update("update member set frozen_points = 20 where id = ?", m);
        // A rental row tied to the item checks that the refund deletes it.
        jdbc.update("insert into member_rent_product (member_id, product_id, store_id, order_info_id) values (?, 1, 1, ?)", m, id);
        // The stub order totals 2000 fen, the helper item's two units at 10.00.
        wechatOrder(orderNo, 2000);
        PAID.add(orderNo);

        assertEquals(200, post("/storeOrderInfo/refund", Map.of("id", id, "refundNum", 1), staffToken(1)).getIntValue("code"));
        Map<String, Object> info = row("select refund_num, refund_price, is_refund, status from store_order_info where id = ?", id);
        assertEquals(1, info.get("refund_num"));
        assertEquals(new BigDecimal("10.00"), info.get("refund_price"));
        assertEquals(1, info.get("is_refund"));
        // One of two units refunded sets the refund flag and status 4 and records 10.00 both on
        // the item and in the refund log under operator 1.
        assertEquals(4, info.get("status"));
        assertEquals(new BigDecimal("10.00"), jdbc.queryForObject("select refund_price from order_refund_info where store_order_info_id = ? and refund_num = 1 and oper_id = 1", BigDecimal.class, id));
        assertEquals(20, memberCol("frozen_points", m)); // not picked up: nothing was frozen for it
        assertEquals(0, jdbc.queryForObject("select count(*) from member_rent_product where order_info_id = ?", Integer.class, id));
        WeChatStub.Refund asked = WECHAT.getRefunds().get(refundNo);
        // WeChat is asked for 1000 fen of the 2000 fen order total.
        assertEquals(1000, asked.refund());
        assertEquals(2000, asked.total());
    }

    @Test
    void partialRefundsOfATakenItemTakeBackEachFrozenShareUnderNewRefundNumbersUpToTheUnitsPaid() throws Exception {
        int m = member("pr"), manager = member("pm");
        String orderNo = no();
        // The item is already picked up (status 3, clerk 2), with 20 frozen for the buyer and 6
        // for the manager seeded directly.
        int id = item(m, orderNo, Map.of("refund_order", "R" + orderNo, "status", 3, "clerk_id", 2));
        jdbc.update("update member set frozen_points = if(id = ?, 20, 6) where id in (?, ?)", m, m, manager);
        jdbc.update("insert into member_points_frozen (member_id, store_order_info_id, back_integral) values (?, ?, 20), (?, ?, 6)", m, id, manager, id);
        wechatOrder(orderNo, 2000);
        PAID.add(orderNo);
        String admin = staffToken(1);
        // Each pair holds the buyer's and manager's frozen points expected after one more one-unit
        // refund: half of each share goes back per unit, 20 to 10 to 0 and 6 to 3 to 0.
        for (int[] left : new int[][] {{10, 3}, {0, 0}}) {
            assertEquals(200, post("/storeOrderInfo/refund", Map.of("id", id, "refundNum", 1), admin).getIntValue("code"));
            assertEquals(left[0], memberCol("frozen_points", m));
            assertEquals(left[1], memberCol("frozen_points", manager));
        }
        assertEquals(0, jdbc.queryForObject("select count(*) from member_points_frozen where store_order_info_id = ?", Integer.class, id));
        // The stub's refunds are keyed by refund number, so the sum reaches 2000 only if the two
        // refunds were filed under different numbers; a reused number would leave one entry of
        // 1000.
        assertEquals(2000, WECHAT.getRefunds().values().stream().filter(r -> r.outTradeNo().equals(orderNo)).mapToLong(WeChatStub.Refund::refund).sum());
        // Both paid units are already refunded, so a third unit is refused.
        assertEquals("退款数量错误", post("/storeOrderInfo/refund", Map.of("id", id, "refundNum", 1), admin).getString("msg"));
    }

    @Test
    void payNotifyMarksTheOrderAndAllItsItemsPaidAtThePayTime() throws Exception {
        String orderNo = no();
        int id = item(member("pn"), orderNo, Map.of("is_pay", 0, "status", 1));
        // A second item copies the first's order id, number and member, so one paid order must
        // update both rows.
        int second = insert(jdbc, "insert into store_order_info (order_id, order_no, member_id, is_pay, status) "
                + "select order_id, order_no, member_id, 0, 1 from store_order_info where id = ?", id);
        jdbc.update("update store_order set paid = 0 where order_id = ?", orderNo);
        WeChatStub.Order o = wechatOrder(orderNo, 2000);
        PAID.add(orderNo);
        JSONObject tx = WECHAT.transaction(o);
        Notify n = notification("TRANSACTION.SUCCESS", tx.toJSONString());
        // Flattens the signed notification headers into alternating name and value strings for the
        // call helper.
        String[] headers = n.headers().entrySet().stream().flatMap(e -> java.util.stream.Stream.of(e.getKey(), e.getValue())).toArray(String[]::new);

        assertEquals("SUCCESS", call("POST", "/storeOrderInfo/payNotify", n.body(), null, headers).getString("code"));
        Map<String, Object> order = row("select paid, pay_time from store_order where order_id = ?", orderNo);
        assertEquals(1, order.get("paid"));
        java.time.Instant paidAt = java.time.OffsetDateTime.parse(tx.getString("success_time")).toInstant();
        // The order's pay time is the success_time of the WeChat transaction, not the time the
        // notice arrived.
        assertEquals(paidAt, ((Date) order.get("pay_time")).toInstant());
        // Every item of the order is marked paid with status 2 and the same pay time.
        for (int item : new int[] {id, second}) {
            assertEquals(1, col("is_pay", item));
            assertEquals(2, col("status", item));
            assertEquals(paidAt, jdbc.queryForObject("select pay_time from store_order_info where id = ?", Date.class, item).toInstant());
        }
    }

    @Test
    void queryOrderByOutTradeNoCompletesAnOrderWeChatReportsPaid() throws Exception {
        String orderNo = no();
        int id = item(member("q"), orderNo, Map.of("is_pay", 0, "status", 1));
        jdbc.update("update store_order set paid = 0 where order_id = ?", orderNo);
        wechatOrder(orderNo, 2000);
        PAID.add(orderNo);

        // No token is passed; the endpoint is called by out trade number alone.
        assertEquals(200, post("/storeOrderInfo/queryOrderByOutTradeNo", Map.of("outTradeNo", orderNo), null).getIntValue("code"));
        Map<String, Object> order = row("select paid, pay_time from store_order where order_id = ?", orderNo);
        assertEquals(1, order.get("paid"));
        // Here the pay time is the local time of the query, allowed to be up to 60 seconds off,
        // unlike the notification path that copies WeChat's time.
        assertTrue(Math.abs(((Date) order.get("pay_time")).getTime() - System.currentTimeMillis()) < 60_000);
        assertEquals(1, col("is_pay", id));
        assertEquals(2, col("status", id));
    }

    @Test
    void payOrderInfoGivesAnUnpaidItemANewOrderNumberAndPaymentParameters() throws Exception {
        String orderNo = no();
        int id = item(member("po"), orderNo, Map.of("is_pay", 0, "status", 1, "coupon_price", new BigDecimal("0.50")));
        JSONObject r = post("/storeOrderInfo/payOrderInfo", Map.of("id", id), memberToken(code + "po"));
        assertEquals(200, r.getIntValue("code"), r.toJSONString());

        Map<String, Object> info = row("select order_no, order_id from store_order_info where id = ?", id);
        String newNo = (String) info.get("order_no");
        // Paying an unpaid item again gives it a fresh order number, which becomes the WeChat out
        // trade number.
        assertNotEquals(orderNo, newNo);
        assertEquals(newNo, r.getJSONObject("data").getString("outTradeNo"));
        assertTrue(r.getJSONObject("data").getString("packageStr").startsWith("prepay_id="));
        // A store order row under the item's order id and the new number charges 19.50, the 20.00
        // item less its 0.50 coupon, and WeChat gets the same 1950 fen.
        assertEquals(new BigDecimal("19.50"), jdbc.queryForObject("select pay_price from store_order where id = ? and order_id = ?",
                BigDecimal.class, info.get("order_id"), newNo));
        assertEquals(1950, WECHAT.getOrders().get(newNo).total());
    }
}
