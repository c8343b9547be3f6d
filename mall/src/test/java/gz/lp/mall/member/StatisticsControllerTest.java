/*
 * Checks the member statistics endpoint against rows written for one fresh member: 42 points, six
 * orders in statuses 1, 1, 2, 3, 5 and 6, and three coupon claims.
 */
package gz.lp.mall.member;

import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StatisticsControllerTest extends MallTestSupport {

    @Test
    void getMyStatisticsCountsOrdersAndUsableCoupons() throws Exception {
        String code = "i7stat" + UUID.randomUUID().toString().substring(0, 8);
        String token = memberToken(code);
        int id = memberId(code);
        jdbc.update("update member set points = 42 where id = ?", id);
        // The two status-1 orders match the unpaid count of 2 expected below.
        for (int status : new int[] {1, 1, 2, 3, 5, 6}) {
            jdbc.update("insert into store_order_info (member_id, status) values (?, ?)", id, status);
        }
        int live = insert(jdbc, "insert into coupon (coupon_status, end_time) values (1, now() + interval 1 day)");
        int old = insert(jdbc, "insert into coupon (coupon_status, end_time) values (1, now() - interval 1 day)");
        // Only the unused claim of the live coupon should count, giving 1: the other live claim is
        // used, and the third claim's coupon has expired.
        jdbc.update("insert into coupon_usage (coupon_id, user_id, is_use) values (?, ?, 0), (?, ?, 1), (?, ?, 0)",
                live, id, live, id, old, id);
        JSONObject d = post("/statistics/getMyStatistics", null, token).getJSONObject("data");
        assertEquals(List.of(42, 2, 1, 1, 1), List.of(d.getIntValue("memberPoints"), d.getIntValue("unpaidOrdersCount"),
                d.getIntValue("unverifiedOrdersCount"), d.getIntValue("afterSaleOrdersCount"), d.getIntValue("availableCouponsCount")));
    }
}
