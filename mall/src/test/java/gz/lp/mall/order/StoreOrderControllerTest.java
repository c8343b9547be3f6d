/*
 * Tests the store-order flow end to end. Each test signs in a fresh member from code() and writes
 * goods and coupons with ShopRows. It then asks for a pre-order number and loads, prices or turns
 * it into an order. The helpers chain in that order: buyNow or a cart pre-order, then no() to
 * check code 200 and take preOrderNo, then load, price or create. Stock is read back from the
 * inventory row whose id is the fourth element of the goods array. WECHAT's orders show the amount
 * sent for payment.
 */
package gz.lp.mall.order;

import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;
import gz.lp.mall.order.task.OrderOvertime;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** /storeOrder/*: pre-orders, prices with coupons, orders and payment requests, points purchases; then the rules. */
class StoreOrderControllerTest extends MallTestSupport {

    /**
     * The base-36 nanoTime keeps codes apart from earlier runs, and N, shared by all tests, adds a
     * counter so each code() call within a run differs.
     */
    private static final String RUN = "so" + Long.toString(System.nanoTime(), 36);
    private static final AtomicInteger N = new AtomicInteger();

    @Autowired
    private OrderOvertime orderOvertime;

    private String code() {
        return RUN + N.incrementAndGet();
    }

    /**
     * Each goods row gets a new code as its name, and so gets its own store named after it.
     */
    private int[] goods(String price, int stock, int periodicityDay, int integralRatio) {
        return ShopRows.goods(jdbc, code(), price, stock, periodicityDay, integralRatio);
    }

    private JSONObject buyNow(String t, int[] g, int num) throws Exception {
        return post("/storeOrder/preOrder", JSONObject.of("preOrderType", "buyNow", "productId", g[0], "skuValueIds", "1,2",
                "productNum", num, "storeId", g[2]), t);
    }

    /**
     * Asserts that the pre-order succeeded, printing the whole answer on failure, before handing
     * back its number.
     */
    private String no(JSONObject preOrder) {
        assertEquals(200, preOrder.getIntValue("code"), preOrder.toString());
        return preOrder.getJSONObject("data").getString("preOrderNo");
    }

    /**
     * loadPreOrder takes the number itself as the request body rather than a JSON object.
     */
    private JSONObject load(String t, String preOrderNo) throws Exception {
        return call("POST", "/storeOrder/loadPreOrder", preOrderNo, t).getJSONObject("data").getJSONObject("orderInfoVo");
    }

    /**
     * couponDetail may be null for an order without coupons.
     */
    private JSONObject create(String t, String preOrderNo, Object couponDetail) throws Exception {
        return post("/storeOrder/createOrder", JSONObject.of("preOrderNo", preOrderNo, "couponDetail", couponDetail), t);
    }

    /** Buys num of the goods at once; answers the order number. */
    private String order(String t, int[] g, int num) throws Exception {
        return create(t, no(buyNow(t, g, num)), null).getJSONObject("data").getString("outTradeNo");
    }

    /**
     * couponId maps the product id, as a string key, to the coupon claim id.
     */
    private JSONObject price(String t, String preOrderNo, int productId, int claimId) throws Exception {
        return post("/storeOrder/computedOrderPrice", JSONObject.of("preOrderNo", preOrderNo, "couponId", Map.of(String.valueOf(productId), claimId)), t);
    }

    private int stock(int[] g) {
        return jdbc.queryForObject("select stock from inventory where inventory_id = ?", Integer.class, g[3]);
    }

    /**
     * A rental row with only a member and a start time counts as not yet returned in the tests
     * below.
     */
    private void rentalNotReturned(String code) {
        jdbc.update("insert into member_rent_product (member_id, start_time) values (?, now())", memberId(code));
    }

    @Test
    void preOrderFromTheCartIsLoadedBack() throws Exception {
        String t = memberToken(code());
        int[] g = goods("12.50", 5, 0, 0);
        post("/shoppingCart/add", JSONObject.of("productId", g[0], "skuValues", "1,2", "quantity", 2, "storeId", g[2]), t);
        // The cart row is found by product id, which is unique because the goods are new for each
        // test.
        int cartId = jdbc.queryForObject("select id from shopping_cart where product_id = ?", Integer.class, g[0]);
        JSONObject info = load(t, no(post("/storeOrder/preOrder", JSONObject.of("preOrderType", "shoppingCart", "shoppingCartId", List.of(cartId)), t)));
        assertEquals(List.of(cartId), info.getJSONArray("cartIdList").toJavaList(Integer.class));
        // 2 units at 12.50 give 25.00; setScale(2) makes the check independent of how many
        // decimals come back.
        assertEquals(List.of("25.00", 2), List.of(info.getBigDecimal("proTotalFee").setScale(2).toPlainString(), info.getIntValue("orderProNum")));
        // Detail lines are grouped under the store id as key.
        JSONObject d = info.getJSONObject("orderDetailList").getJSONArray(String.valueOf(g[2])).getJSONObject(0);
        assertEquals(List.of(g[1], g[3], 2, "红,L"), List.of(d.getIntValue("specId"), d.getIntValue("inventoryId"), d.getIntValue("payNum"), d.getString("specValue")));
    }

