/*
 * Drives the login screens, the Me tab of MainActivity, the settings screen and the static text
 * pages through Robolectric, then checks what the user sees and what UserUtil and the userInfo
 * preferences hold afterwards. Tests build screens with meTab or start. start records each
 * controller in started so closeStartedScreens can tear it down after the test. mainController
 * keeps the MainActivity from meTab, so a test can pause and resume it to make the Me tab read new
 * login state. Dialog checks read ShadowDialog's latest dialog through showingDialogText, which
 * answers null once that dialog stops showing. SMS codes are read back from SMSSDK.lastCode for
 * the phone that was typed.
 */
package com.ixrovio.kidgame;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.kidgame.activity.AboutUsActivity;
import com.ixrovio.kidgame.activity.BindPhoneActivity;
import com.ixrovio.kidgame.activity.BusinessApplicationActivity;
import com.ixrovio.kidgame.activity.DisclaimerActivity;
import com.ixrovio.kidgame.activity.IntegralListActivity;
import com.ixrovio.kidgame.activity.PlatformStatementActivity;
import com.ixrovio.kidgame.activity.QuickLoginActivity;
import com.ixrovio.kidgame.activity.SettingActivity;
import com.ixrovio.kidgame.activity.UserInstructionActivity;
import com.ixrovio.kidgame.model.dialog.DialogCallStyle;
import com.ixrovio.kidgame.model.dialog.DialogSecondStyle;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.stub.StubServer;
import com.ixrovio.kidgame.util.UserUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue H: login, the Me tab, settings and the static pages. */
public class LoginMeJobsTest extends JobTestBase {

    /**
     * Only meTab assigns this, so the tests that pause and resume it call meTab first.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * Holds each controller built by start, in order. JUnit makes a new instance per test, so the
     * list starts empty each time. The MainActivity built by meTab is not in it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Follows the SMS login from the Me tab's head image through three outcomes. An empty phone is
     * refused, a wrong code leaves the user a guest, and the right code makes u1 a member and
     * closes the login screen.
     */
    @Test
    public void phoneLoginFromTheMeTabMakesTheServersUserAMember() throws Exception {
        final MainActivity main = meTab();
        main.findViewById(R.id.mine_headImage).performClick();
        // The login screen is built from the intent that nextStarted returns for the head-image
        // tap, so it starts with whatever extras that tap put.
        final QuickLoginActivity login = start(QuickLoginActivity.class, nextStarted(main, QuickLoginActivity.class));

        // Tapping get code before a phone is typed must show the phone-number prompt and send
        // nothing.
        login.findViewById(R.id.login_get_code).performClick();
        assertEquals("请输入11位移动电话号码", showingDialogText(R.id.content));
        String code = requestCode(login, R.id.login_phone_num, R.id.login_get_code, "13800000001");
        // The wrong code is derived from the real one so it can never match. If the sent code is
        // 0000 the test submits 1111, otherwise it submits 0000.
        submit(login, R.id.login_code, R.id.login_submit, code.equals("0000") ? "1111" : "0000");
        idleUntil("wrong code refused", () -> "提交验证码失败！".equals(showingDialogText(R.id.content)));
        // A refused code must not make the user a member.
        assertFalse(UserUtil.getInstance(context).isMember());

        submit(login, R.id.login_code, R.id.login_submit, code);
        // Waits for both conditions: the member flag in UserUtil and the login screen finishing.
        // The flag alone could be seen before the screen closes.
        idleUntil("member", () -> UserUtil.getInstance(context).isMember() && login.isFinishing());
        // The server answers this phone with its existing user u1, so no new user id is made.
        assertEquals("u1", UserUtil.getInstance(context).getUserId());
        // The Me tab is expected to pick up the login on resume, so MainActivity is paused and
        // resumed before its header, points and member-only tile are checked.
        mainController.pause().resume();
        idleUntil("Me tab shows u1", () -> text(main, R.id.mine_name).equals("会员0001")
                && text(main, R.id.mine_integral_num).equals(String.valueOf(StubServer.points("u1")))
                && main.findViewById(R.id.mine_exchange_hot).getVisibility() == View.VISIBLE);
    }

