// Starts the stand-ins for the outside services the mall calls, for local runs: the maker's system
// services and package-push platform (SystemStub, port 9300) and WeChat (WeChatStub, port 443).
// With "token <userId>" it only signs a staff user of stub-users.json in and prints the token.
package gz.lp.stubs;

import gz.lp.stubs.system.StaffSignIn;
import gz.lp.stubs.system.SystemStub;
import gz.lp.stubs.wechat.WeChatStub;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

/**
 * Usage:
 * <pre>
 *   java -Dlp.keys=stubs/keys -cp ... gz.lp.stubs.StubsMain    start both stand-ins and block
 *   java -cp ... gz.lp.stubs.StubsMain token 1                  print a staff token for userId 1
 * </pre>
 */
public final class StubsMain {

    private StubsMain() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && "token".equals(args[0])) {
            System.exit(printToken(args[1]));
        }
        Path keys = Path.of(System.getProperty("lp.keys", "stubs/keys"));
        SystemStub system = SystemStub.start(SystemStub.DEFAULT_PORT);
        System.out.println("System stand-in (file, user, package push) on http://127.0.0.1:" + system.port());
        WeChatStub wechat;
        try {
            wechat = new WeChatStub(keys, 443).start();
        } catch (Exception e) {
            system.stop();
            throw e;
        }
        System.out.println("WeChat stand-in on https://127.0.0.1:443 (keys " + keys.toAbsolutePath() + ")");

        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            wechat.stop();
            system.stop();
            done.countDown();
        }));
        done.await();
    }

    private static int printToken(String userId) {
        try (StaffSignIn signIn = new StaffSignIn()) {
            String token = signIn.signIn(Long.parseLong(userId));
            if (token == null) {
                System.err.println("用户不存在: " + userId);
                return 1;
            }
            System.out.println(token);
            return 0;
        }
    }
}
