/*
 * Integration tests of the coupon endpoints. Rows are inserted straight into coupon and
 * coupon_usage with JDBC, with names prefixed by a random TAG so that name filters match only this
 * run's coupons. Admin endpoints are called with the admin staff token (user 1), and member
 * endpoints with a freshly signed-in member's token.
 */
package gz.lp.mall.coupon;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /coupons/*: the admin list and edits, the member's coupons and the coupons of a scope. */
class CouponControllerTest extends MallTestSupport {

    /**
     * A random prefix per JVM, so coupons left in the shared database by earlier runs never match
     * this run's name filters.
     */
    static final String TAG = "cc" + UUID.randomUUID().toString().substring(0, 8);

    /** Inserts a coupon (type 1, scope, link, status, end time) and answers its id. */
    int coupon(String name, int scope, String link, int status, String end) {
        // Every coupon gets type 1, face value 5.00, limit 20.00, an already-passed start time and
        // 10 copies; only the name, scope, link, status and end time vary.
        String n = TAG + name;
        jdbc.update("insert into coupon (coupon_name, coupon_type, face_value, usage_scope, limit_amount, start_time, end_time,"
                + " link_id, coupon_number, coupon_status, update_time) values (?, 1, 5.00, ?, 20.00, '2020-01-01 00:00:00', ?, ?, 10, ?, now())",
                n, scope, end, link, status);
        // The id is read back as the highest id with this name, which is this insert's row while a
        // name is used once per run.
        return jdbc.queryForObject("select max(id) from coupon where coupon_name = ?", Integer.class, n);
    }

    void claim(int couponId, int memberId, int isUse) {
        // isUse 0 marks a claimed, unused coupon and 1 a used one; the pick-up time is the
        // database's now().
        jdbc.update("insert into coupon_usage (coupon_id, user_id, pick_up_time, is_use) values (?, ?, now(), ?)", couponId, memberId, isUse);
    }

    @Test
    void listFilters() throws Exception {
        coupon("L1", 2, "|1|", 1, "2099-01-01 00:00:00");
        coupon("L2", 2, "|1|", 0, "2099-01-01 00:00:00");
        // The filters are the name prefix, type 1, scope 2 and status 1, so L2 (status 0) must
        // drop out, leaving L1.
        JSONObject r = post("/coupons/list", Map.of("pageNo", 1, "pageSize", 10, "couponName", TAG + "L",
                "couponType", "1", "usageScope", "2", "couponStatus", 1), staffToken(1));
        JSONArray rows = r.getJSONObject("data").getJSONArray("records");
        assertEquals(1, rows.size());
        assertEquals(TAG + "L1", rows.getJSONObject(0).getString("couponName"));
    }

    @Test
    void detail() throws Exception {
        int id = coupon("D", 3, "|7|", 1, "2099-01-01 00:00:00");
        JSONObject r = post("/coupons/detail", Map.of("id", id), staffToken(1));
        assertEquals(TAG + "D", r.getJSONObject("data").getString("couponName"));
        assertEquals("|7|", r.getJSONObject("data").getString("linkId"));
    }

    @Test
    void deleteAndNoId() throws Exception {
        int id = coupon("X", 3, "|7|", 1, "2099-01-01 00:00:00");
        assertEquals(200, post("/coupons/delete", Map.of("id", id), staffToken(1)).getIntValue("code"));
        assertEquals(0, jdbc.queryForObject("select count(*) from coupon where id = ?", Integer.class, id));
        // Without an id, delete answers the refresh message instead of deleting anything.
        assertEquals("请刷新后重试!!!", post("/coupons/delete", Map.of(), staffToken(1)).getString("msg"));
    }

