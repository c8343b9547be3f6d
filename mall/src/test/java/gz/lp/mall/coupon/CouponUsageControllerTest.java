/*
 * Exercises the coupon-claim endpoints against the real database. The helpers coupon and claim
 * insert rows straight through jdbc. Each test then posts to one endpoint with a member or staff
 * token and checks both the JSON reply and the rows left behind. Every coupon name and member code
 * carries TAG, so lookups by name or nickname only match rows made in this run.
 */
package gz.lp.mall.coupon;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** /couponUsage/*: claims, their list, use and the member's list; then the claim limits. */
class CouponUsageControllerTest extends MallTestSupport {

    /**
     * Eight characters of a random UUID, static so all tests in one run share it; this keeps
     * asserts such as "exactly one row" true even when older runs left data in the same tables.
     */
    static final String TAG = "cu" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Inserts an active coupon (status 1, type 1, face value 5.00, none used) that starts in 2020,
     * ends at end and has number left to claim, then answers its id; max(id) by name returns the
     * newest row, so reusing a name in one run answers the later coupon.
     */
    int coupon(String name, int number, String end) {
        String n = TAG + name;
        jdbc.update("insert into coupon (coupon_name, coupon_type, face_value, usage_scope, start_time, end_time, link_id,"
                + " coupon_number, use_number, coupon_status) values (?, 1, 5.00, 2, '2020-01-01 00:00:00', ?, '|1|', ?, 0, 1)", n, end, number);
        return jdbc.queryForObject("select max(id) from coupon where coupon_name = ?", Integer.class, n);
    }

    /**
     * Writes a claim picked up now, with is_use 0 or 1, bypassing the endpoint, and answers the
     * newest claim id for that coupon and member pair.
     */
    int claim(int couponId, int memberId, int isUse) {
        jdbc.update("insert into coupon_usage (coupon_id, user_id, pick_up_time, is_use) values (?, ?, now(), ?)", couponId, memberId, isUse);
        return jdbc.queryForObject("select max(id) from coupon_usage where coupon_id = ? and user_id = ?", Integer.class, couponId, memberId);
    }

    @Test
    void listJoinsMemberAndCoupon() throws Exception {
        // Called only so the member exists; the list itself is posted with the staff token.
        memberToken(TAG + "l");
        int c = coupon("L", 5, "2099-01-01 00:00:00");
        int u = claim(c, memberId(TAG + "l"), 0);
        // Coupon, unused state and the member's nickname ("n-" plus the code, as the asserts below
        // expect) narrow the page to the one claim, whose row must carry the joined coupon name
        // and nickname.
        JSONObject r = post("/couponUsage/list", Map.of("pageNo", 1, "pageSize", 10, "couponId", c, "isUse", 0,
                "nickname", "n-" + TAG + "l"), staffToken(1));
        JSONArray rows = r.getJSONObject("data").getJSONArray("records");
        assertEquals(1, rows.size());
        assertEquals(u, rows.getJSONObject(0).getIntValue("id"));
        assertEquals(TAG + "L", rows.getJSONObject(0).getString("couponName"));
        assertEquals("n-" + TAG + "l", rows.getJSONObject(0).getString("nickname"));
    }

    @Test
    void receiveWritesClaimAndLowersCount() throws Exception {
        String token = memberToken(TAG + "r");
        int member = memberId(TAG + "r");
        int c = coupon("R", 5, "2099-01-01 00:00:00");
        assertEquals("领取成功！", post("/couponUsage/receiveCoupons", Map.of("id", c, "userId", member), token).getString("data"));
        assertEquals(1, jdbc.queryForObject("select count(*) from coupon_usage where coupon_id = ? and user_id = ? and is_use = 0",
                Integer.class, c, member));
        assertEquals(4, jdbc.queryForObject("select coupon_number from coupon where id = ?", Integer.class, c));
    }

    /** Rule: one claim per member and coupon; a coupon with none left can't be claimed. */
    @Test
    void claimLimits() throws Exception {
        String token = memberToken(TAG + "k");
        int member = memberId(TAG + "k");
        int c = coupon("K", 5, "2099-01-01 00:00:00");
        // Inserted directly, so the endpoint already sees a claim for this pair and must refuse
        // the second one by message.
        claim(c, member, 0);
        assertEquals("您已领取过该优惠券!", post("/couponUsage/receiveCoupons", Map.of("id", c, "userId", member), token).getString("msg"));
        int empty = coupon("K0", 0, "2099-01-01 00:00:00");
        assertEquals("优惠券已领完!", post("/couponUsage/receiveCoupons", Map.of("id", empty, "userId", member), token).getString("msg"));
        assertEquals(0, jdbc.queryForObject("select count(*) from coupon_usage where coupon_id = ?", Integer.class, empty));
    }

    @Test
    void delete() throws Exception {
        // User id 0 is stored as given; delete and use are posted with a staff token and act on
        // the claim id.
        int u = claim(coupon("D", 5, "2099-01-01 00:00:00"), 0, 0);
        assertEquals(200, post("/couponUsage/delete", Map.of("id", u), staffToken(1)).getIntValue("code"));
        assertEquals(0, jdbc.queryForObject("select count(*) from coupon_usage where id = ?", Integer.class, u));
    }

    @Test
    void useMarksClaimUsedOnce() throws Exception {
        int u = claim(coupon("U", 5, "2099-01-01 00:00:00"), 0, 0);
        assertEquals(200, post("/couponUsage/use", Map.of("id", u), staffToken(1)).getIntValue("code"));
        // After use the row must have is_use 1 and a use_time.
        Map<String, Object> row = jdbc.queryForMap("select * from coupon_usage where id = ?", u);
        assertEquals(1, row.get("is_use"));
        assertNotNull(row.get("use_time"));
        // A second use of the same claim gets the same refusal message as an id that does not
        // exist (-1), so the message alone cannot tell the two cases apart.
        assertEquals("核销失败,请刷新后重试!", post("/couponUsage/use", Map.of("id", u), staffToken(1)).getString("msg"));
        assertEquals("核销失败,请刷新后重试!", post("/couponUsage/use", Map.of("id", -1), staffToken(1)).getString("msg"));
    }

    @Test
    void useListByPageType() throws Exception {
        String token = memberToken(TAG + "u");
        int member = memberId(TAG + "u");
        // Three claims for one member: unused and still valid, used, and unused but on a coupon
        // that ended 2020-06-01; pageType 1, 2 and 3 must each find exactly one of them, in that
        // order (expect[type - 1]).
        int unused = claim(coupon("P1", 5, "2099-01-01 00:00:00"), member, 0);
        int used = claim(coupon("P2", 5, "2099-01-01 00:00:00"), member, 1);
        int expired = claim(coupon("P3", 5, "2020-06-01 00:00:00"), member, 0);
        int[] expect = {unused, used, expired};
        for (int type = 1; type <= 3; type++) {
            JSONObject data = post("/couponUsage/useList", Map.of("pageNum", 1, "pageSize", 10, "pageType", type), token).getJSONObject("data");
            assertEquals(1, data.getIntValue("total"));
            assertEquals(expect[type - 1], data.getJSONArray("records").getJSONObject(0).getIntValue("couponUsageId"));
        }
        // Without pageType all three claims count (total 3) even though the page holds 2; the
        // expired P3 claim, inserted last, must come first.
        JSONObject all = post("/couponUsage/useList", Map.of("pageNum", 1, "pageSize", 2), token).getJSONObject("data");
        assertEquals(3, all.getIntValue("total"));
        assertEquals(TAG + "P3", all.getJSONArray("records").getJSONObject(0).getString("couponName"));
    }
}