    @Test
    void preOrderBuyNowPricesTheSku() throws Exception {
        String t = memberToken(code());
        int[] g = goods("10.00", 5, 0, 0);
        JSONObject info = load(t, no(buyNow(t, g, 3)));
        // compareTo ignores scale, so 30, 30.0 and 30.00 all match 3 × 10.00.
        assertEquals(0, new BigDecimal("30").compareTo(info.getBigDecimal("payFee")));
        assertEquals(g[1], info.getJSONObject("orderDetailList").getJSONArray(String.valueOf(g[2])).getJSONObject(0).getIntValue("specId"));
    }

    @Test
    void preOrderAgainRebuildsAnEarlierOrder() throws Exception {
        String t = memberToken(code());
        insert(jdbc, "insert into la_goods_sku (goods_id) values (0)"); // so the SKU id differs from the goods id
        int[] g = goods("8.00", 5, 0, 0);
        String orderNo = order(t, g, 2);
        JSONObject info = load(t, no(post("/storeOrder/preOrder", JSONObject.of("preOrderType", "again", "orderNo", orderNo, "storeId", g[2]), t)));
        JSONObject d = info.getJSONObject("orderDetailList").getJSONArray(String.valueOf(g[2])).getJSONObject(0);
        // Checking specId against g[1] catches an order rebuilt with the goods id in place of the
        // SKU id; renew stays unset for an ordinary repeat.
        assertEquals(List.of(g[1], 2), List.of(d.getIntValue("specId"), d.getIntValue("payNum")));
        assertNull(info.get("renew"));
    }

    @Test
    void preOrderRenewSkipsTheRentalCheckAndTakesNoStockNorGivesAnyBackOnTimeout() throws Exception {
        String code = code();
        String t = memberToken(code);
        // Goods with periodicityDay 30 are rentals; the first order takes 1 of the 5 units.
        int[] g = goods("20.00", 5, 30, 0);
        String orderNo = order(t, g, 1);
        // The open rental would refuse a new rental pre-order, as a later test shows, but not a
        // renewal.
        rentalNotReturned(code);
        String no = no(post("/storeOrder/preOrder", JSONObject.of("preOrderType", "renew", "orderNo", orderNo, "storeId", g[2]), t));
        assertEquals(1, load(t, no).getIntValue("renew"));
        String renewNo = create(t, no, null).getJSONObject("data").getString("outTradeNo");
        // Aged past 30 minutes, the renewal is due for the timeout task. Stock must still stand at
        // 4, which is the 5 less the first order's one unit.
        jdbc.update("update store_order_info set create_time = now() - interval 31 minute where order_no = ?", renewNo);
        orderOvertime.task();
        assertEquals(4, stock(g));
    }

    @Test
    void preOrderOfARentalWhileAnotherIsNotReturnedIsRefused() throws Exception {
        String code = code();
        String t = memberToken(code);
        rentalNotReturned(code);
        assertEquals("您有一笔租赁商品未归还，请先归还再下单", buyNow(t, goods("20.00", 5, 30, 0), 1).getString("msg"));
    }

    @Test
    void preOrderOfMoreThanTheStockIsRefused() throws Exception {
        // 3 units against a stock of 2 are refused at pre-order time.
        assertEquals("商品规格库存不足，请刷新后重新选择", buyNow(memberToken(code()), goods("1.00", 2, 0, 0), 3).getString("msg"));
    }

    @Test
    void computedOrderPriceTakesAFullReductionCouponOff() throws Exception {
        String code = code();
        String t = memberToken(code);
        int[] g = goods("30.00", 5, 0, 0);
        // Type 1 takes the face value 15 off 2 × 30.00: 60 − 15 = 45.
        JSONObject p = price(t, no(buyNow(t, g, 2)), g[0], ShopRows.coupon(jdbc, memberId(code), 1, "15", 0)).getJSONObject("data");
        assertEquals(List.of(60.0, 15.0, 45.0), List.of(p.getDoubleValue("proTotalFee"), p.getDoubleValue("couponFee"), p.getDoubleValue("payFee")));
    }

