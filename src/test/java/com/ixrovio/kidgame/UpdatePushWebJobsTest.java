/*
 * Robolectric tests for the app-update check and its download and install path, push registration
 * and notification routing, and WebActivity. Helpers stand in for the system: onWifi fakes a Wi-Fi
 * network and the download provider package, completeDownload sends the download-finished
 * broadcast, push delivers a message as the push server would, and tap fires the posted
 * notification. launchWithCheckDone replaces RxJava's io scheduler with a trampoline, so resetRx
 * has to undo that after each test. Every check runs the main looper idle, or polls with
 * idleUntil, before it reads the started activities, dialogs or notifications.
 */
package com.ixrovio.kidgame;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.ixrovio.kidgame.activity.AndroidOPermissionActivity;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.activity.ProductClassifyActivity;
import com.ixrovio.kidgame.activity.WebActivity;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.UpdateAppBean;
import com.ixrovio.kidgame.model.updateversion.CheckUpdateUtils;
import com.ixrovio.kidgame.stub.StubServer;
import com.ixrovio.kidgame.util.UserUtil;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of issue [L]: the app update, push registration and messages, and the web page. */
public class UpdatePushWebJobsTest extends JobTestBase {

    /**
     * This is the download manager's package. onWifi installs it and one test disables it.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";

    @After
    public void resetRx() {
        // This restores RxJava's real io scheduler after launchWithCheckDone replaced it, so the
        // override cannot leak into later tests.
        RxJavaPlugins.reset();
    }

    /** The device is on Wi-Fi and has its download manager (NetworkStatusUtil then says 1). */
    private void onWifi() {
        // The active network becomes a connected Wi-Fi network, since Robolectric's default is a
        // mobile one.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PackageInfo info = new PackageInfo();
        info.packageName = DOWNLOADS;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = DOWNLOADS;
        // Installing a package info under the download provider's name makes the download manager
        // look present on the device.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog that contains the update-now button counts, so any other latest
        // dialog gives null.
        return d != null && d.isShowing() && d.findViewById(R.id.update_version_update_now) != null ? d : null;
    }

