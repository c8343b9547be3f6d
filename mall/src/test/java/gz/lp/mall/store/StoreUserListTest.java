/*
 * Checks that GET /store/queryUserList answers exactly the users listed in /stub-users.json on the
 * test classpath. Also checks that /store/queryStore accepts staff tokens, gives user 1 every
 * matching store and user 2 only its own, and refuses a call without a token.
 */
package gz.lp.mall.store;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import gz.lp.mall.MallTestSupport;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** GET /store/queryUserList through RemoteUserService; staff tokens of the sign-in stand-in on /store/queryStore. */
class StoreUserListTest extends MallTestSupport {

    @Test
    void userListIsTheStandInsUsersUnchanged() throws Exception {
        JSONObject r = call("GET", "/store/queryUserList", null, staffToken(1));
        assertEquals(200, r.getIntValue("code"));
        // JSONArray equality compares element by element, so the reply must hold the same users,
        // fields and order as the file.
        JSONArray expected = JSON.parseArray(getClass().getResourceAsStream("/stub-users.json").readAllBytes());
        assertEquals(expected, r.getJSONArray("data"));
    }

    @Test
    void staffTokensAreAcceptedByQueryStore() throws Exception {
        String name = "st-" + UUID.randomUUID();
        // One insert makes two stores whose names share the random prefix, with managers 2 and 3.
        jdbc.update("insert into store (store_name, store_manager, is_del) values (?, 2, 0), (?, 3, 0)", name + "-a", name + "-b");
        JSONObject query = JSONObject.of("storeName", name);
        assertEquals(2, post("/store/queryStore", query, staffToken(1)).getJSONArray("data").size());
        JSONArray clerks = post("/store/queryStore", query, staffToken(2)).getJSONArray("data");
        assertEquals(1, clerks.size());
        assertEquals(name + "-a", clerks.getJSONObject(0).getString("storeName"));
        // Without a token the reply's msg must be the login-expired message rather than data.
        assertEquals("登录状态已过期，请重新登录", post("/store/queryStore", query, null).getString("msg"));
    }
}
