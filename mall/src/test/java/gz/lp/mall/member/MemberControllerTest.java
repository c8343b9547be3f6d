/*
 * Exercises the /member endpoints as a member, as staff and as an inner caller. Members come from
 * memberToken and memberId. Orders, rentals, points logs and teams are inserted with jdbc, and
 * each reply is checked against the database. RUN suffixes every code and nickname so lookups by
 * nickname hit only this run's rows. The push test also reads the pushes SYSTEM records, clearing
 * them just before the call.
 */
package gz.lp.mall.member;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;
import gz.lp.stubs.wechat.WeChatStub;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /member jobs (appletLogin is tested elsewhere; memberToken signs in). */
class MemberControllerTest extends MallTestSupport {

    /**
     * Static and random, so all tests in one run share the suffix and no two runs clash.
     */
    private static final String RUN = UUID.randomUUID().toString().substring(0, 8);

    /**
     * Posts through call with the extra pair "from-source" and "inner"; pointsLog and
     * getPointsRecordByUid are called this way with no token at all.
     */
    private JSONObject inner(String url, Object body, String token) throws Exception {
        return call("POST", url, body, token, "from-source", "inner");
    }

    private int points(int id) {
        return jdbc.queryForObject("select points from member where id = ?", Integer.class, id);
    }

    @Test
    void getMemberInfoReadsFreshPoints() throws Exception {
        String token = memberToken("i7info" + RUN);
        // Points are changed in the table behind the service, so the reply must come from the
        // current row.
        jdbc.update("update member set points = 321 where id = ?", memberId("i7info" + RUN));
        JSONObject r = inner("/member/getMemberInfo", null, token);
        assertEquals(321, r.getJSONObject("data").getIntValue("points"));
    }

    @Test
    void myPackageByType() throws Exception {
        String code = "i7pkg" + RUN;
        String token = memberToken(code);
        int mid = memberId(code);
        // The order info supplies the spec value that the active rental reports as specVal.
        jdbc.update("insert into store_order_info (member_id, spec_value) values (?, ?)", mid, "spec-" + RUN);
        int info = jdbc.queryForObject("select max(id) from store_order_info where member_id = ?", Integer.class, mid);
        // Spec 11 is rented from yesterday to tomorrow and linked to the order info; spec 22 ended
        // yesterday and has no order info.
        jdbc.update("insert into member_rent_product (member_id, spec_id, order_info_id, start_time, end_time) "
                + "values (?, 11, ?, now() - interval 1 day, now() + interval 1 day)", mid, info);
        jdbc.update("insert into member_rent_product (member_id, spec_id, start_time, end_time) "
                + "values (?, 22, now() - interval 5 day, now() - interval 1 day)", mid);
        // typeId 1 answers the active rental, 2 the ended one, and 0 also answers spec 22.
        JSONObject inUse = inner("/member/myPackage", Map.of("typeId", 1), token).getJSONObject("data");
        assertEquals(11, inUse.getIntValue("specId"));
        assertEquals("spec-" + RUN, inUse.getString("specVal"));
        assertEquals(22, inner("/member/myPackage", Map.of("typeId", 2), token).getJSONObject("data").getIntValue("specId"));
        assertEquals(22, inner("/member/myPackage", Map.of("typeId", 0), token).getJSONObject("data").getIntValue("specId"));
    }

    @Test
    void queryByPageFiltersNickname() throws Exception {
        String code = "i7page" + RUN;
        memberToken(code);
        // The nickname filter uses "n-" plus the code, and the phone must equal what WeChatStub
        // gives for that code.
        JSONObject page = post("/member", Map.of("nickname", "n-" + code), staffToken(1)).getJSONObject("data");
        assertEquals(1, page.getIntValue("total"));
        assertEquals(WeChatStub.phoneOf(code), page.getJSONArray("records").getJSONObject(0).getString("phone"));
    }

    @Test
    void editMemberAddsPointsWithSystemLogAndChangesPhone() throws Exception {
        String code = "i7edit" + RUN;
        memberToken(code);
        int id = memberId(code);
        jdbc.update("update member set points = 100 where id = ?", id);
        // points is a change, not a new total: 100 − 30 = 70. The log row records old 100, new 70,
        // amount −30, change type 4, admin flag 1 and the admin name.
        JSONObject r = post("/member/editMember", Map.of("id", id, "points", -30, "phone", "13900000000"), staffToken(1));
        assertEquals(200, r.getIntValue("code"));
        assertEquals(70, points(id));
        assertEquals("13900000000", jdbc.queryForObject("select phone from member where id = ?", String.class, id));
        Map<String, Object> log = jdbc.queryForMap("select * from points_log where member_id = ?", id);
        assertEquals(List.of(100, 70, -30, 4, 1, "管理员"), List.of(log.get("old_points"), log.get("new_points"),
                log.get("change_amount"), log.get("change_type"), log.get("admin"), log.get("admin_name")));
    }