    @Test
    void createOrderWritesTheOrderTakesStockUsesTheCouponAndAsksForPayment() throws Exception {
        String code = code();
        String t = memberToken(code);
        int member = memberId(code);
        int[] g = goods("30.00", 5, 0, 0);
        // The order goes through the cart so that the test can also see the cart row removed once
        // the order is created.
        post("/shoppingCart/add", JSONObject.of("productId", g[0], "skuValues", "1,2", "quantity", 2, "storeId", g[2]), t);
        int cartId = jdbc.queryForObject("select id from shopping_cart where product_id = ?", Integer.class, g[0]);
        String no = no(post("/storeOrder/preOrder", JSONObject.of("preOrderType", "shoppingCart", "shoppingCartId", List.of(cartId)), t));
        int claim = ShopRows.coupon(jdbc, member, 1, "10", 0);
        JSONObject r = create(t, no, List.of(Map.of("productId", g[0], "couponId", claim)));
        String orderNo = r.getJSONObject("data").getString("outTradeNo");
        // The total of 60.00 is 2 × 30.00; the 10 coupon brings pay_price to 50.00, which is also
        // asked of WECHAT as 5000 fen.
        assertEquals(Map.of("mid", member, "total_price", new BigDecimal("60.00"), "pay_price", new BigDecimal("50.00")),
                jdbc.queryForMap("select mid, total_price, pay_price from store_order where order_id = ?", orderNo));
        assertEquals(Map.of("member_id", member, "pay_num", 2, "coupon_price", new BigDecimal("10.00"), "pay_price", new BigDecimal("50.00")),
                jdbc.queryForMap("select member_id, pay_num, coupon_price, pay_price from store_order_info where order_no = ?", orderNo));
        assertEquals(3, stock(g));
        assertEquals(1, jdbc.queryForObject("select is_use from coupon_usage where id = ?", Integer.class, claim));
        assertEquals(0, jdbc.queryForObject("select count(*) from shopping_cart where id = ?", Integer.class, cartId));
        // Creating the order consumes the pre-order, so loading it again is refused.
        assertEquals("预订单不存在", call("POST", "/storeOrder/loadPreOrder", no, t).getString("msg"));
        assertEquals(5000, WECHAT.getOrders().get(orderNo).total());
    }

    @Test
    void integralBuyTakesThePointsAndAsksForTheRest() throws Exception {
        String code = code();
        String t = memberToken(code);
        int member = memberId(code);
        // Two units at 20.00 make 40.00; the test expects 200 points taken and 20.00 left to pay,
        // sent as 2000 fen.
        jdbc.update("update member set points = 250 where id = ?", member);
        int[] g = goods("20.00", 5, 0, 50);
        JSONObject r = post("/storeOrder/integralBuy", JSONObject.of("skuId", g[1], "storeId", g[2], "num", 2), t);
        String orderNo = r.getJSONObject("data").getString("outTradeNo");
        assertEquals(50, jdbc.queryForObject("select points from member where id = ?", Integer.class, member));
        assertEquals(Map.of("old_points", 250, "new_points", 50, "change_amount", -200),
                jdbc.queryForMap("select old_points, new_points, change_amount from points_log where member_id = ?", member));
        assertEquals(new BigDecimal("20.00"), jdbc.queryForObject("select pay_price from store_order where order_id = ?", BigDecimal.class, orderNo));
        assertEquals(200, jdbc.queryForObject("select use_integral from store_order_info where order_no = ?", Integer.class, orderNo));
        assertEquals(2000, WECHAT.getOrders().get(orderNo).total());
        assertEquals(3, stock(g));
    }

    @Test
    void integralBuyWithTooFewPointsIsRefused() throws Exception {
        String code = code();
        String t = memberToken(code);
        // 99 is below the 100 points one unit takes, going by the 200 for two units above, and the
        // refusal leaves the stock at 5.
        jdbc.update("update member set points = 99 where id = ?", memberId(code));
        int[] g = goods("20.00", 5, 0, 50);
        assertEquals("积分不足", post("/storeOrder/integralBuy", JSONObject.of("skuId", g[1], "storeId", g[2], "num", 1), t).getString("msg"));
        assertEquals(5, stock(g));
    }

