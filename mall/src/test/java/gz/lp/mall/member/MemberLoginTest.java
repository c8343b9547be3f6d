/*
 * Posts /member/appletLogin with one random code as both openIdCode and phoneCode, then compares
 * the reply and the member row with the openid and phone that WeChatStub gives for that code. The
 * tests cover registration, repeated sign-in, invite binding, an unknown invite code and a blank
 * code.
 */
package gz.lp.mall.member;

import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;
import gz.lp.stubs.wechat.WeChatStub;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** POST /member/appletLogin: sign-up, sign-in, invite binding, blank code. */
class MemberLoginTest extends MallTestSupport {

    /**
     * Sent without a token; inviteCode may be null, another member's memberId, or an unknown
     * value.
     */
    private JSONObject login(String code, String inviteCode) throws Exception {
        return post("/member/appletLogin", JSONObject.of("openIdCode", code, "phoneCode", code,
                "nickname", "n", "avatar", "a.png", "inviteCode", inviteCode), null);
    }

    /**
     * A fresh code per call, so each login makes a new member unless the same code is reused.
     */
    private static String code() {
        return "ml-" + UUID.randomUUID();
    }

    @Test
    void newCodeRegistersAMember() throws Exception {
        String code = code();
        JSONObject data = login(code, null).getJSONObject("data");
        String phone = WeChatStub.phoneOf(code);
        assertFalse(data.getString("token").isBlank());
        // memberId is a ten-digit number, separate from the row id; the phone comes back masked,
        // keeping the first three and last four characters, so abcdefghijk reads abc****hijk.
        assertTrue(data.getJSONObject("info").getString("memberId").matches("\\d{10}"));
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), data.getJSONObject("info").getString("phone"));
        Map<String, Object> row = jdbc.queryForMap("select phone, login_num from member where openid = ?", WeChatStub.openid(code));
        assertEquals(phone, row.get("phone"));
        // The first login already counts as one.
        assertEquals(1, row.get("login_num"));
    }

    @Test
    void sameCodeSignsTheSameMemberInAndCountsTheLogin() throws Exception {
        String code = code();
        Integer first = login(code, null).getJSONObject("data").getJSONObject("info").getInteger("id");
        JSONObject again = login(code, null).getJSONObject("data");
        assertEquals(first, again.getJSONObject("info").getInteger("id"));
        // The second login must count 2 on the same row, and only one row may exist for the
        // openid.
        assertEquals(2, jdbc.queryForObject("select login_num from member where id = ?", Integer.class, first));
        assertEquals(1, jdbc.queryForObject("select count(*) from member where openid = ?", Integer.class, WeChatStub.openid(code)));
    }

    @Test
    void inviteCodeBindsTheNewMemberUnderTheInviterOnce() throws Exception {
        JSONObject inviter = login(code(), null).getJSONObject("data").getJSONObject("info");
        String code = code();
        // The inviter's ten-digit memberId serves as the invite code.
        Integer junior = login(code, inviter.getString("memberId")).getJSONObject("data").getJSONObject("info").getInteger("id");
        // Logging in again with another inviter's code must not rebind the junior; both checks
        // below still expect the first inviter.
        login(code, login(code(), null).getJSONObject("data").getJSONObject("info").getString("memberId"));
        assertEquals(inviter.getInteger("id"), jdbc.queryForObject("select manager_id from member where id = ?", Integer.class, junior));
        assertEquals(inviter.getInteger("id"), jdbc.queryForObject("select member_id from member_junior where junior_id = ?", Integer.class, junior));
        // An unknown invite code does not block the login.
        assertEquals(200, login(code(), "none").getIntValue("code"));
    }

    @Test
    void blankOpenIdCodeIsRefused() throws Exception {
        // A blank code is refused with code 500.
        JSONObject r = login(" ", null);
        assertEquals(500, r.getIntValue("code"));
        assertEquals("获取openId参数失效", r.getString("msg"));
    }
}