    @Test
    void add() throws Exception {
        JSONObject r = post("/coupons/add", Map.of("couponName", TAG + "A", "couponType", 2, "discount", 85, "usageScope", 2,
                "limitAmount", 50, "startTime", "2024-01-01 00:00:00", "endTime", "2099-01-01 00:00:00", "linkId", "|3|",
                "couponNumber", 100, "couponStatus", 1), staffToken(1));
        // Add must store the given discount, start use_number at 0 and fill create_time.
        assertEquals("添加成功", r.getString("data"));
        Map<String, Object> row = jdbc.queryForMap("select * from coupon where coupon_name = ?", TAG + "A");
        assertEquals(85, row.get("discount"));
        assertEquals(0, row.get("use_number"));
        assertNotNull(row.get("create_time"));
    }

    @Test
    void editChangesOnlyGivenFields() throws Exception {
        int id = coupon("E", 3, "|7|", 1, "2099-01-01 00:00:00");
        // Only the name is sent, so link_id must keep its old value.
        JSONObject r = post("/coupons/edit", Map.of("id", id, "couponName", TAG + "E2"), staffToken(1));
        assertEquals("修改成功", r.getString("data"));
        Map<String, Object> row = jdbc.queryForMap("select * from coupon where id = ?", id);
        assertEquals(TAG + "E2", row.get("coupon_name"));
        assertEquals("|7|", row.get("link_id"));
    }

    @Test
    void queryMyCouponsListsUnusedClaimsOfEnabledUnexpiredCoupons() throws Exception {
        String token = memberToken(TAG + "m1");
        int member = memberId(TAG + "m1");
        // Only M1 qualifies: M2 is used, M3 is disabled (status 0) and M4 has a past end time, so
        // the total must be 1.
        int ok = coupon("M1", 2, "|1|", 1, "2099-01-01 00:00:00");
        claim(ok, member, 0);
        claim(coupon("M2", 2, "|1|", 1, "2099-01-01 00:00:00"), member, 1);
        claim(coupon("M3", 2, "|1|", 0, "2099-01-01 00:00:00"), member, 0);
        claim(coupon("M4", 2, "|1|", 1, "2020-06-01 00:00:00"), member, 0);
        JSONObject data = post("/coupons/queryMyCoupons", Map.of(), token).getJSONObject("data");
        assertEquals(1, data.getIntValue("total"));
        assertEquals(ok, data.getJSONArray("records").getJSONObject(0).getIntValue("couponId"));
    }

    /** Rule: link_id must hold |id| (not a longer id containing it); used coupons drop out, claimed ones are flagged. */
    @Test
    void getCouponByUsageScopeMatchesLinkDropsUsedFlagsClaimed() throws Exception {
        String token = memberToken(TAG + "m2");
        int member = memberId(TAG + "m2");
        // A random six-digit link id keeps coupons from earlier runs that share a link out of the
        // result.
        int link = 100000 + (int) (Math.random() * 800000);
        int free = coupon("S1", 3, "|2|" + link + "|", 1, "2099-01-01 00:00:00");
        int claimed = coupon("S2", 3, "|" + link + "|", 1, "2099-01-01 00:00:00");
        claim(claimed, member, 0);
        claim(coupon("S3", 3, "|" + link + "|", 1, "2099-01-01 00:00:00"), member, 1);
        // S4's link holds the link digits only inside a longer id, and S5 has scope 2 rather than
        // 3, so neither may match; S3 is used and drops out.
        coupon("S4", 3, "|1" + link + "|", 1, "2099-01-01 00:00:00");
        coupon("S5", 2, "|" + link + "|", 1, "2099-01-01 00:00:00");
        JSONArray data = post("/coupons/getCouponByUsageScope", Map.of("sourceId", 3, "id", link), token).getJSONArray("data");
        // That leaves S1, which matches through its multi-id link and is unclaimed, and S2, which
        // is claimed but unused.
        assertEquals(2, data.size());
        // The answer's order is not fixed, so each element is checked against either id and its
        // isReceive flag.
        for (int i = 0; i < 2; i++) {
            JSONObject c = data.getJSONObject(i);
            assertTrue(c.getIntValue("id") == free || c.getIntValue("id") == claimed);
            if (c.getIntValue("id") == free) {
                assertFalse(c.getBoolean("isReceive"));
            } else {
                assertTrue(c.getBoolean("isReceive"));
            }
        }
    }
}