    /**
     * A WeChat login whose account already has a phone becomes a member straight away and closes
     * the login screen.
     */
    @Test
    public void weChatLoginOfAKnownUserWithAPhoneIsAMemberAtOnce() throws Exception {
        final QuickLoginActivity login = start(QuickLoginActivity.class, null);
        login.findViewById(R.id.login_wechat).performClick();
        idleUntil("member", () -> UserUtil.getInstance(context).isMember() && login.isFinishing());
        assertEquals("u1", UserUtil.getInstance(context).getUserId());
        // No further screen, such as the bind page, may have been started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void qqLoginOfAKnownUserWithoutPhoneBindsOneBySmsCode() throws Exception {
        final QuickLoginActivity login = start(QuickLoginActivity.class, null);
        login.findViewById(R.id.login_qq).performClick();
        // This QQ account has no phone, so the login screen starts the bind page.
        // peekNextStartedActivity waits for that start without taking it, leaving it for
        // nextStarted on the next line.
        idleUntil("bind page", () -> shadowOf(login).peekNextStartedActivity() != null);
        final BindPhoneActivity bind = start(BindPhoneActivity.class, nextStarted(login, BindPhoneActivity.class));
        // The user is not a member until a phone is bound.
        assertFalse(UserUtil.getInstance(context).isMember());

        String code = requestCode(bind, R.id.bind_phone_phone_num, R.id.bind_phone_get_code, "13900000002");
        submit(bind, R.id.bind_phone_code, R.id.bind_phone_submit, code.equals("0000") ? "1111" : "0000");
        idleUntil("wrong code refused", () -> "提交验证码失败！".equals(showingDialogText(R.id.content)));
        // QuickLoginActivity stays open under BindPhoneActivity, and both listen for SMS results.
        // A wrong code must therefore raise exactly one showing dialog, not one per screen.
        assertEquals("one refusal, though both login pages registered the SMS handler", 1, showingDialogs());
        submit(bind, R.id.bind_phone_code, R.id.bind_phone_submit, code);
        // A successful bind must close the bind page and the login screen under it.
        idleUntil("member, both pages closed", () -> UserUtil.getInstance(context).isMember()
                && bind.isFinishing() && login.isFinishing());
        assertEquals("u2", UserUtil.getInstance(context).getUserId());
        // The bound phone is stored under userPhone in the userInfo preferences.
        assertEquals("13900000002", context.getSharedPreferences("userInfo", 0).getString("userPhone", ""));
    }

    /**
     * The second privacy-policy link opens a dialog with a fixed title. Only the start of its body
     * is checked, so later wording can change without breaking the test.
     */
    @Test
    public void privacyPolicyDialogShowsTheAssetText() throws Exception {
        QuickLoginActivity login = start(QuickLoginActivity.class, null);
        login.findViewById(R.id.login_privacy_policy_tag2).performClick();
        assertEquals("| 隐私政策 |", showingDialogText(R.id.dialog_third_style_titel));
        assertTrue(showingDialogText(R.id.dialog_third_style_cotent).startsWith("隐私政策\n\n我们仅收集"));
    }

