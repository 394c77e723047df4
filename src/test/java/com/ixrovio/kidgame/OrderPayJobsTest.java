/*
 * Drives ordering, paying, the Orders tab of MainActivity and comments for user u3 through
 * Robolectric, after each test sets up the orders it needs at the server. Orders are created,
 * read, cancelled and exchanged through server, which posts to a .do path with u3's userId and
 * fails the test unless the reply code is 1000. StubServer is called directly to mark orders paid
 * and to read points and exchange codes. Each next screen is built from the intent the app itself
 * started, found with awaitStarted, so it gets the extras the previous screen put. Results go back
 * by receiveResult. mainController keeps the latest MainActivity so resume can pause and resume it
 * to reload the Orders tab.
 */
package com.ixrovio.kidgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixrovio.kidgame.activity.OrderPayResultActivity;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.activity.ProductOrderActivity;
import com.ixrovio.kidgame.activity.ProductUseQRCodeActivity;
import com.ixrovio.kidgame.activity.comment.ProductCommentActivity;
import com.ixrovio.kidgame.activity.comment.ProductCommentListPicShowActivity;
import com.ixrovio.kidgame.activity.mybaby.MyBabySelectActivity;
import com.ixrovio.kidgame.activity.pay.ProductPayActivity;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.fragment.OrderFragment;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.stub.StubServer;
import com.ixrovio.kidgame.util.OKHttpUtil;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue [I]: ordering, paying, the Orders tab and comments. The member is the seeded u3 (300 points, babies 豆豆 and
 * 果果), whose orders and points no other test class touches; each test makes the orders it needs at the server.
 */
public class OrderPayJobsTest extends JobTestBase {

    /**
     * Every request and server read in this class uses this user.
     */
    private static final String USER = "u3";
    /**
     * Only ordersTab and the failed-first-load test set this. resume uses it, so it must come
     * after one of them.
     */
    private ActivityController<MainActivity> mainController;

    @Test
    public void orderAnOrdinaryProductFromTheProductPage() throws Exception {
        final ProductOrderActivity order = orderScreen("p1");
        idleUntil("ticket rows", () -> row(order, R.id.product_order_recycler_view, 1) != null);
        order.findViewById(R.id.product_order_submit).performClick();
        // Submitting with no ticket chosen is refused.
        idleUntil("no ticket refused", () -> "请选择门票".equals(dialogText(R.id.content)));

        tap(order, 0, R.id.product_order_ticket_add);
        tap(order, 0, R.id.product_order_ticket_add);
        tap(order, 1, R.id.product_order_ticket_add);
        // Two of the first ticket and one of the second come to 200.00. With 40.00 for one second
        // ticket (see the next test), the first ticket costs 80.
        assertEquals("200.00", text(order, R.id.product_order_total_price));
        // Row 1 is lowered twice from 1, and its count must stop at 0, not go negative. Adding one
        // back leaves one of each: 80 + 40 = 120.00.
        tap(order, 0, R.id.product_order_ticket_minus);
        tap(order, 1, R.id.product_order_ticket_minus);
        tap(order, 1, R.id.product_order_ticket_minus);
        assertEquals("0", text(row(order, R.id.product_order_recycler_view, 1), R.id.product_order_ticket_num));
        tap(order, 1, R.id.product_order_ticket_add);
        assertEquals("120.00", text(order, R.id.product_order_total_price));

        // The pay intent carries the order as the server saved it: 2 tickets, price 120, and the
        // product's changePoint of 500.
        Intent pay = submit(order);
        assertEquals(2, order(pay.getStringExtra("orderId")).getInt("ticketsCount"));
        assertEquals(120.0, pay.getDoubleExtra("orderPrice", 0), 0.001);
        assertEquals(500, pay.getIntExtra("changePoint", 0));
    }