    private static Dialog launchUntilUpdateDialog() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The version check runs off the main thread, so the test polls until the dialog appears.
        idleUntil("update dialog", () -> updateDialog() != null);
        return updateDialog();
    }

    /** Launches MainActivity with the version check answered before the looper is idled once. */
    private static Dialog launchWithCheckDone() {
        // The trampoline runs io work at once on the subscribing thread. One idle is then enough
        // for the check to finish, and null means no dialog was shown.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return updateDialog();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The system's broadcast for a finished download; returns the activity it starts, if any. */
    private Intent completeDownload(long id) {
        // The app's receiver runs during the idle, and whatever it started, or null, is returned.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    private static void assertInstalls(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through the app's file provider authority, not as a raw file path.
        assertEquals("content://com.ixrovio.kidgame.fileProvider/download/duole.apk", install.getData().toString());
    }

    @Test
    public void updateNowDownloadsTheNewVersionAndInstallsItAfterThePermission() throws Exception {
        onWifi();
        Dialog dialog = launchUntilUpdateDialog();
        assertEquals("版本编号：2.0.0", text(dialog.getWindow().getDecorView(), R.id.update_version_name));
        assertEquals("版本大小：8.6M", text(dialog.getWindow().getDecorView(), R.id.update_version_size));
        assertEquals("1.新增亲子相册\n2.修复已知问题", text(dialog.getWindow().getDecorView(), R.id.tv_update_content));

        dialog.findViewById(R.id.update_version_update_now).performClick();
        // Tapping update now dismisses the dialog before the download starts.
        assertTrue(!dialog.isShowing());
        // The download id is stored in the default preferences under the EXTRA_DOWNLOAD_ID key; -1
        // means it was never stored.
        long id = PreferenceManager.getDefaultSharedPreferences(context).getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        // The APK URL is built on the stub server's base address.
        assertEquals(StubServer.start() + "/files/kidgame.apk", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/duole.apk"));
        assertEquals("多乐亲子游", request.getTitle().toString());

        Intent ask = completeDownload(id);
        // Without install permission, the finished download opens AndroidOPermissionActivity
        // instead of the installer.
        assertEquals(AndroidOPermissionActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<AndroidOPermissionActivity> permission = Robolectric.buildActivity(AndroidOPermissionActivity.class, ask).setup();
        Intent settings = shadowOf(permission.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Permission is granted before the settings screen returns, so the activity's check passes
        // and it starts the install.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(permission.get()).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(permission.get().isFinishing());
        assertInstalls(nextStarted());
    }

    @Test
    public void updateLaterKeepsTheDialogAwayUntilTomorrow() throws Exception {
        onWifi();
        launchUntilUpdateDialog().findViewById(R.id.update_version_update_later).performClick();
        SharedPreferences prefs = context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
        // Dates are compared as yyyy-MM-dd strings, and yesterday is exactly 86400000 ms (24
        // hours) earlier.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, prefs.getString("ignore_update_date", ""));
        // A stored date equal to today suppresses the dialog even though the check itself
        // finished.
        assertNull(launchWithCheckDone());

        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        prefs.edit().putString("ignore_update_date", yesterday).commit();
        assertTrue(launchWithCheckDone() != null);
    }

    @Test
    public void noUpdateDialogOffWifiOrWhenTheServerVersionIsNotNewer() throws Exception {
        // Robolectric's default network is mobile, so without onWifi no dialog appears.
        assertNull("mobile network (Robolectric's default)", launchWithCheckDone());
        onWifi();
        PackageInfo self = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Setting the installed versionCode to 20 makes the app's version match the server's, as
        // the assertion's label says.
        self.versionCode = 20;
        assertNull("same version", launchWithCheckDone());
    }

    @Test
    public void aFailedVersionCheckReachesTheCallersOnError() throws Exception {
        final boolean[] failed = new boolean[1];
        // The next version request fails with status 500, and the failure should reach the
        // callback's onError.
        StubServer.refuseNext("mUpdate_getLastVersion.do", 500);
        CheckUpdateUtils.checkUpdate(new CheckUpdateUtils.CheckCallBack() {
            @Override
            public void onSuccess(ResultBean<UpdateAppBean> bean) {
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        // onSuccess does nothing here, so only the onError flag can end the wait.
        idleUntil("onError", () -> failed[0]);
    }

    @Test
    public void updateNowWithTheDownloadManagerDisabledOpensItsSettings() throws Exception {
        onWifi();
        // The download manager is marked disabled by the user, so update now cannot queue a
        // download.
        context.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOADS));
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = "com.android.settings";
        resolve.activityInfo.name = "Details";
        // A resolve entry is registered so the app-details settings intent has an activity to
        // resolve to.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(settings, resolve);
        launchUntilUpdateDialog().findViewById(R.id.update_version_update_now).performClick();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // No download request was queued; the settings screen opened instead.
        assertEquals(0, shadowOf(dm).getRequestCount());
        Intent started = nextStarted();
        assertEquals(settings.getAction(), started.getAction());
        assertEquals(settings.getData(), started.getData());
    }

    @Test
    public void completedDownloadInstallsOnlyTheAppsOwnApkAndOnlyWithPermission() throws Exception {
        // The stored id is 7, so the completion broadcast for id 8 is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(DownloadManager.EXTRA_DOWNLOAD_ID, 7).commit();
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        assertNull("another download", completeDownload(8));
        assertInstalls(completeDownload(7));

        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<AndroidOPermissionActivity> permission =
                Robolectric.buildActivity(AndroidOPermissionActivity.class, completeDownload(7)).setup();
        Intent settings = shadowOf(permission.get()).getNextStartedActivityForResult().intent;
        // Earlier starts are cleared, so the null check below sees only what happens after the
        // cancel.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(permission.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Cancelling on the settings screen shows the failure toast and installs nothing.
        assertEquals("授权失败，无法安装应用", lastToast());
        assertNull("refused", nextStarted());
    }

    @Test
    public void onApi23ADownloadThatFailedInstallsNothing() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(DownloadManager.EXTRA_DOWNLOAD_ID, 7).commit();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 and restored in finally, so the change cannot affect other tests
        // even when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            // No request with id 7 exists in the download manager, so on this API level there is
            // no file to install and nothing starts.
            assertNull("no file to install", completeDownload(7));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void pushRegistrationBindsTheMemberAndMessagesOpenTheirPages() throws Exception {
        loginAs("u1", "13800000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        String token = XGPushConfig.getToken(context);
        // The token is taken before registration completes, and the test waits until the stub
        // server has recorded it for u1.
        idleUntil("token bound to u1", () -> token.equals(StubServer.pushToken("u1")));

        push(1, "http://127.0.0.1/a.html", "公告一", "新活动");
        // The notification title comes from the aps alert title, not from the data title.
        assertEquals("新活动", shadowOf(notification()).getContentTitle().toString());
        Intent web = tap();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Both messages post under the same notification id, so tapping opens the newer page.
        push(1, "http://127.0.0.1/b.html", "公告二", "再来一个");
        web = tap();
        assertEquals("http://127.0.0.1/b.html", web.getStringExtra("uri"));
        assertEquals("公告二", web.getStringExtra("title"));

        // For type 2 the content is read as an integer classify code, and the data title becomes
        // classify_text.
        push(2, "7", "微度假", "周末去哪");
        Intent classify = tap();
        assertEquals(ProductClassifyActivity.class.getName(), classify.getComponent().getClassName());
        assertEquals(7, classify.getIntExtra("classify_code", 0));
        assertEquals("微度假", classify.getStringExtra("classify_text"));

        push(3, "p3", "", "海洋馆");
        // The product notification's content intent is in place only after later work, so the test
        // waits until it targets ProductActivity.
        idleUntil("product notification", () -> notification().contentIntent != null
                && shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName().equals(ProductActivity.class.getName()));
        // The started intent carries a parcelable ProductBean whose sid is the message's content.
        ProductBean product = tap().getParcelableExtra("productsBean");
        assertEquals("p3", product.getSid());
    }

    @Test
    public void guestsAreNotBoundAndUnroutableMessagesPostNothing() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Launching without a login gives a guest user id, which the test records so it can check
        // later that it was never bound.
        String guest = UserUtil.getInstance(context).getUserId();
        loginAs("u1", "13800000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("member bound", () -> XGPushConfig.getToken(context).equals(StubServer.pushToken("u1")));
        assertNull(StubServer.pushToken(guest));

        // A message with no data, and a type-2 message whose content is not a number, should both
        // post no notification.
        XGPushManager.deliverTextMessage(context, "{\"aps\":{\"alert\":{\"title\":\"t\",\"body\":\"b\"}}}");
        push(2, "微度假", "微度假", "no code");
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count is zero, so neither message posted anything.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /** As HomeFragment.gotoWeb and the push notification build it. */
    @Test
    public void webPageShowsTheTitleAndLoadsTheUri() throws Exception {
        String uri = StubServer.start() + "/files/notice.html";
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent(context, WebActivity.class).putExtra("uri", uri).putExtra("title", "平台公告")).setup().get();
        assertEquals("平台公告", text(page, R.id.simple_toolbar_title));
        assertEquals(uri, shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl());

        // With no "uri" extra the title still shows, but the WebView loads nothing.
        page = Robolectric.buildActivity(WebActivity.class, new Intent(context, WebActivity.class).putExtra("title", "空地址")).setup().get();
        assertEquals("空地址", text(page, R.id.simple_toolbar_title));
        assertNull(shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    /** Sends a pass-through message as the push server would and lets the receiver run. */
    private void push(int type, String content, String dataTitle, String title) throws Exception {
        // The data object holds the type, the content and a title that is separate from the alert
        // title.
        String data = new org.json.JSONObject().put("type", type).put("content", content).put("title", dataTitle).toString();
        // The alert title is concatenated into the JSON without escaping, so it must not contain
        // quotes or backslashes.
        XGPushManager.deliverTextMessage(context, "{\"aps\":{\"alert\":{\"title\":\"" + title + "\",\"body\":\"正文\"}},\"data\":" + data + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // Every routed message in these tests posts under notification id 1.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Taps the current notification and returns the activity it starts. */
    private Intent tap() throws Exception {
        // Sending the content intent stands in for tapping the notification; the idle lets the
        // started activity be recorded.
        notification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }
}