    @Test
    void editMemberRefusals() throws Exception {
        String code = "i7refuse" + RUN;
        memberToken(code);
        int id = memberId(code);
        // Id −1 matches no member, so the edit is refused by message.
        assertEquals("编辑失败，未找到用户信息", post("/member/editMember", Map.of("id", -1), staffToken(1)).getString("msg"));
        assertEquals("请联系超级管理员修改手机号",
                post("/member/editMember", Map.of("id", id, "phone", "13900000001"), staffToken(2)).getString("msg"));
        assertEquals(WeChatStub.phoneOf(code), jdbc.queryForObject("select phone from member where id = ?", String.class, id));
    }

    @Test
    void pointsMayNotGoNegative() throws Exception {
        String code = "i7neg" + RUN;
        memberToken(code);
        int id = memberId(code);
        jdbc.update("update member set points = 10 where id = ?", id);
        // 10 − 11 = −1, so the edit is refused, points stay 10 and no log row is written.
        JSONObject r = post("/member/editMember", Map.of("id", id, "points", -11), staffToken(1));
        assertEquals("积分调整失败，积分不能为负数", r.getString("msg"));
        assertEquals(10, points(id));
        assertEquals(0, jdbc.queryForObject("select count(*) from points_log where member_id = ?", Integer.class, id));
    }

    @Test
    void appletEditMemberChangesOnlyTheFieldsSent() throws Exception {
        String code = "i7applet" + RUN;
        String token = memberToken(code);
        JSONObject r = post("/member/appletEditMember", Map.of("nickname", "nick-" + RUN, "avatar", "b.png", "gender", 1), token);
        assertEquals("修改成功", r.getString("data"));
        // Only gender is sent, so nickname and avatar from the first call must survive.
        post("/member/appletEditMember", Map.of("gender", 2), token);
        Map<String, Object> m = jdbc.queryForMap("select nickname, avatar, gender from member where id = ?", memberId(code));
        assertEquals(List.of("nick-" + RUN, "b.png", 2), java.util.Arrays.asList(m.get("nickname"), m.get("avatar"), m.get("gender")));
    }

    /**
     * Creates a member with two log rows: +5 of type 1 an hour ago, and +3 of type 4 by an admin
     * now; answers the member id.
     */
    private int logRows(String code) throws Exception {
        memberToken(code);
        int id = memberId(code);
        jdbc.update("insert into points_log (member_id, old_points, new_points, change_amount, change_type, reason, admin_name, create_time) "
                + "values (?, 0, 5, 5, 1, '消费赠送积分', null, now() - interval 1 hour), (?, 5, 8, 3, 4, '系统调整积分', '管理员', now())", id, id);
        return id;
    }

    @Test
    void pointsLogPagesByMemberAndType() throws Exception {
        int id = logRows("i7log" + RUN);
        // Without a type both rows count, and the newer one (newPoints 8) comes first.
        JSONObject page = inner("/member/pointsLog", Map.of("memberId", id), null).getJSONObject("data");
        assertEquals(2, page.getIntValue("total"));
        assertEquals(8, page.getJSONArray("records").getJSONObject(0).getIntValue("newPoints"));
        // changeType 1 leaves only the older, type 1 row.
        page = inner("/member/pointsLog", Map.of("memberId", id, "changeType", 1), null).getJSONObject("data");
        assertEquals("消费赠送积分", page.getJSONArray("records").getJSONObject(0).getString("reason"));
        assertEquals(1, page.getIntValue("total"));
    }

    @Test
    void getPointsRecordByUidNamesTheAdmin() throws Exception {
        int id = logRows("i7rec" + RUN);
        // pageSize 1 still reports total 2; the single record is the newer row, the one with an
        // admin name.
        JSONObject page = inner("/member/getPointsRecordByUid", Map.of("id", id, "pageSize", 1), null).getJSONObject("data");
        assertEquals(2, page.getIntValue("total"));
        assertEquals("管理员", page.getJSONArray("records").getJSONObject(0).getString("adminName"));
    }

