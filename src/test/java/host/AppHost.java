package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program: Robolectric is the device. The union server stand-in runs on 127.0.0.1,
 * BN_SERVER points at it, MainActivity is launched as the launcher launches it, and what the app
 * logs is printed while it runs (-Dhost.seconds, 5 by default).
 * Run: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Host.prepare();
        System.out.println("[AppHost] union server stand-in at " + Host.server.getUrl());
        Host.launch();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("host.seconds", 5);
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        Host.server.stop();
    }
}
