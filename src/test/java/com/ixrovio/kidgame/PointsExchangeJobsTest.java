/*
 * Robolectric tests for the Me tab's points lists and its two scan-to-exchange flows, run against
 * the stub server. Most tests start with meTab, which logs in as u1, launches MainActivity,
 * switches to the Me tab and waits for a tile. They then reach a screen either by clicking a tile
 * or through scan, which grants the camera, clicks a scan tile and passes a typed code back from
 * CaptureActivity. Robolectric only records the intents that activities start, so each test builds
 * the next screen itself from the intent returned by awaitStarted. The points tests load
 * asynchronously, so they poll with idleUntil rather than asserting straight away.
 */
package com.ixrovio.kidgame;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.zxing.activity.CaptureActivity;
import com.ixrovio.kidgame.activity.DistributionOrderExchangeActivity;
import com.ixrovio.kidgame.activity.DistributionOrderExchangeResultActivity;
import com.ixrovio.kidgame.activity.OrderExchageActivity;
import com.ixrovio.kidgame.activity.OrderExchangeResultActivity;
import com.ixrovio.kidgame.activity.ProductUseQRCodeActivity;
import com.ixrovio.kidgame.activity.SchoolPointActivity;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue K: school and referral points, ticket exchange by scan, distribution coupons. */
public class PointsExchangeJobsTest extends JobTestBase {

    /**
     * The default month shows a total gain of 7.0 over two rows; picking January 2024 reloads the
     * same screen with one row and a total of 2.0.
     */
    @Test
    public void schoolPointsShowThisMonthAndReloadForAPickedMonth() throws Exception {
        MainActivity main = meTab(R.id.mine_school_point);
        main.findViewById(R.id.mine_school_point).performClick();
        // The tile's intent carries the list type as the "type" extra, and SchoolPointActivity is
        // built from that same intent, so the screen sees the type the tile chose.
        Intent intent = awaitStarted(main, SchoolPointActivity.class);
        assertEquals("school", intent.getStringExtra("type"));
        final SchoolPointActivity points = Robolectric.buildActivity(SchoolPointActivity.class, intent).setup().get();
        assertEquals("学校积分", text(points, R.id.school_point_list_title));
        // The rows come from a network call, so the test polls until both the total and the row
        // count match.
        idleUntil("this month", () -> text(points, R.id.school_point_list_gain).equals("7.0") && rows(points) == 2);

        pickMonth(points, 2024, 1);
        idleUntil("January 2024", () -> text(points, R.id.school_point_list_gain).equals("2.0") && rows(points) == 1
                && text(list(points).getChildAt(0), R.id.item_school_point_product_title).equals("秋季运动会"));
        // The month label is built from the picked year and a zero-padded month, so
        // pickMonth(points, 2024, 1) shows "2024年01月".
        assertEquals("2024年01月", text(points, R.id.school_point_list_checkDate));
    }

    @Test
    public void aRefusedPointListEndsTheRefreshAsFailed() throws Exception {
        loginAs("u1", "13800000001");
        final SchoolPointActivity points = Robolectric.buildActivity(SchoolPointActivity.class,
                new Intent(context, SchoolPointActivity.class).putExtra("type", "school")).setup().get();
        idleUntil("this month", () -> rows(points) == 2);
        final SwipeToLoadLayout swipe = points.findViewById(R.id.school_point_list_swipeToLoadLayout);
        // Only the next call to this endpoint is refused, so the second refresh below gets the
        // normal data again.
        StubServer.refuseNext("mSchoolPoint_schoolPointList.do", 200);
        swipe.setRefreshing(true);
        // A failed load ends the refresh with the failure text in the swipe header rather than
        // clearing the list.
        idleUntil("refresh failed", () -> "数据加载失败".equals(text(swipe, R.id.swipe_refresh_header)));
        swipe.setRefreshing(true);
        // After a successful refresh the header text is empty again, and the two rows are still
        // there.
        idleUntil("refreshed again", () -> "".equals(text(swipe, R.id.swipe_refresh_header)) && rows(points) == 2);
    }