    @Test
    void integralBuyOfGoodsWithoutAPointsRatioIsRefused() throws Exception {
        // An integral ratio of 0 marks goods that cannot be bought with points.
        int[] g = goods("20.00", 5, 0, 0);
        assertEquals("此商品不支持积分购买",
                post("/storeOrder/integralBuy", JSONObject.of("skuId", g[1], "storeId", g[2], "num", 1), memberToken(code())).getString("msg"));
    }

    @Test
    void couponsOtherThanTheMembersUnusedClaimsAreRefused() throws Exception {
        String code = code();
        String t = memberToken(code);
        int[] g = goods("30.00", 5, 0, 0);
        String no = no(buyNow(t, g, 1));
        // Another member's claim must be refused, just like this member's own claim once its
        // is_use is 1; both give the same message.
        String other = code();
        memberToken(other);
        assertEquals("优惠券不存在", price(t, no, g[0], ShopRows.coupon(jdbc, memberId(other), 1, "5", 0)).getString("msg"));
        int used = ShopRows.coupon(jdbc, memberId(code), 1, "5", 0);
        jdbc.update("update coupon_usage set is_use = 1 where id = ?", used);
        assertEquals("优惠券不存在", price(t, no, g[0], used).getString("msg"));
    }

    @Test
    void aCouponServesOneProductLinkedToItOnceTheMinimumIsSpent() throws Exception {
        String code = code();
        String t = memberToken(code);
        int[] g = goods("30.00", 5, 0, 0), g2 = goods("30.00", 5, 0, 0);
        for (int[] x : new int[][] {g, g2}) {
            post("/shoppingCart/add", JSONObject.of("productId", x[0], "skuValues", "1,2", "quantity", 1, "storeId", x[2]), t);
        }
        List<Integer> carts = jdbc.queryForList("select id from shopping_cart where product_id in (?, ?)", Integer.class, g[0], g2[0]);
        String no = no(post("/storeOrder/preOrder", JSONObject.of("preOrderType", "shoppingCart", "shoppingCartId", carts), t));
        int claim = ShopRows.coupon(jdbc, memberId(code), 1, "5", 0);
        // One claim id placed under two products is refused outright.
        JSONObject both = JSONObject.of("preOrderNo", no, "couponId", Map.of(String.valueOf(g[0]), claim, String.valueOf(g2[0]), claim));
        assertEquals("同一张优惠券不能用于多件商品", post("/storeOrder/computedOrderPrice", both, t).getString("msg"));
        // This statement is reused to rewrite the coupon behind a claim: its minimum spend, usage
        // scope and linked product ids.
        String set = "update coupon set limit_amount = ?, usage_scope = ?, link_id = ? where id = (select coupon_id from coupon_usage where id = ?)";
        // A minimum of 61 exceeds the 60.00 of the two items at 30.00 each, so the coupon is
        // refused.
        jdbc.update(set, 61, 1, null, claim);
        assertEquals("订单金额未达到优惠券最低消费金额", price(t, no, g[0], claim).getString("msg"));
        // With the minimum of 60 met, scope 3 with link_id |g2| ties the coupon to the second
        // goods only. So g is refused and g2 gets the 5 off.
        jdbc.update(set, 60, 3, "|" + g2[0] + "|", claim);
        assertEquals("此优惠券不适用于该商品", price(t, no, g[0], claim).getString("msg"));
        assertEquals(5.0, price(t, no, g2[0], claim).getJSONObject("data").getDoubleValue("couponFee"));
    }

    @Test
    void aDiscountCouponChargesItsPercentOfThePrice() throws Exception {
        String code = code();
        String t = memberToken(code);
        int[] g = goods("50.00", 5, 0, 0);
        // Type 2 with discount 80 charges 80% of 2 × 50.00: 100 becomes 80, so couponFee is 20.
        JSONObject p = price(t, no(buyNow(t, g, 2)), g[0], ShopRows.coupon(jdbc, memberId(code), 2, "0", 80)).getJSONObject("data");
        assertEquals(List.of(20.0, 80.0), List.of(p.getDoubleValue("couponFee"), p.getDoubleValue("payFee")));
    }

    @Test
    void stockIsTakenOnceForOnePreOrder() throws Exception {
        String t = memberToken(code());
        int[] g = goods("5.00", 5, 0, 0);
        String no = no(buyNow(t, g, 2));
        assertEquals(200, create(t, no, null).getIntValue("code"));
        // A second create with the same number is refused because the first consumed the
        // pre-order, so stock falls by 2 only once.
        assertEquals("预订单不存在", create(t, no, null).getString("msg"));
        assertEquals(3, stock(g));
    }
}