    /** A manager with two juniors; answers the manager's id. */
    private int team(String nick) {
        // The manager gets a phone and the juniors do not; the manager's id is read back by
        // nickname, which RUN keeps unique.
        jdbc.update("insert into member (nickname, phone, create_time) values (?, '13000000000', now())", nick);
        int boss = jdbc.queryForObject("select id from member where nickname = ?", Integer.class, nick);
        // Both juniors point at the manager, with manager points 7 and 9.
        jdbc.update("insert into member (nickname, manager_id, manager_points, create_time) values (?, ?, 7, now()), (?, ?, 9, now())",
                nick + "-a", boss, nick + "-b", boss);
        return boss;
    }

    @Test
    void juniorMemberCountsJuniors() throws Exception {
        int boss = team("i7boss" + RUN);
        // Searching by the manager's nickname returns 3 rows, the manager and both juniors, whose
        // nicknames start with it; only the manager has children, and it counts 2.
        JSONArray rows = post("/member/juniorMember", Map.of("nickname", "i7boss" + RUN), staffToken(1))
                .getJSONObject("data").getJSONArray("records");
        assertEquals(3, rows.size());
        JSONObject top = rows.stream().map(JSONObject.class::cast).filter(o -> o.getIntValue("id") == boss).findFirst().orElseThrow();
        assertEquals(2, top.getIntValue("totalCount"));
        assertTrue(top.getBooleanValue("hasChildren"));
        assertEquals(1, rows.stream().map(JSONObject.class::cast).filter(o -> o.getBooleanValue("hasChildren")).count());
    }

    @Test
    void juniorMemberChildrenListsJuniors() throws Exception {
        int boss = team("i7kids" + RUN);
        // The juniors' manager points must sum to 7 + 9 = 16.
        JSONObject page = post("/member/juniorMemberChildren", Map.of("id", boss), staffToken(1)).getJSONObject("data");
        assertEquals(2, page.getIntValue("total"));
        assertEquals(16, page.getJSONArray("records").stream().mapToInt(o -> ((JSONObject) o).getIntValue("managerPoints")).sum());
    }

    @Test
    void manuallyPushDataCountsOneRefusalAndSkipsRentalsWithoutPackage() throws Exception {
        String code = "i7push" + RUN;
        memberToken(code);
        int good = memberId(code);
        // A second member with phone '12345', which the push must fail on.
        jdbc.update("insert into member (nickname, phone, create_time) values (?, '12345', now())", "i7bad" + RUN);
        int bad = jdbc.queryForObject("select id from member where nickname = ?", Integer.class, "i7bad" + RUN);
        int okRent = PushRows.rental(jdbc, good, "pkg-" + RUN);
        int badRent = PushRows.rental(jdbc, bad, "pkg-" + RUN);
        // A rental with no package is skipped, so the totals below count only 2 of the 3 ids sent.
        int noPackage = PushRows.rental(jdbc, good, null);
        SYSTEM.clearPushes();
        JSONObject r = post("/member/manuallyPushData", Map.of("ids", List.of(okRent, badRent, noPackage)), staffToken(1));
        // The reply text reads total 2, 1 success, 1 failure; only the good member's phone reaches
        // SYSTEM.
        assertTrue(r.getString("data").startsWith("推送完成 - 总数据量: 2, 推送成功: 1, 推送失败: 1"), r.getString("data"));
        assertEquals(List.of(WeChatStub.phoneOf(code)), SYSTEM.getPushes().stream().map(p -> p.phone()).toList());
        // Push status becomes 2 for the success and 3 for the failure, while the skipped rental
        // stays 1.
        assertEquals(2, PushRows.status(jdbc, okRent));
        assertEquals(3, PushRows.status(jdbc, badRent));
        assertEquals(1, PushRows.status(jdbc, noPackage));
        // The trailing comma in the pattern keeps an id such as 12 from also matching a row that
        // holds 123; the row must show total 2, success 1, failure 1, push type 2, and its fail
        // data must hold the bad phone.
        Map<String, Object> ps = jdbc.queryForMap("select * from push_statistics where fail_data like ?", "%\"mrpId\":" + badRent + ",%");
        assertEquals(List.of(2, 1, 1, 2), List.of(ps.get("total_num"), ps.get("success_num"), ps.get("fail_num"), ps.get("push_type")));
        assertTrue(ps.get("fail_data").toString().contains("\"phone\":\"12345\""));
    }
}
