/*
 * Runs the order-timeout task once over three unpaid items of one fresh member, each with 2 units,
 * sharing an inventory row with stock 5. The item aged 31 minutes and not in PAID must be
 * cancelled with is_pay -1 and status 6. The item of the same age that is in PAID must be
 * completed as paid, and the 10-minute-old item left unchanged.
 */
package gz.lp.mall.order;

import gz.lp.mall.order.task.OrderOvertime;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OrderOvertimeTest extends OrderTestSupport {

    @Autowired
    private OrderOvertime orderOvertime;

    @Test
    void taskCancelsOldUnpaidItemsAndReturnsTheirStockButCompletesPaidOnes() throws Exception {
        String code = "ot" + UUID.randomUUID().toString().substring(0, 8);
        memberToken(code);
        int m = memberId(code);
        // The member id serves as spec_id, so the max inventory_id with that spec_id finds this
        // test's row.
        jdbc.update("insert into inventory (store_id, spec_id, stock) values (1, ?, 5)", m);
        int inv = jdbc.queryForObject("select max(inventory_id) from inventory where spec_id = ?", Integer.class, m);
        String oldNo = no(), youngNo = no(), paidNo = no();
        int old = item(m, oldNo, Map.of("is_pay", 0, "status", 1, "inventory_id", inv));
        int young = item(m, youngNo, Map.of("is_pay", 0, "status", 1, "inventory_id", inv));
        int paid = item(m, paidNo, Map.of("is_pay", 0, "status", 1, "inventory_id", inv));
        jdbc.update("update store_order_info set create_time = now() - interval 31 minute where id in (?, ?)", old, paid);
        jdbc.update("update store_order_info set create_time = now() - interval 10 minute where id = ?", young);
        wechatOrder(oldNo, 2000);
        wechatOrder(youngNo, 2000);
        wechatOrder(paidNo, 2000);
        PAID.add(paidNo);

        orderOvertime.task();

        // 7 is the 5 in stock plus the cancelled item's 2 units; the other two items give nothing
        // back.
        assertEquals(7, jdbc.queryForObject("select stock from inventory where inventory_id = ?", Integer.class, inv));
        assertEquals(Map.of("is_pay", -1, "status", 6), row("select is_pay, status from store_order_info where id = ?", old));
        assertEquals(Map.of("is_pay", 0, "status", 1), row("select is_pay, status from store_order_info where id = ?", young));
        assertEquals(Map.of("is_pay", 1, "status", 2), row("select is_pay, status from store_order_info where id = ?", paid));
    }
}
