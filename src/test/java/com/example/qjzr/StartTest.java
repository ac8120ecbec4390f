/*
 * Checks a single launch of MainActivity: the SDK logs its success, Config holds the game, channel
 * and app ids, the voice tool and the Photos path are set, the crash report is initialised, and a
 * /index/startGame upload arrives. It then checks that a second YH_Platform init is ignored.
 */
package com.example.qjzr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.leishen.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import prj.iyinghun.platform.sdk.YH_Platform;
import server.UploadRoutes;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchInitialisesTheSdkOnceAndReportsTheStart() throws Exception {
        Host.prepare();
        MainActivity activity = Host.launch();

        assertTrue(Host.logged("Unity", "初始化成功"));
        assertEquals("3001", Config.gameId);
        assertEquals("10001", Config.channelId);
        assertEquals("2001", Config.appId);
        assertNotNull(ReflectionHelpers.getField(activity, "mVoiceTool"));
        assertTrue(Host.logged("CrashReport", "initCrashReport"));
        String photos = ReflectionHelpers.getField(activity, "photoSavePath");
        assertTrue(photos.endsWith("/Photos"));

        // The start report can arrive after launch returns, so the looper is idled until
        // UploadRoutes.received holds it.
        Host.idleUntil(() -> UploadRoutes.received.stream().anyMatch(u -> u.startsWith("/index/startGame")));

        // The callback throws, so the test fails if the repeated init calls it; the repeated init
        // must instead log that it was skipped.
        YH_Platform.getInstance().init(activity, 6, true, "0.0.1", (flag, data) -> {
            throw new AssertionError("a second init must not call back");
        });
        assertTrue(Host.logged("BINGNIAO", "忽略重复初始化"));
    }
}