    /**
     * The introduce tile opens the same SchoolPointActivity with a different title and its own
     * data, and the test checks both.
     */
    @Test
    public void introducePointsUseTheirOwnListAndAnEmptyMonthShowsNothing() throws Exception {
        MainActivity main = meTab(R.id.mine_introduce_point);
        main.findViewById(R.id.mine_introduce_point).performClick();
        final SchoolPointActivity points = Robolectric.buildActivity(SchoolPointActivity.class,
                awaitStarted(main, SchoolPointActivity.class)).setup().get();
        assertEquals("引荐积分", text(points, R.id.school_point_list_title));
        idleUntil("introduce points", () -> text(points, R.id.school_point_list_gain).equals("12.8") && rows(points) == 1);

        pickMonth(points, 2023, 6);
        // A month with no records shows a 0.0 total and no rows, and it makes the all-loaded
        // footer visible.
        idleUntil("empty month", () -> text(points, R.id.school_point_list_gain).equals("0.0") && rows(points) == 0
                && points.findViewById(R.id.school_point_list_all_load_done).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scannedTicketCodeIsExchangedAndTheOrderMovesToReview() throws Exception {
        // The ticket list is JSON inside a form body, so it is URL-encoded to keep its brackets,
        // quotes and commas intact.
        JSONObject order = new JSONObject(post("mOrder_saveOrder.do", "userId=u1&productId=p1&tickets="
                + URLEncoder.encode("[{\"ticketId\":\"t12\",\"count\":2}]", "UTF-8"))).getJSONObject("data");
        final String orderId = order.getString("orderId");
        // The stub marks the order as paid before the QR screen opens, so that screen can fetch an
        // exchange code for it.
        StubServer.markPaid(orderId);
        loginAs("u1", "13800000001");
        Intent use = new Intent(context, ProductUseQRCodeActivity.class).putExtra("orderId", orderId)
                .putExtra("productTitle", "城市动物园一日游").putExtra("orderPrice", 80.0).putExtra("orderStatus", "待使用");
        final Activity qr = Robolectric.buildActivity(ProductUseQRCodeActivity.class, use).setup().get();
        // Exchange codes carry the "KGX-" prefix, so the test waits for that prefix and does not
        // need the full code.
        idleUntil("exchange code", () -> text(qr, R.id.product_use_qrcode_code).startsWith("KGX-"));

        MainActivity main = meTab(R.id.mine_exchange_ticket);
        // Request code 4 is the one the ticket tile uses when it starts the scanner;
        // typeIntoScanner asserts it.
        scan(main, R.id.mine_exchange_ticket, 4, text(qr, R.id.product_use_qrcode_code));
        final OrderExchageActivity exchange = Robolectric.buildActivity(OrderExchageActivity.class,
                awaitStarted(main, OrderExchageActivity.class)).setup().get();
        assertEquals("订单正常，请确认信息", text(exchange, R.id.order_exchage_attention));
        assertEquals(orderId, text(exchange, R.id.order_exchage_order_id));
        assertEquals("城市动物园一日游", text(exchange, R.id.order_exchage_order_name));
        // The price extra of 80.0 is shown without decimals here, while the coupon screen shows
        // its total as "￥90.0".
        assertEquals("￥80", text(exchange, R.id.order_exchage_order_price));
        assertEquals("待使用", text(exchange, R.id.order_exchage_order_status));

        exchange.findViewById(R.id.order_exchage_btn).performClick();
        final OrderExchangeResultActivity result = Robolectric.buildActivity(OrderExchangeResultActivity.class,
                awaitStarted(exchange, OrderExchangeResultActivity.class)).setup().get();
        idleUntil("exchange result", () -> text(result, R.id.exchange_result_tv).equals("兑换成功"));
        // After the exchange, the stub server reports a status of 3 for the order.
        assertEquals(3, new JSONObject(post("mOrder_checkOrderStatus.do", "userId=u1&orderId=" + orderId)).getInt("data"));

        result.findViewById(R.id.exchange_resulet_back).performClick();
        // Tapping back on the result screen finishes the exchange screen beneath it as well.
        idleUntil("both screens closed", () -> result.isFinishing() && exchange.isFinishing());
    }

    @Test
    public void usedUnknownOrEmptyTicketCodesEndInTheServersMessage() throws Exception {
        MainActivity main = meTab(R.id.mine_exchange_ticket);
        // Each case is a code and the message it should produce. exchangeCode builds a valid code
        // for O1002, an order already exchanged, and an empty code gives the same message as an
        // unknown one.
        String[][] cases = {{StubServer.exchangeCode("O1002"), "订单不能重复兑换"}, {"KGX-NONE", "无效的兑换码"}, {"", "无效的兑换码"}};
        for (String[] c : cases) {
            scan(main, R.id.mine_exchange_ticket, 4, c[0]);
            Activity exchange = Robolectric.buildActivity(OrderExchageActivity.class,
                    awaitStarted(main, OrderExchageActivity.class)).setup().get();
            // The scanned code is passed as the assertion message, so a failure shows which case
            // broke.
            assertEquals(c[0], c[1], text(exchange, R.id.order_exchage_attention));
            assertEquals("", text(exchange, R.id.order_exchage_order_id));
            exchange.findViewById(R.id.order_exchage_btn).performClick();
            // When the code is invalid, the exchange button starts nothing.
            assertNull(shadowOf(exchange).getNextStartedActivity());
        }
        // An order exchanged already (by another screen) is refused by the exchange itself.
        final Activity result = Robolectric.buildActivity(OrderExchangeResultActivity.class,
                new Intent(context, OrderExchangeResultActivity.class).putExtra("orderId", "O1002")).setup().get();
        // The result screen does the exchange itself, so opening it directly for an exchanged
        // order still shows the server's refusal.
        idleUntil("refused exchange", () -> text(result, R.id.exchange_result_tv).equals("订单不能重复兑换"));
    }

    @Test
    public void scannedCouponIsExchanged() throws Exception {
        MainActivity main = meTab(R.id.mine_exchange_hot);
        // The coupon tile uses request code 7, and a coupon is scanned as its plain order id
        // without the KGX- prefix.
        scan(main, R.id.mine_exchange_hot, 7, "D2001");
        final Activity coupon = Robolectric.buildActivity(DistributionOrderExchangeActivity.class,
                awaitStarted(main, DistributionOrderExchangeActivity.class)).setup().get();
        // The exchange button only becomes visible once the coupon has loaded, so the test waits
        // for that before reading the fields.
        idleUntil("coupon shown", () -> coupon.findViewById(R.id.dis_order_exchage_btn).getVisibility() == View.VISIBLE);
        assertEquals("D2001", text(coupon, R.id.dis_order_exchage_order_id));
        assertEquals("城市动物园一日游", text(coupon, R.id.dis_order_exchage_order_name));
        assertEquals("待使用", text(coupon, R.id.dis_order_exchage_order_status));
        assertEquals("￥90.0", text(coupon, R.id.dis_order_exchage_order_total_price));

        coupon.findViewById(R.id.dis_order_exchage_btn).performClick();
        Intent answer = awaitStarted(coupon, DistributionOrderExchangeResultActivity.class);
        // The outcome travels to the result screen as the boolean "data" extra. The default of
        // false means a missing extra fails the test.
        assertTrue(answer.getBooleanExtra("data", false));
        final Activity result = Robolectric.buildActivity(DistributionOrderExchangeResultActivity.class, answer).setup().get();
        assertEquals("兑换成功", text(result, R.id.dis_exchange_result_tv));
        result.findViewById(R.id.dis_exchange_resulet_back).performClick();
        idleUntil("both screens closed", () -> result.isFinishing() && coupon.isFinishing());
    }

    @Test
    public void usedCouponHasNoButtonAndASecondExchangeIsRefused() throws Exception {
        loginAs("u1", "13800000001");
        // coupon opens the exchange screen straight from an order id, without going through the
        // scanner.
        final Activity used = coupon("D2002");
        idleUntil("used coupon", () -> text(used, R.id.dis_order_exchage_order_status).equals("已使用"));
        assertEquals("订单不能重复兑换", text(used, R.id.dis_order_exchage_attention));
        // A used coupon hides its button completely (GONE), so it takes up no space on the screen.
        assertEquals(View.GONE, used.findViewById(R.id.dis_order_exchage_btn).getVisibility());

        // Two screens opened on the same coupon: the second exchange gets the server's refusal.
        final Activity first = coupon("D2003"), second = coupon("D2003");
        // Both screens loaded while the coupon was still unused, so both show the button; only the
        // server can refuse the second exchange.
        idleUntil("both shown", () -> first.findViewById(R.id.dis_order_exchage_btn).isShown()
                && second.findViewById(R.id.dis_order_exchage_btn).isShown());
        first.findViewById(R.id.dis_order_exchage_btn).performClick();
        assertTrue(awaitStarted(first, DistributionOrderExchangeResultActivity.class).getBooleanExtra("data", false));
        second.findViewById(R.id.dis_order_exchage_btn).performClick();
        Intent refused = awaitStarted(second, DistributionOrderExchangeResultActivity.class);
        // The default of true means the assertion passes only if the extra is really false.
        assertFalse(refused.getBooleanExtra("data", true));
        assertEquals("订单不能重复兑换", refused.getStringExtra("message"));
    }

    @Test
    public void allowingTheCameraOpensTheAskingTilesScanner() throws Exception {
        MainActivity main = meTab(R.id.mine_exchange_hot);
        // Launching MainActivity asks for permissions once. Denying that request means each tile
        // has to ask again when it is tapped.
        answerPermissionDialog(main, PackageManager.PERMISSION_DENIED);
        Object[][] tiles = {{R.id.mine_exchange_ticket, 4, OrderExchageActivity.class},
                {R.id.mine_exchange_hot, 7, DistributionOrderExchangeActivity.class}};
        for (Object[] tile : tiles) {
            // The camera is denied again on each pass, so a tile click requests the permission
            // instead of opening the scanner.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            main.findViewById((int) tile[0]).performClick();
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
            // While the camera is denied, every recorded start must have no component, such as the
            // permission dialog. A scanner start would fail here.
            for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
                assertNull(i.getComponent());
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // A granted answer to the tile's own request opens the scanner with that tile's
            // request code.
            answerPermissionDialog(main, PackageManager.PERMISSION_GRANTED);
            // Any code works here, because only the class of the activity started afterwards is
            // checked.
            typeIntoScanner(main, (int) tile[1], "KGX-NONE");
            awaitStarted(main, (Class<?>) tile[2]);
        }
    }

    /** Answers the screen's oldest open permission dialog, as the user would. */
    private static void answerPermissionDialog(Activity screen, int answer) {
        // Robolectric records a permission request as a start for result, and that record is read
        // oldest first.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every permission in the request gets the same answer, for example two names give two
        // PERMISSION_GRANTED entries.
        int[] answers = new int[names.length];
        Arrays.fill(answers, answer);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
    }

    private Activity coupon(String orderId) {
        return Robolectric.buildActivity(DistributionOrderExchangeActivity.class,
                new Intent(context, DistributionOrderExchangeActivity.class).putExtra("orderId", orderId)).setup().get();
    }

    /** u1 (all roles) on the Me tab, once the tile is shown. */
    private MainActivity meTab(final int tile) throws Exception {
        loginAs("u1", "13800000001");
        // Launching MainActivity also records a permission request, which the next line takes off
        // the queue so that later reads see only the tile's starts.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the permission request
        // The tab is found by its view tag, not by its id.
        main.getWindow().getDecorView().findViewWithTag("我").performClick();
        idleUntil("tile", () -> main.findViewById(tile).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Grants the camera, taps a scan tile, types the code into the scanner and hands its result back. */
    private static void scan(MainActivity main, int tile, int requestCode, String code) throws Exception {
        // The camera is granted first, so the tile goes straight to the scanner instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(tile).performClick();
        typeIntoScanner(main, requestCode, code);
    }

    /** Types the code into the scanner that the Me tab started and hands its result back. */
    private static void typeIntoScanner(MainActivity main, int requestCode, String code) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a request made from a fragment adds its index
        // in the upper bits.
        assertEquals(requestCode, started.requestCode & 0xffff);
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The scanner's form is the first child of its content root: child 0 is the code field and
        // child 1 is the submit button. Any change to that layout breaks these lookups.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        // The scanner's result code and intent are handed to MainActivity as if the scanner had
        // just finished.
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static void pickMonth(Activity points, int year, int month) {
        // The calendar button opens a popup with two NumberPickers found by their "year" and
        // "month" tags. The confirm button is the third child of the popup's first row.
        points.findViewById(R.id.school_point_list_calender).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) picker.getContentView();
        ((NumberPicker) content.findViewWithTag("year")).setValue(year);
        ((NumberPicker) content.findViewWithTag("month")).setValue(month);
        ((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick();
    }

    private static RecyclerView list(Activity points) {
        return points.findViewById(R.id.school_point_list_recycler_view);
    }

    private static int rows(Activity points) {
        // This counts the row views laid out in the RecyclerView, not the adapter's items, so it
        // matches only while every row fits on the screen.
        return list(points).getChildCount();
    }

}