    @Test
    public void guestIsSentToLoginFromMemberOnlyEntriesAndHasNoLogout() throws Exception {
        MainActivity main = meTab();
        assertEquals("游客|登录", text(main, R.id.mine_name));
        // For a guest, each of these member-only entries must start QuickLoginActivity. Each entry
        // is checked on its own.
        for (int entry : new int[]{R.id.mine_integral, R.id.mine_collect, R.id.mine_album, R.id.mine_baby, R.id.mine_info_tag}) {
            main.findViewById(entry).performClick();
            nextStarted(main, QuickLoginActivity.class);
        }
        // Binding WeChat as a guest first shows a confirm dialog. Only that dialog's submit button
        // leads to the login screen.
        main.findViewById(R.id.mine_bind_wechat).performClick();
        assertEquals("需要先登录", showingDialogText(R.id.dialog_second_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_second_submit).performClick();
        nextStarted(main, QuickLoginActivity.class);

        main.findViewById(R.id.mine_setting).performClick();
        SettingActivity setting = start(SettingActivity.class, nextStarted(main, SettingActivity.class));
        // A guest has no account to leave. The logout row must show no confirm dialog and must
        // keep the settings screen open.
        setting.findViewById(R.id.setting_login_out).performClick();
        assertNull(showingDialogText(R.id.dialog_second_content));
        assertFalse(setting.isFinishing());
    }

    /**
     * Both dialog styles take colour resource ids. The buttons must show the colours ContextCompat
     * resolves for those ids, not the ids themselves.
     */
    @Test
    public void dialogButtonsTakeTheirColoursFromColourResources() throws Exception {
        MainActivity main = meTab();
        int orange = ContextCompat.getColor(main, R.color.main_orange), blue = ContextCompat.getColor(main, R.color.apple_bule);
        Dialog[] dialogs = {new DialogSecondStyle(main).setSubmitTextColorRes(R.color.main_orange).setCancelTextColorRes(R.color.apple_bule),
                new DialogCallStyle(main).setSubmitTextColorRes(R.color.main_orange).setCancelTextColorRes(R.color.apple_bule)};
        for (Dialog dialog : dialogs) {
            dialog.show();
            // DialogCallStyle is read through the same dialog_second_submit and
            // dialog_second_cancel ids as DialogSecondStyle.
            assertEquals(orange, ((TextView) dialog.findViewById(R.id.dialog_second_submit)).getCurrentTextColor());
            assertEquals(blue, ((TextView) dialog.findViewById(R.id.dialog_second_cancel)).getCurrentTextColor());
        }
    }

    @Test
    public void memberMeTabShowsPointsAndRoleTilesAndBindsWeChat() throws Exception {
        // Logging in before meTab means the tab opens as a member.
        loginAs("u1", "13800000001");
        final MainActivity main = meTab();
        // The role tiles appear only after the role request answers, so the test waits for them
        // instead of asserting at once.
        idleUntil("points and tiles", () -> text(main, R.id.mine_integral_num).equals(String.valueOf(StubServer.points("u1")))
                && main.findViewById(R.id.mine_school_point).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.mine_introduce_point).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.mine_exchange_ticket).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.mine_integral).performClick();
        nextStarted(main, IntegralListActivity.class);