    @Test
    public void aBoughtTicketCountsOnceAndEachTicketKeepsItsCountWhenBoundAgainInACommaLocale() throws Exception {
        loginAs(USER, "13800000003");
        ProductBean p1 = product("p1");
        // The product arrives with its second ticket already selected, so the form opens with one
        // ticket at 40.00.
        p1.getTickets().get(1).setSeclected(true);
        final ProductOrderActivity order = Robolectric.buildActivity(ProductOrderActivity.class,
                new Intent(context, ProductOrderActivity.class).putExtra("productsBean", p1)).setup().get();
        idleUntil("ticket rows", () -> row(order, R.id.product_order_recycler_view, 1) != null);
        assertEquals("40.00", text(order, R.id.product_order_total_price));
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY, String.format writes decimals with a comma. Rebinding under it
        // checks that counts and the total do not shift, and the total is still expected with a
        // point.
        Locale.setDefault(Locale.GERMANY);
        try {
            final RecyclerView rows = order.findViewById(R.id.product_order_recycler_view);
            // Rebinding every row must keep the preselected ticket at 1, not count it a second
            // time.
            rows.getAdapter().notifyDataSetChanged();
            idleUntil("rows bound again", () -> !rows.isLayoutRequested());
            assertEquals("1", text(row(order, R.id.product_order_recycler_view, 1), R.id.product_order_ticket_num));
            tap(order, 0, R.id.product_order_ticket_add);
            tap(order, 0, R.id.product_order_ticket_add);
            assertEquals("200.00", text(order, R.id.product_order_total_price));
            // rebound puts row 1's data into row 0's view. The reused view must show 1, and the
            // total must stay 200.00 (2 × 80 + 40).
            assertEquals("1", text(rebound(rows, 0, 1), R.id.product_order_ticket_num));
            assertEquals("200.00", text(order, R.id.product_order_total_price));
        } finally {
            // Restores the default locale so later tests format as before.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void orderASchoolTicketForAPickedBaby() throws Exception {
        final ProductOrderActivity order = orderScreen("p5");
        idleUntil("ticket row", () -> row(order, R.id.product_order_recycler_view, 0) != null);
        order.findViewById(R.id.product_order_submit).performClick();
        // A school ticket needs at least one baby.
        idleUntil("no baby refused", () -> "请添加宝宝".equals(dialogText(R.id.content)));

        addBaby(order, "果果");
        addBaby(order, "豆豆");
        // Each baby adds a row and one ticket: two babies make 70.00, so 35.00 each.
        assertEquals("70.00", text(order, R.id.product_order_total_price));
        View delete = row(order, R.id.product_order_recycler_view, 1).findViewById(R.id.item_product_order_school_baby_delete);
        delete.performClick();
        delete.performClick(); // a quick second tap, before the list is laid out again
        // Two taps on the same delete view must remove only one baby, leaving 35.00.
        assertEquals("35.00", text(order, R.id.product_order_total_price));

        Intent pay = submit(order);
        // Row 1 held 果果, the first baby added, so the saved order lists only 豆豆's id, 103.
        assertEquals("[\"103\"]", order(pay.getStringExtra("orderId")).getJSONArray("babies").toString());
        assertEquals(35.0, pay.getDoubleExtra("orderPrice", 0), 0.001);
    }

    @Test
    public void payWithPointsByWeChatAndAlipayThenPaidAtTheServer() throws Exception {
        String orderId = newOrder("p4", "t41", 1);
        final ProductPayActivity pay = payScreen(orderId);
        int points = StubServer.points(USER);
        EditText used = pay.findViewById(R.id.product_pay_consume_integral);
        // 0 is refused because it is not above zero.
        used.setText("0");
        assertEquals("请输入大于0的整数", dialogText(R.id.content));
        // 150 is over what this product allows. The field is reset to 100, and since 100 points
        // count as 1.00, a 59.00 order shows 58.00.
        used.setText("150");
        assertEquals("消费乐豆大于商品允许兑换乐豆", dialogText(R.id.content));
        assertEquals("100", used.getText().toString());
        assertEquals("58.00", text(pay, R.id.product_pay_totalPrice));

        // The first pay uses the method selected by default, the second uses Alipay. Neither
        // settles the order, so the result page shows it unpaid and no points are spent.
        pay.findViewById(R.id.product_pay_pay).performClick();
        assertEquals("待支付", resultPage(pay, orderId));
        pay.findViewById(R.id.product_pay_alipay_check).performClick();
        pay.findViewById(R.id.product_pay_pay).performClick();
        assertEquals("待支付", resultPage(pay, orderId));
        assertEquals(points, StubServer.points(USER));

        // Only after the server marks the order paid does a fresh result page show it ready to
        // use, with the 100 points chosen above taken from u3.
        StubServer.markPaid(orderId);
        final OrderPayResultActivity paid = Robolectric.buildActivity(OrderPayResultActivity.class,
                new Intent(context, OrderPayResultActivity.class).putExtra("orderId", orderId)).setup().get();
        idleUntil("paid", () -> text(paid, R.id.order_pay_result_order_status).equals("待使用"));
        assertEquals("购买成功", text(paid, R.id.order_pay_result));
        assertEquals(points - 100, StubServer.points(USER));
    }

    @Test
    public void weChatCallbackEndsOnTheResultPage() throws Exception {
        // Runs for a success code (0) and a user-cancel code (-2). Either way, the result page
        // follows the server, which still has the order unpaid. Each order is cancelled afterwards
        // so the count of orders to pay stays low.
        for (int errCode : new int[]{0, -2}) {
            String orderId = newOrder("p2", "t21", 1);
            ProductPayActivity pay = payScreen(orderId);
            pay.findViewById(R.id.product_pay_pay).performClick();
            assertEquals("待支付", resultPage(pay, orderId));
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
            assertEquals("待支付", resultPage(pay, orderId));
            server("mOrder_cancleOrder.do", "orderId", orderId);
        }
    }

    @Test
    public void pointsAreCappedByTheBalance() throws Exception {
        final ProductPayActivity pay = payScreen(newOrder("p3", "t31", 1));
        EditText used = pay.findViewById(R.id.product_pay_consume_integral);
        int points = StubServer.points(USER);
        // One point over the balance is refused, and the field falls back to the balance. The
        // total is 199 less 0.01 per point, so 300 points would leave 196.00.
        used.setText(String.valueOf(points + 1));
        assertEquals("消费乐豆大于当前乐豆", dialogText(R.id.content));
        assertEquals(String.valueOf(points), used.getText().toString());
        assertEquals(String.format("%.2f", 199 - points * 0.01), text(pay, R.id.product_pay_totalPrice));
    }

    @Test
    public void leavingThePayScreenWarnsInTheDialogsColoursThenCloses() throws Exception {
        ProductPayActivity pay = payScreen(newOrder("p3", "t31", 1));
        pay.findViewById(R.id.simple_toolbar_back).performClick();
        assertEquals("请在24小时内支付，过时订单将会失效", dialogText(R.id.dialog_second_content));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView leave = dialog.findViewById(R.id.dialog_second_cancel), stay = dialog.findViewById(R.id.dialog_second_submit);
        // The leave button is red and the stay button blue, compared as resolved colours.
        assertEquals(ContextCompat.getColor(pay, R.color.apple_red), leave.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(pay, R.color.apple_bule), stay.getCurrentTextColor());
        // Choosing leave closes the pay screen.
        leave.performClick();
        idleUntil("pay screen closed", pay::isFinishing);
    }

    @Test
    public void ordersTabListsPagesAndActsOnOrders() throws Exception {
        // Builds a spread of statuses: one paid order to use, one to review, nine unpaid p4 orders
        // and, newest, an unpaid two-ticket p3 order. That gives the list more than one page.
        String toUse = newOrder("p1", "t12", 1);
        StubServer.markPaid(toUse);
        toReview();
        for (int i = 0; i < 9; i++) {
            newOrder("p4", "t41", 1);
        }
        String toPay = newOrder("p3", "t32", 2);
        final MainActivity main = ordersTab();
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        // The first page holds 10 rows.
        idleUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        ((SwipeToLoadLayout) main.findViewById(R.id.order_swipeToLoadLayout)).setLoadingMore(true);
        // The second page brings the list to all u3's orders, capped at 20, counted at the server
        // with orderClass 0.
        final int all = Math.min(20, orders(0));
        idleUntil("second page", () -> list.getAdapter().getItemCount() == all);
        int[] buttons = {R.id.order_item_cancle_order, R.id.order_item_pay, R.id.order_item_use, R.id.order_item_comment};
        String[] shownFor = {"待支付", "待支付", "待使用", "待评价"};
        // Each row's data is bound into row 0's view. Buttons left visible by an earlier binding
        // would show, so each of cancel, pay, use and comment must be visible exactly when the
        // status text matches.
        for (int p = 1; p < all; p++) {
            View reused = rebound(list, 0, p); // the row of the unpaid order at 0, reused
            for (int b = 0; b < buttons.length; b++) {
                assertEquals(shownFor[b].equals(text(reused, R.id.order_item_status)), reused.findViewById(buttons[b]).getVisibility() == View.VISIBLE);
            }
        }
        resume(main);
        // Resuming reloads the list back to its first page.
        assertEquals(10, list.getAdapter().getItemCount());

        // Visits the review, use and to-pay tabs, ending on to-pay, where row 0 is the newest
        // unpaid order, toPay.
        for (int status = 3; status >= 1; status--) {
            showTab(main, status);
        }
        tap(main, 0, R.id.order_item_pay);
        Intent pay = awaitStarted(main, ProductPayActivity.class);
        assertEquals(toPay, pay.getStringExtra("orderId"));
        // The pay intent carries toPay's price from the server and p3's changePoint.
        assertEquals(736.0, pay.getDoubleExtra("orderPrice", 0), 0.001);
        assertEquals(1000, pay.getIntExtra("changePoint", 0));
        // Counts the to-pay rows before the cancel so the drop by one can be checked.
        final int unpaid = showTab(main, 1);

        tap(main, 0, R.id.order_item_cancle_order);
        idleUntil("cancelled", () -> list.getAdapter().getItemCount() == unpaid - 1);
        // The cancelled order's status at the server is 0.
        assertEquals(0, order(toPay).getInt("orderStatus"));
        tap(main, 0, R.id.order_item_product_info);
        // After the cancel, row 0 is a p4 order, and its product info opens p4's product page.
        assertEquals("p4", ((ProductBean) awaitStarted(main, ProductActivity.class).getParcelableExtra("productsBean")).getSid());

        showTab(main, 2);
        tap(main, 0, R.id.order_item_use);
        final ProductUseQRCodeActivity use = Robolectric.buildActivity(ProductUseQRCodeActivity.class,
                awaitStarted(main, ProductUseQRCodeActivity.class)).setup().get();
        idleUntil("QR code", () -> text(use, R.id.product_use_qrcode_code).equals(StubServer.exchangeCode(toUse)));
        // The QR bitmap's pixels are copied into an int array for RGBLuminanceSource. They must
        // decode to the same exchange code that is shown as text.
        Bitmap qr = ((BitmapDrawable) ((ImageView) use.findViewById(R.id.product_use_qrcode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The bitmap is the code alone, so it is read as a pure barcode (zxing's finder-pattern search
        // misses about one code in a hundred of these).
        assertEquals(StubServer.exchangeCode(toUse), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        // After leaving the QR screen, the tab reloads on resume, and the to-use tab must load
        // again.
        resume(main);
        showTab(main, 2);
    }

    @Test
    public void ordersTabPullUpAfterAFailedFirstLoadStartsTheListAndAFailedPageComesAgain() throws Exception {
        List<String> made = new ArrayList<>();
        for (int tickets = 11; tickets <= 21; tickets++) {
            made.add(newOrder("p4", "t41", tickets)); // newest first: page 0 holds 21..12, page 1 starts with 11
        }
        try {
            loginAs(USER, "13800000003");
            // The first orders request is answered with 500, and the tab is then opened through
            // its tag.
            mainController = Robolectric.buildActivity(MainActivity.class).setup();
            final MainActivity main = mainController.get();
            StubServer.refuseNext("mOrder_getOrders.do", 500);
            main.getWindow().getDecorView().findViewWithTag("订单").performClick();
            // isFirst is private to OrderFragment, so it is read by reflection. It turns false
            // once the first load has ended, here in failure.
            final Field isFirst = OrderFragment.class.getDeclaredField("isFirst");
            isFirst.setAccessible(true);
            idleUntil("first load failed", () -> !isFirst.getBoolean(main.getSupportFragmentManager().findFragmentByTag("订单")));

            final RecyclerView list = main.findViewById(R.id.recycler_view);
            final SwipeToLoadLayout swipe = main.findViewById(R.id.order_swipeToLoadLayout);
            // Pulling up after the failed first load must fetch page 0. Its first row is the
            // newest order, with 21 tickets.
            swipe.setLoadingMore(true);
            idleUntil("first page", () -> list.getAdapter().getItemCount() == 10 && row(main, R.id.recycler_view, 0) != null);
            assertEquals("21", text(row(main, R.id.recycler_view, 0), R.id.order_item_tickets_count));

            // failedLoadMore makes one pull-up fail with 500 and the failure text. The next
            // pull-up must ask for the same page again, which starts with the 11-ticket order at
            // position 10.
            failedLoadMore(swipe, "mOrder_getOrders.do", 500, "订单加载失败");
            swipe.setLoadingMore(true);
            idleUntil("next page", () -> list.getAdapter().getItemCount() > 10);
            // Row 10 is laid out only after the list scrolls to it.
            list.scrollToPosition(10);
            idleUntil("its first row", () -> row(main, R.id.recycler_view, 10) != null);
            assertEquals("11", text(row(main, R.id.recycler_view, 10), R.id.order_item_tickets_count));
        } finally {
            // The finally block cancels all eleven orders even when an assertion fails.
            for (String orderId : made) {
                server("mOrder_cancleOrder.do", "orderId", orderId); // the other tests count at most 10 to pay
            }
        }
    }

    @Test
    public void refusedOrLeftOrderActionsSayWhy() throws Exception {
        toReview();
        String orderId = newOrder("p4", "t41", 1);
        final MainActivity main = ordersTab();
        showTab(main, 1);
        // The order is cancelled at the server behind the tab's back, so the tab's own cancel is
        // refused.
        server("mOrder_cancleOrder.do", "orderId", orderId);
        tap(main, 0, R.id.order_item_cancle_order);
        idleUntil("cancel refused", () -> "取消订单失败".equals(dialogText(R.id.content)));

        // A cancelled order has no exchange code, so the QR screen shows that fetching it failed.
        Robolectric.buildActivity(ProductUseQRCodeActivity.class, new Intent(context, ProductUseQRCodeActivity.class)
                .putExtra("orderId", orderId)).setup();
        idleUntil("no code for an order not to use", () -> "获取兑换码失败".equals(dialogText(R.id.content)));

        int points = StubServer.points(USER);
        showTab(main, 3);
        tap(main, 0, R.id.order_item_comment);
        // Returning from the comment screen with RESULT_CANCELED counts as a failed comment and
        // adds no points.
        shadowOf(main).receiveResult(awaitStarted(main, ProductCommentActivity.class), Activity.RESULT_CANCELED, null);
        idleUntil("left without comment", () -> "添加评论失败".equals(dialogText(R.id.content)));
        assertEquals(points, StubServer.points(USER));
    }

    @Test
    public void commentAnOrderWithAPictureThenSeeItOnTheProduct() throws Exception {
        toReview();
        int points = StubServer.points(USER);
        final MainActivity main = ordersTab();
        final int toReview = showTab(main, 3);
        tap(main, 0, R.id.order_item_comment);
        Intent commentIntent = awaitStarted(main, ProductCommentActivity.class);
        final ProductCommentActivity comment = Robolectric.buildActivity(ProductCommentActivity.class, commentIntent).setup().get();
        comment.findViewById(R.id.product_comment_submit).performClick();
        // An empty comment is refused before anything is sent.
        assertEquals("评价内容不能为空！", dialogText(R.id.content));

        // Row 0 of the picture list is the add button. Picking a camera picture uploads one and
        // makes two rows.
        idleUntil("add picture button", () -> row(comment, R.id.product_comment_pics, 0) != null);
        pickCameraPicture(comment, row(comment, R.id.product_comment_pics, 0), R.id.product_comment_pics_item_pic);
        idleUntil("picture uploaded", () -> ((RecyclerView) comment.findViewById(R.id.product_comment_pics)).getAdapter().getItemCount() == 2);
        ((EditText) comment.findViewById(R.id.product_comment_content)).setText("海洋球很好玩");
        ((RatingBar) comment.findViewById(R.id.product_comment_score)).setRating(4);
        comment.findViewById(R.id.product_comment_submit).performClick();
        idleUntil("comment sent", comment::isFinishing);
        shadowOf(main).receiveResult(commentIntent, shadowOf(comment).getResultCode(), null);
        idleUntil("thanks", () -> "评论成功".equals(dialogText(R.id.title)));
        // A comment earns 50 points.
        assertEquals(points + 50, StubServer.points(USER));
        // The "all" tab is reloaded twice; a late reply would land over the tab asked for next.
        idleUntil("all tab reloaded", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // The review tab then has one order fewer.
        assertEquals(toReview - 1, showTab(main, 3));

        // toReview orders p2, so the new comment is listed on p2's product page.
        final ProductActivity productPage = Robolectric.buildActivity(ProductActivity.class,
                new Intent(context, ProductActivity.class).putExtra("productsBean", product("p2"))).setup().get();
        productPage.findViewById(R.id.product_detail_comment).performClick();
        idleUntil("comment listed", () -> text(row(productPage, R.id.product_comment_list_recyclerview, 0),
                R.id.product_comment_List_item_content).equals("海洋球很好玩"));
        View listed = row(productPage, R.id.product_comment_list_recyclerview, 0);
        // The rating of 4 must leave the fifth star hidden.
        assertEquals(View.GONE, listed.findViewById(R.id.product_comment_List_item_star5).getVisibility());
        final RecyclerView pics = listed.findViewById(R.id.product_comment_List_item_pics);
        idleUntil("comment picture", () -> pics.getChildCount() == 1);
        // Tapping the comment's picture opens a viewer that pages over that comment's one picture.
        pics.getChildAt(0).findViewById(R.id.goods_comment_pic).performClick();
        ProductCommentListPicShowActivity show = Robolectric.buildActivity(ProductCommentListPicShowActivity.class,
                awaitStarted(productPage, ProductCommentListPicShowActivity.class)).setup().get();
        assertEquals(1, ((ViewPager) show.findViewById(R.id.product_comment_list_pic_show_viewpager)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    private ProductBean product(String sid) {
        // Reads the product through the app's own ProductService and blocks for the first
        // emission, so the bean matches what the app would load.
        return ServiceFactory.createServiceFrom(ProductService.class).getProduct(USER, sid).blockingFirst().getData();
    }

    /** The order form as the product page's order button opens it. */
    private ProductOrderActivity orderScreen(String sid) throws Exception {
        // Logs in as u3, opens the product page for sid, taps order, and builds the order form
        // from the intent that the page started.
        loginAs(USER, "13800000003");
        ProductActivity productPage = Robolectric.buildActivity(ProductActivity.class,
                new Intent(context, ProductActivity.class).putExtra("productsBean", product(sid))).setup().get();
        productPage.findViewById(R.id.product_detail_order).performClick();
        return Robolectric.buildActivity(ProductOrderActivity.class, awaitStarted(productPage, ProductOrderActivity.class)).setup().get();
    }

    private void addBaby(ProductOrderActivity order, String name) throws Exception {
        // The row count is kept so the new baby row is looked for at the next position.
        final int rows = ((RecyclerView) order.findViewById(R.id.product_order_recycler_view)).getAdapter().getItemCount();
        tap(order, 0, R.id.item_product_order_school_ticket_add_baby);
        Intent pick = awaitStarted(order, MyBabySelectActivity.class);
        final MyBabySelectActivity select = Robolectric.buildActivity(MyBabySelectActivity.class, pick).setup().get();
        idleUntil("babies", () -> row(select, R.id.my_baby_select_recyclerview, 1) != null);
        // Two babies are expected. If row 0 is not the named one, row 1 is taken.
        int i = text(row(select, R.id.my_baby_select_recyclerview, 0), R.id.my_baby_item_name).equals(name) ? 0 : 1;
        row(select, R.id.my_baby_select_recyclerview, i).findViewById(R.id.my_baby_item_content).performClick();
        // The select screen's result code and intent are passed back by hand, as the app would
        // receive them.
        shadowOf(order).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idleUntil("baby row", () -> row(order, R.id.product_order_recycler_view, rows) != null);
        assertEquals(name, text(row(order, R.id.product_order_recycler_view, rows), R.id.item_product_order_school_baby_name));
    }

    private Intent submit(ProductOrderActivity order) throws Exception {
        // Submitting starts the pay screen, and its intent is returned for the extras checks.
        order.findViewById(R.id.product_order_submit).performClick();
        return awaitStarted(order, ProductPayActivity.class);
    }

    /** The pay screen with the extras its callers put, once the balance is shown. */
    private ProductPayActivity payScreen(String orderId) throws Exception {
        loginAs(USER, "13800000003");
        JSONObject o = order(orderId), p = o.getJSONObject("product");
        Intent intent = new Intent(context, ProductPayActivity.class).putExtra("orderId", orderId)
                .putExtra("productName", p.getString("productTitle")).putExtra("productId", p.getString("sid"))
                .putExtra("orderPrice", o.getDouble("orderPrice")).putExtra("changePoint", p.getInt("changePoint"));
        final ProductPayActivity pay = Robolectric.buildActivity(ProductPayActivity.class, intent).setup().get();
        // Waits until the shown balance equals StubServer's, so later point checks start from a
        // loaded balance.
        idleUntil("balance", () -> text(pay, R.id.product_pay_integral).equals(String.valueOf(StubServer.points(USER))));
        return pay;
    }

    /** Follows a pay to the result page and answers the order status it shows. */
    private String resultPage(ProductPayActivity pay, final String orderId) throws Exception {
        // Builds the result page from the intent the pay screen started.
        Intent intent = awaitStarted(pay, OrderPayResultActivity.class);
        final OrderPayResultActivity result = Robolectric.buildActivity(OrderPayResultActivity.class, intent).setup().get();
        // Waits for the page to show this orderId, so the status read belongs to the right order.
        idleUntil("result", () -> text(result, R.id.order_pay_result_order_id).equals(orderId));
        return text(result, R.id.order_pay_result_order_status);
    }

    private MainActivity ordersTab() throws Exception {
        loginAs(USER, "13800000003");
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainController.get();
        // The Orders tab is found by its view tag 订单, then the test waits for a first row.
        main.getWindow().getDecorView().findViewWithTag("订单").performClick();
        idleUntil("orders listed", () -> row(main, R.id.recycler_view, 0) != null);
        return main;
    }

    /** Back on the Orders tab from another screen: waits for the list the resume loads. */
    private void resume(MainActivity main) throws Exception {
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        // The current adapter is kept because the reload is recognised by a new adapter instance,
        // not by the count, which may stay the same.
        final RecyclerView.Adapter shown = list.getAdapter();
        mainController.pause().resume();
        idleUntil("reloaded", () -> list.getAdapter() != shown && row(main, R.id.recycler_view, 0) != null);
    }

    /** Selects a status tab, waits for the server's first page of that status and checks each row shows it. */
    private int showTab(final MainActivity main, int status) throws Exception {
        ((TabLayout) main.findViewById(R.id.order_tabLayout)).getTabAt(status).select();
        // A tab shows at most the first 10 of the server's orders with that status.
        final int count = Math.min(10, orders(status));
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        // Index 0 stands for the all tab, which has no single status text. Callers here pass 1 to
        // 3.
        final String shown = new String[]{"", "待支付", "待使用", "待评价"}[status];
        idleUntil("tab " + status, () -> list.getAdapter().getItemCount() == count
                && shown.equals(text(row(main, R.id.recycler_view, 0), R.id.order_item_status)));
        // Only rows that are laid out are checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(shown, text(list.getChildAt(i), R.id.order_item_status));
        }
        return count;
    }

    private static void tap(Activity activity, int position, int id) {
        // The list is picked by screen: the orders list on MainActivity, the order form's list on
        // any other screen.
        row(activity, activity instanceof MainActivity ? R.id.recycler_view : R.id.product_order_recycler_view, position)
                .findViewById(id).performClick();
    }

    private String newOrder(String productId, String ticketId, int count) throws Exception {
        // Saves an order of count tickets of one ticket id, sent as a JSON array string, and
        // returns the new order's id.
        return server("mOrder_saveOrder.do", "productId", productId, "tickets",
                "[{\"ticketId\":\"" + ticketId + "\",\"count\":" + count + "}]").getJSONObject("data").getString("orderId");
    }

    /** A p2 order, paid and used at the server (exchanged by a shop), so it waits for a comment. */
    private void toReview() throws Exception {
        String orderId = newOrder("p2", "t21", 1);
        StubServer.markPaid(orderId);
        // Exchanging a paid order marks it used, which puts it among the orders to review.
        server("mOrder_exchangeOrder.do", "orderId", orderId);
    }

    private JSONObject order(String orderId) throws Exception {
        return server("mOrder_getOrder.do", "orderId", orderId).getJSONObject("data");
    }

    private int orders(int status) throws Exception {
        // A page size of 1000 takes all of u3's orders of this class in one reply.
        return server("mOrder_getOrders.do", "orderClass", String.valueOf(status), "pageSize", "1000").getJSONArray("data").length();
    }

    private JSONObject server(String path, String... kv) throws Exception {
        // The body always carries u3's userId. kv is read two at a time as key and value, so it
        // needs an even length.
        JSONObject param = new JSONObject().put("userId", USER);
        for (int i = 0; i < kv.length; i += 2) {
            param.put(kv[i], kv[i + 1]);
        }
        JSONObject result = new OKHttpUtil(context, null).getDatas("/" + path, param);
        // Any reply code other than 1000 fails the test, with the whole reply as the message.
        assertEquals(result.toString(), 1000, result.getInt("code"));
        return result;
    }
}
