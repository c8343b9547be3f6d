// Stands in for the maker's user store: the staff users of stub-users.json (userId, userName, nickName, deptId).
package gz.lp.stubs.system;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class StubUsers {

    private static final String FILE = "stub-users.json";

    private StubUsers() {
    }

    /** All users of the data file, as JSON objects in file order (a fresh copy each call). */
    public static JSONArray all() {
        try (InputStream in = StubUsers.class.getClassLoader().getResourceAsStream(FILE)) {
            if (in == null) {
                throw new IllegalStateException(FILE + " is not on the classpath");
            }
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The user with this id, or null when the file has none. */
    public static JSONObject find(long userId) {
        JSONArray users = all();
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getLongValue("userId") == userId) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }
}