        // Binding gives u1 the account wx_openid_1. The id is stored under userWechat, and the
        // header name stays as it was.
        main.findViewById(R.id.mine_bind_wechat).performClick();
        idleUntil("bound", () -> "绑定成功".equals(showingDialogText(R.id.content)));
        assertEquals("wx_openid_1", context.getSharedPreferences("userInfo", 0).getString("userWechat", ""));
        assertEquals("会员0001", text(main, R.id.mine_name));
        // A second tap after a successful bind shows the already-bound message instead of binding
        // again.
        main.findViewById(R.id.mine_bind_wechat).performClick();
        assertEquals("您已经绑定成功", showingDialogText(R.id.content));
    }

    @Test
    public void aFailedRoleRequestLeavesTheMeTabRunning() throws Exception {
        // Collects errors that RxJava could not deliver to any subscriber. The test requires this
        // list to stay empty.
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add); // on a device these end the app
        // Runs io() work on the calling thread, so the failing request and its error are done
        // before the looper is idled below.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            loginAs("u1", "13800000001");
            // The next role request is answered with HTTP 500.
            StubServer.refuseNext("mLogin_userRole.do", 500);
            MainActivity main = meTab();
            shadowOf(Looper.getMainLooper()).idle();
            // Comparing the list's text puts any unhandled error into the failure message.
            assertEquals("[]", unhandled.toString());
            // With no role answer, the school tile stays hidden.
            assertEquals(View.GONE, main.findViewById(R.id.mine_school_point).getVisibility());
        } finally {
            // Restores RxJava's default error handler and io scheduler so later tests run with
            // normal threading.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void bindingAWeChatAccountOfAnotherUserFails() throws Exception {
        // u2 is logged in without a phone. The WeChat account offered during binding is refused
        // for this user, so nothing is stored.
        loginAs("u2", "");
        MainActivity main = meTab();
        main.findViewById(R.id.mine_bind_wechat).performClick();
        idleUntil("refused", () -> "绑定微信失败！".equals(showingDialogText(R.id.content)));
        // After the refusal, userWechat is absent and reads as the default empty string.
        assertEquals("", context.getSharedPreferences("userInfo", 0).getString("userWechat", ""));
    }

    @Test
    public void pointsHistoryPagesTheLedgerAndExplainsPoints() throws Exception {
        // Creates h5 at the server with a phone login. Twelve share rewards then give it 12 ledger
        // entries, two more than a page of 10.
        post("mLogin_login.do", "userId=h5&userPhone=13900000005&loginType=1");
        for (int i = 0; i < 12; i++) {
            post("mIntegral_addShareIntegral.do", "userId=h5");
        }
        loginAs("h5", "13900000005");
        final IntegralListActivity points = start(IntegralListActivity.class, null);
        final RecyclerView list = points.findViewById(R.id.integral_list_recyclerview);
        // The wait covers child views as well as the count, so rows are laid out before they are
        // read.
        idleUntil("first page", () -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals("+10", text(list.getChildAt(0), R.id.integral_list_item_content));
        assertEquals("分享商品", text(list.getChildAt(0), R.id.integral_list_item_source));
        // The all-loaded footer stays hidden while more entries remain on the server.
        assertEquals(View.GONE, points.findViewById(R.id.integral_list_all_load_done).getVisibility());

        final SwipeToLoadLayout swipe = points.findViewById(R.id.integral_list_swipeToLoadLayout);
        // After the second page, the text insertsOf builds must read 10+2. The first ten rows
        // stay, and only the two new ones are added.
        StringBuilder inserts = insertsOf(list);
        swipe.setLoadingMore(true);
        idleUntil("second page", () -> list.getAdapter().getItemCount() == 12
                && points.findViewById(R.id.integral_list_all_load_done).getVisibility() == View.VISIBLE);
        assertEquals("10+2", inserts.toString());
        // Pulling up after the last page must show the footer's all-loaded text and load nothing.
        swipe.setLoadingMore(true);
        assertEquals("全部加载完毕", text(points, R.id.swipe_load_more_footer));

        // The toolbar's explain button opens a dialog, and its close button dismisses it.
        points.findViewById(R.id.integral_list_toolbar_explain).performClick();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        explain.findViewById(R.id.integral_explain_close).performClick();
        assertFalse(explain.isShowing());
    }

    @Test
    public void settingsShowVersionClearCacheOpenPagesCallServiceAndLogOut() throws Exception {
        loginAs("u1", "13800000001");
        // A 4096-byte file in the cache dir makes the cache size non-zero, so clearing has
        // something to remove.
        File junk = new File(context.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        final MainActivity main = meTab();
        idleUntil("member Me tab", () -> main.findViewById(R.id.mine_exchange_hot).getVisibility() == View.VISIBLE
                && !text(main, R.id.mine_integral_num).equals("0"));
        main.findViewById(R.id.mine_setting).performClick();
        // A start made from a fragment carries the fragment's index in the upper 16 bits of the
        // request code. Only the low 16 bits hold the code 5.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode & 0xffff);
        SettingActivity setting = start(SettingActivity.class, started.intent);
        assertEquals("多乐亲子游 V1.0", text(setting, R.id.setting_app_version));
        // The cache label must show a non-zero size before clearing and 0K afterwards, with the
        // file gone.
        assertNotEquals("0K", text(setting, R.id.setting_cache));
        setting.findViewById(R.id.setting_go_clear_cache).performClick();
        assertEquals("0K", text(setting, R.id.setting_cache));
        assertFalse(junk.exists());

        // Each static page is started from settings and built from that start's intent, then its
        // version or opening text is checked.
        setting.findViewById(R.id.setting_go_about_us).performClick();
        assertEquals("V1.0", text(start(AboutUsActivity.class, nextStarted(setting, AboutUsActivity.class)), R.id.about_us_app_version));
        setting.findViewById(R.id.setting_go_disclaimer).performClick();
        assertTrue(text(start(DisclaimerActivity.class, nextStarted(setting, DisclaimerActivity.class)),
                R.id.disclaimer_content).startsWith("免责声明"));
        setting.findViewById(R.id.setting_go_user_instruction).performClick();
        assertTrue(text(start(UserInstructionActivity.class, nextStarted(setting, UserInstructionActivity.class)),
                R.id.user_instruction_content).startsWith("用户须知"));

        // With CALL_PHONE already granted, confirming the service number dials at once instead of
        // asking for permission.
        shadowOf(setting.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        setting.findViewById(R.id.setting_go_service_tel).performClick();
        assertEquals("100 0000 0000", showingDialogText(R.id.dialog_second_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_second_submit).performClick();
        Intent call = shadowOf(setting).getNextStartedActivity();
        // Joining the action and the number into one string shows both in a failure. The number is
        // dialled without the spaces the dialog shows.
        assertEquals(Intent.ACTION_CALL + " tel:10000000000", call.getAction() + " " + call.getDataString());

        // Logging out as a member asks for confirmation, and the submit button clears the member
        // state.
        setting.findViewById(R.id.setting_login_out).performClick();
        assertEquals("是否确认退出当前账号", showingDialogText(R.id.dialog_second_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_second_submit).performClick();
        assertFalse(UserUtil.getInstance(context).isMember());
        // The settings result is handed back to MainActivity by hand with the original intent,
        // because Robolectric does not deliver it by itself. A pause and resume then lets the Me
        // tab show the guest state.
        shadowOf(main).receiveResult(started.intent, shadowOf(setting).getResultCode(), null);
        mainController.pause().resume();
        idleUntil("guest again, role tiles gone", () -> text(main, R.id.mine_name).equals("游客|登录")
                && text(main, R.id.mine_integral_num).equals("0")
                && main.findViewById(R.id.mine_school_point).getVisibility() == View.GONE
                && main.findViewById(R.id.mine_exchange_hot).getVisibility() == View.GONE);
    }

    /**
     * Opens the platform statement page and the business application page from the Me tab. Then
     * calls the business number, first without and then with the phone permission.
     */
    @Test
    public void platformStatementAndBusinessApplicationFromTheMeTab() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.mine_platform_statement).performClick();
        Activity statement = start(PlatformStatementActivity.class, nextStarted(main, PlatformStatementActivity.class));
        assertTrue(text(statement, R.id.platform_statement_content).startsWith("平台声明\n\n本平台为"));

        main.findViewById(R.id.mine_business_application).performClick();
        BusinessApplicationActivity business = start(BusinessApplicationActivity.class, nextStarted(main, BusinessApplicationActivity.class));
        business.findViewById(R.id.business_application_master_phone).performClick();
        assertEquals("100 0000 0001", showingDialogText(R.id.dialog_second_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_second_submit).performClick();
        // Without the permission, confirming the number requests CALL_PHONE instead of calling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(business).getLastRequestedPermission().requestedPermissions[0]);
        // The permission answer is delivered by hand with request code 161. A denial must show the
        // prompt to enable calling.
        business.onRequestPermissionsResult(161, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启拨打电话权限", showingDialogText(R.id.content));
        ShadowDialog.getLatestDialog().dismiss();
        // An empty result, which Android gives when a request is interrupted, must be treated as a
        // denial too.
        business.onRequestPermissionsResult(161, new String[0], new int[0]);
        assertEquals("请开启拨打电话权限", showingDialogText(R.id.content));

        // Once the permission is granted, the same tap and confirm call straight away, using the
        // shown number without spaces.
        shadowOf(business.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        business.findViewById(R.id.business_application_master_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_second_submit).performClick();
        assertEquals("tel:10000000001", shadowOf(business).getNextStartedActivity().getDataString());
    }

    /**
     * Builds and sets up a new MainActivity and keeps its controller for pause and resume. Then it
     * hands the head-image view id to the base class's openMeTab.
     */
    private MainActivity meTab() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainController.get();
        openMeTab(main, R.id.mine_headImage);
        return main;
    }

    /**
     * Builds and sets up the given screen with the intent. Callers pass null where the screen is
     * opened directly. The controller is recorded for teardown.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Closes the screens a test started, so no code countdown of theirs ticks into the next test. */
    @After
    public void closeStartedScreens() {
        for (ActivityController<?> controller : started) {
            // Controllers are taken through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
    }

    /** Types the phone, taps "get code" and answers the code the SMS stand-in sent. */
    private static String requestCode(Activity screen, int phoneField, int getCode, final String phone) throws Exception {
        ((EditText) screen.findViewById(phoneField)).setText(phone);
        screen.findViewById(getCode).performClick();
        // Waits until SMSSDK holds a code for exactly this phone, then reads it again to return
        // it.
        idleUntil("code sent", () -> SMSSDK.lastCode(phone) != null);
        return SMSSDK.lastCode(phone);
    }

    private static void submit(Activity screen, int codeField, int submit, String code) {
        ((EditText) screen.findViewById(codeField)).setText(code);
        // The answer arrives asynchronously, so callers idle until they see its effect.
        screen.findViewById(submit).performClick();
    }

    /** The text of a view in the latest dialog if it is showing, else null. */
    private static String showingDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so a test can confirm that no new dialog
        // appeared. The id must exist in that dialog, or getText is called on null.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Counts the dialogs shown so far in the test that are still showing. Used to prove that a
     * single refusal dialog appeared.
     */
    private static int showingDialogs() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        return showing;
    }

}
