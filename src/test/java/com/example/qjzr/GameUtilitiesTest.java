/*
 * Robolectric tests for MainActivity's utility calls: the exit dialog, role reports sent to the
 * upload routes, battery, Wi-Fi bands, screen brightness, the camera and gallery photo chains, and
 * restarting the game. setUp runs Host.prepare first, fixes the process id at 4321, registers
 * MediaScanner under the media store authority, and only then launches the activity, so each test
 * starts with the provider in place. The photo tests move the chain one step at a time: next pops
 * the intent the activity started for a result, receiveResult answers it, and the main looper is
 * idled so the following step runs.
 */
package com.example.qjzr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import host.Host;
import server.UploadRoutes;

@RunWith(RobolectricTestRunner.class)
public class GameUtilitiesTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // The exit tests check wasKilled against this same 4321, so the two values must change
        // together.
        ShadowProcess.setPid(4321); // 设备上的进程号不为 0
        // Registered before Host.launch so any call the activity makes into MediaStore.AUTHORITY,
        // at start or later, already finds a provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        activity = Host.launch();
    }

    /** The device's media store: a camera intent's file:// output (targetSdk < 30) is scanned to a content Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + Math.abs(arg.hashCode())));
            return out;
        }

        /**
         * The remaining overrides do no work: queries and types return null, inserts return null,
         * and deletes and updates report 0 rows, so only call has any effect.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Calls exit and returns the latest AlertDialog that Robolectric recorded, failing at once
     * unless that dialog is showing; both exit tests start from it.
     */
    private AlertDialog exitDialog() {
        activity.exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void exitConfirmedFinishesAndKillsTheProcess() {
        exitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any finish or kill work posted by the button run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4321));
    }

    @Test
    public void exitCancelledKeepsTheGameRunning() {
        AlertDialog dialog = exitDialog();
        // The negative button must dismiss the dialog while the activity stays unfinished and pid
        // 4321 is not killed.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(4321));
    }

    @Test
    public void roleReportsReachTheUploadRoutes() {
        // Each report gets its own callback value (cb1 to cb4, ev7), so each upload can be matched
        // to the call that made it.
        activity.onLoginRoleInfo("u1", "r1", "Ann", "10", "2", "s1", "S One", "99", "G", "cb1");
        activity.onUpdateRoleInfo("u1", "r1", "Ann", "11", "2", "s1", "S One", "98", "G", "cb2");
        activity.onUploadCreateRole("u1", "r2", "Bob", "1", "0", "s1", "S One", "0", "", "cb3");
        activity.onUpdateRoleEventInfo("u1", "r1", "Ann", "12", "2", "s1", "S One", "97", "G", "ev7");
        activity.onBuyItem("u1", "r1", "Ann", "12", "2", "s1", "S One", "90", "G", "cb4",
                "7", "shop", "3", "Sword", "sharp", true, false);
        // Uploads can arrive after the calls return, so the looper is idled until exactly five
        // role_info uploads exist; roles takes a fresh snapshot on each check.
        Host.idleUntil(() -> roles().size() == 5);
        List<String> got = roles();
        // The login report is the only one expected under /index/loginInfo; the other four are
        // looked for under /index/roleInfo through has.
        String login = got.stream().filter(u -> u.startsWith("/index/loginInfo")).findFirst().get();
        assertTrue(login, login.contains("\"roleid\":\"r1\"") && login.contains("\"rctime\":\"cb1\""));
        assertTrue(has(got, "\"level\":\"11\"", "\"rctime\":\"cb2\""));
        assertTrue(has(got, "\"rolename\":\"Bob\"", "\"rctime\":\"cb3\""));
        // The role event report carries event_id ev7, and its rctime is -1 instead of a passed
        // callback value.
        assertTrue(has(got, "\"event_id\":\"ev7\"", "\"rctime\":\"-1\""));
        // The purchase report carries the item name, the count 3 and the server, and it carries
        // isPay as a JSON boolean, not a string.
        assertTrue(has(got, "\"iname\":\"Sword\"", "\"icount\":\"3\"", "\"isPay\":true", "\"serverid\":\"s1\""));
    }

    /**
     * Holds the lock on UploadRoutes.received while streaming it into a new list, so entries added
     * from another thread cannot change it mid-stream.
     */
    private static List<String> roles() {
        synchronized (UploadRoutes.received) {
            return UploadRoutes.received.stream().filter(u -> u.contains("role_info")).collect(Collectors.toList());
        }
    }

    /**
     * True when some upload starts with /index/roleInfo and contains every given fragment; with no
     * fragments, any roleInfo upload matches.
     */
    private static boolean has(List<String> uploads, String... parts) {
        return uploads.stream().anyMatch(u -> u.startsWith("/index/roleInfo")
                && java.util.Arrays.stream(parts).allMatch(u::contains));
    }

    @Test
    public void deviceHelpers() throws Exception {
        assertFalse(activity.isLoginned());
        // A capacity of 42 set on the BatteryManager shadow must come back unchanged from
        // GetBattery.
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals(42, activity.GetBattery());
        // -65 lies in the -50 to -69 band, which maps to 2 (see wifiSignalBands).
        assertEquals(2, wifi(-65));

        // SetLight is called from a separate thread, as a call from Unity would be, so its window
        // change has to reach the main looper; idling after join applies it. The expected 0.2
        // equals 51/255.
        Thread unity = new Thread(() -> activity.SetLight(51));
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // initCutout gives 0 here; the two log calls must show up under the Unity tag with their
        // own prefixes.
        assertEquals(0, activity.initCutout());
        activity.showLog("hello");
        activity.logLoginFinish("done");
        assertTrue(Host.logged("Unity", "Unity msg : hello"));
        assertTrue(Host.logged("Unity", "Unity logLoginFinish msg : done"));
    }

    /**
     * Installs a WifiInfo with the given RSSI as the WifiManager's connection info and returns
     * getWifiSignal's answer; each call replaces the info installed before.
     */
    private int wifi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return activity.getWifiSignal();
    }

    @Test
    public void wifiSignalBands() {
        // Pairs of {rssi, expected}: 0 to -49 gives 3, -50 to -69 gives 2, -70 to -99 gives 1, and
        // -100 or a positive 5 gives -1. Both ends of each band are checked.
        int[][] bands = {{0, 3}, {-49, 3}, {-50, 2}, {-69, 2}, {-70, 1}, {-99, 1}, {-100, -1}, {5, -1}};
        for (int[] band : bands) {
            assertEquals("rssi " + band[0], band[1], wifi(band[0]));
        }
    }

    /**
     * Pops the next activity started for a result and checks its action and request code; if
     * nothing was started, started is null and the test fails on it.
     */
    private IntentForResult next(String action, int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * The expected callbacks fit 50 divided by the cropped width: this default of 100 gives 0.5,
     * and the 40-wide crop gives 1.25.
     */
    private void cropTo(IntentForResult crop, Uri source) {
        cropTo(crop, source, 100, 200);
    }

    /**
     * Checks that the crop reads from source and asks for 50x50, matching the last TakePhoto
     * argument of every caller. It then answers RESULT_OK with a bitmap of the given size in the
     * data extra and idles, so the save and the Unity callback run.
     */
    private void cropTo(IntentForResult crop, Uri source, int width, int height) {
        assertEquals(source, crop.intent.getData());
        assertEquals(50, crop.intent.getIntExtra("outputX", 0));
        assertEquals(50, crop.intent.getIntExtra("outputY", 0));
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takePhotoFromCameraIsCroppedAndSaved() throws Exception {
        // Callbacks go to the Unity object named Head, as the logged Head.OnTakePhotoFinished
        // shows.
        activity.setAndroidCallbackUnityObjectName("Head");
        activity.TakePhoto("takePhoto", "png", "1", "50");
        IntentForResult camera = next(MediaStore.ACTION_IMAGE_CAPTURE, MainActivity.PHOTOHRAPH);
        // The crop must read the camera output through a file Uri for temp.jpg in external
        // storage.
        Uri shot = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
        // The camera result carries no data intent; the activity goes on from the file it named
        // itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropTo(next(MainActivity.PHOTO_ACTION_CROP, MainActivity.PHOTORESOULT), shot);

        // The result is saved as Photos/takingphoto.png under the app's external files dir;
        // decoding only the bounds shows a width of 50, not the 100 that was received.
        File png = new File(activity.getExternalFilesDir(null), "Photos/takingphoto.png");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), bounds);
        assertEquals(50, bounds.outWidth);
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG, which shows the png format
        // argument took effect.
        assertEquals("PNG", new String(java.nio.file.Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));
        assertTrue(Host.logged("Unity", "Head.OnTakePhotoFinished(0.5)"));
    }

    @Test
    public void takePhotoFromGalleryIsCroppedAndSaved() {
        activity.setAndroidCallbackUnityObjectName("Head");
        activity.TakePhoto("album", "png", "1", "50");
        IntentForResult gallery = next(Intent.ACTION_PICK, MainActivity.PHOTOZOOM);
        // album opens ACTION_PICK on the external images collection with request code PHOTOZOOM.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked Uri comes back as the result intent's data and must be handed to the crop
        // unchanged.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        cropTo(next(MainActivity.PHOTO_ACTION_CROP, MainActivity.PHOTORESOULT), picked);
        assertTrue(new File(activity.getExternalFilesDir(null), "Photos/takingphoto.png").length() > 0);
        assertTrue(Host.logged("Unity", "Head.OnTakePhotoFinished(0.5)"));
    }

    /**
     * Runs the gallery chain once with a crop of the given size; it does not set the Unity object
     * name, so callers must do that first.
     */
    private void pickAndCrop(int width, int height) {
        activity.TakePhoto("album", "png", "1", "50");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(next(Intent.ACTION_PICK, MainActivity.PHOTOZOOM).intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        cropTo(next(MainActivity.PHOTO_ACTION_CROP, MainActivity.PHOTORESOULT), picked, width, height);
    }

    @Test
    public void aSmallerCropIsSavedAndAPhotoFolderThatCannotBeMadeStillAnswers() throws Exception {
        activity.setAndroidCallbackUnityObjectName("Head");
        pickAndCrop(40, 40);
        File photos = new File(activity.getExternalFilesDir(null), "Photos");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(photos, "takingphoto.png").getPath(), bounds);
        // A 40-pixel-wide crop is stored 40 wide, not enlarged to 50, and the callback reports
        // 1.25.
        assertEquals(40, bounds.outWidth);
        assertTrue(Host.logged("Unity", "Head.OnTakePhotoFinished(1.25)"));

        // Deleting the png and then the now empty folder, and then creating a plain file named
        // Photos, leaves nowhere to save; the chain must still call back, with 1.0.
        new File(photos, "takingphoto.png").delete();
        photos.delete();
        assertTrue(photos.createNewFile());   // a file where the folder should be
        pickAndCrop(100, 200);
        assertTrue(Host.logged("Unity", "Head.OnTakePhotoFinished(1.0)"));
    }

    @Test
    public void aCancelledOrEmptyPhotoStepEndsTheChain() {
        activity.TakePhoto("takePhoto", "png", "1", "50");
        // A cancelled camera result is logged under AriTest and starts nothing after it.
        shadowOf(activity).receiveResult(next(MediaStore.ACTION_IMAGE_CAPTURE, 1).intent, Activity.RESULT_CANCELED, null);
        assertTrue(Host.logged("AriTest", "resultCode == NONE"));
        activity.TakePhoto("album", "png", "1", "50");
        // An OK gallery result without a data intent is logged as data == null; neither step
        // starts a crop or reaches Unity.
        shadowOf(activity).receiveResult(next(Intent.ACTION_PICK, 2).intent, Activity.RESULT_OK, null);
        assertTrue(Host.logged("AriTest", "data == null"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(Host.logged("Unity", "OnTakePhotoFinished"));
    }

    @Test
    public void restartGameSetsTheAlarmThenExits() {
        // System.exit must not end the test JVM, so this SecurityManager turns checkExit into an
        // exception carrying the status; checkPermission allows everything else, including
        // restoring the previous manager in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.restartGame();
            // Reached only if restartGame returns without calling exit.
            fail("restartGame must exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The alarm is checked after the exit attempt: RTC type, about 1000 ms ahead within 100
        // ms, and a PendingIntent whose saved intent filterEquals the package launch intent
        // (filterEquals ignores extras).
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(1000, alarm.triggerAtTime - System.currentTimeMillis(), 100);
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertTrue(launch.filterEquals(shadowOf(alarm.operation).getSavedIntent()));
    }
}
