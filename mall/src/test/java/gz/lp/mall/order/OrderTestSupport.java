package gz.lp.mall.order;

import gz.lp.mall.MallTestSupport;
import gz.lp.stubs.wechat.WeChatStub;

import java.util.Map;
import java.util.UUID;

/** Order rows for the order tests: a store_order with one store_order_info (store 1 unless changed). */
abstract class OrderTestSupport extends MallTestSupport {

    /** A new unique order number. */
    protected static String no() {
        return "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    /**
     * Inserts store 1 if missing, a paid store_order (2 items at 10.00) and its paid item waiting for pickup;
     * then sets the given item columns. Answers the item id.
     */
    protected int item(int memberId, String orderNo, Map<String, Object> set) {
        jdbc.update("insert ignore into store (store_id, store_name) values (1, 'store-1')");
        jdbc.update("insert into store_order (order_id, mid, total_num, total_price, pay_price, paid, create_time)"
                + " values (?, ?, 2, 20.00, 20.00, 1, now())", orderNo, memberId);
        Integer orderId = jdbc.queryForObject("select id from store_order where order_id = ?", Integer.class, orderNo);
        jdbc.update("insert into store_order_info (order_id, order_no, member_id, user_phone, store_id, store_name, product_id,"
                + " product_name, product_type, attr_value_id, price, vip_price, pay_num, pay_price, give_integral, is_pay, status,"
                + " verify_code, create_time) values (?, ?, ?, ?, 1, 'store-1', ?, 'goods', 1, 7, 10.00, 10.00, 2, 20.00, 3, 1, 2, ?, now())",
                orderId, orderNo, memberId, "139" + orderNo.substring(1, 9), 900000 + memberId, "V" + orderNo.substring(1, 7));
        int id = jdbc.queryForObject("select id from store_order_info where order_no = ?", Integer.class, orderNo);
        set.forEach((col, v) -> jdbc.update("update store_order_info set " + col + " = ? where id = ?", v, id));
        return id;
    }

    /** Records the order in the WeChat stand-in as prepaid (unpaid unless the test adds it to PAID). */
    protected static WeChatStub.Order wechatOrder(String orderNo, long totalFen) {
        WeChatStub.Order o = new WeChatStub.Order(orderNo, totalFen, "goods", "openid", "wx0000000000000001", "1900000001",
                "wx" + orderNo, "4200" + orderNo.substring(1));
        WECHAT.getOrders().put(orderNo, o);
        return o;
    }

    protected Map<String, Object> row(String sql, Object... args) {
        return jdbc.queryForMap(sql, args);
    }
}
