// Starts the stand-ins for the outside services the mall calls, for local runs: the maker's system
// services and package-push platform (SystemStub, port 9300) and WeChat (WeChatStub, port 443).
// With "token <userId|userName>" it only signs a staff user of stub-users.json in and prints the token.
package gz.lp.stubs;

import gz.lp.stubs.system.StaffSignIn;
import gz.lp.stubs.system.SystemStub;
import gz.lp.stubs.wechat.WeChatStub;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Usage:
 * <pre>
 *   java -cp ... gz.lp.stubs.StubsMain [options]               start both stand-ins and block
 *   java -cp ... gz.lp.stubs.StubsMain [options] token 1        print a staff token for userId 1 (or a userName)
 * options: --port=9300 --wechat-port=443 --keys=stubs/keys --redis-host=127.0.0.1 --redis-port=6379
 *          (or the system properties lp.stubs.port, lp.wechat.port, lp.keys, lp.redis.host, lp.redis.port)
 * </pre>
 */
public final class StubsMain {

    private StubsMain() {
    }

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("--") && arg.contains("=")) {
                String key = arg.substring(2, arg.indexOf('='));
                String value = arg.substring(arg.indexOf('=') + 1);
                switch (key) {
                    case "port" -> System.setProperty("lp.stubs.port", value);
                    case "wechat-port" -> System.setProperty("lp.wechat.port", value);
                    case "keys" -> System.setProperty("lp.keys", value);
                    case "redis-host" -> System.setProperty("lp.redis.host", value);
                    case "redis-port" -> System.setProperty("lp.redis.port", value);
                    default -> usage("unknown option " + arg);
                }
            } else {
                rest.add(arg);
            }
        }
        if (!rest.isEmpty() && "token".equals(rest.get(0))) {
            if (rest.size() != 2) {
                usage("token needs a userId or userName");
            }
            System.exit(printToken(rest.get(1)));
        }
        if (!rest.isEmpty()) {
            usage("unexpected " + rest);
        }

        int port = Integer.getInteger("lp.stubs.port", SystemStub.DEFAULT_PORT);
        int wechatPort = Integer.getInteger("lp.wechat.port", 443);
        Path keys = Path.of(System.getProperty("lp.keys", "stubs/keys"));
        SystemStub system = SystemStub.start(port);
        System.out.println("System stand-in (file, user, staff sign-in, package push) on http://127.0.0.1:" + system.port());
        WeChatStub wechat;
        try {
            wechat = WeChatStub.start(keys, wechatPort);
        } catch (Exception e) {
            system.stop();
            throw e;
        }
        System.out.println("WeChat stand-in on https://127.0.0.1:" + wechatPort + " (keys " + keys.toAbsolutePath() + ")");

        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            wechat.stop();
            system.stop();
            done.countDown();
        }));
        done.await();
    }

    private static int printToken(String user) {
        Long userId = user.matches("\\d+") ? Long.valueOf(user) : null;
        try (StaffSignIn signIn = StaffSignIn.fromSettings()) {
            String token = signIn.signIn(userId, userId == null ? user : null);
            if (token == null) {
                System.err.println("用户不存在: " + user);
                return 1;
            }
            System.out.println(token);
            return 0;
        }
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: StubsMain [--port=9300] [--wechat-port=443] [--keys=stubs/keys]"
                + " [--redis-host=127.0.0.1] [--redis-port=6379] [token <userId|userName>]");
        System.exit(2);
    }
}
