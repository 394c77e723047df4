/*
 * Drives the album, album-photo, baby-profile and baby-picker screens under Robolectric against
 * StubServer and checks each flow from tap to stored result. Tests either log in as the seeded
 * member u1 or as a fresh phone user from newUser. They seed data by posting directly with
 * server(), build activities, tap views and wait on conditions with idleUntil before asserting
 * list sizes, dialog texts and intents. A screen opened by a tap is built from the intent that the
 * tapping screen started, and picker results are passed back with receiveResult, so each test
 * follows the app's own navigation order. Schools added to StubServer's "schools" table are added
 * and removed under the StubServer class lock, and removed in finally blocks.
 */
package com.ixrovio.kidgame;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrovio.kidgame.activity.ProductOrderActivity;
import com.ixrovio.kidgame.activity.album.AlbumActivity;
import com.ixrovio.kidgame.activity.album.AlbumAddActivity;
import com.ixrovio.kidgame.activity.album.AlbumPhotosActivity;
import com.ixrovio.kidgame.activity.album.AlbumPhotosPicShowActivity;
import com.ixrovio.kidgame.activity.mybaby.MyBabyAddActivity;
import com.ixrovio.kidgame.activity.mybaby.MyBabyGradeActivity;
import com.ixrovio.kidgame.activity.mybaby.MyBabyListActivity;
import com.ixrovio.kidgame.activity.mybaby.MyBabySchoolActivity;
import com.ixrovio.kidgame.activity.mybaby.MyBabySelectActivity;
import com.ixrovio.kidgame.adapter.MyBabyGradeListAdapter;
import com.ixrovio.kidgame.adapter.MybabyListAdapter;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.mybaby.GradeBean;
import com.ixrovio.kidgame.bean.mybaby.MyBabyBean;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of issue [J]: albums, album photos, my babies, picking a baby. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumBabyJobsTest extends JobTestBase {

    /**
     * Offset added to 13977000000 by newUser and raised after each use, so each call logs in a
     * phone number not yet used in this JVM: first 13977000000, then 13977000001. It is static
     * because JUnit makes a new instance for every test method, so an instance field would restart
     * at 0 and repeat a number.
     */
    private static int phones = 0;

    /**
     * Adds two albums through the add screen. Each round checks that the name is validated before
     * the cover, and that submitting succeeds only after the cover upload.
     */
    @Test
    public void albumsAreListedAndAdded() throws Exception {
        // A fresh user makes the final count exactly the two albums added here.
        loginAs(newUser(), "");
        Intent toAlbums = fromMeTab(R.id.mine_album);
        // The controller is kept so the list screen can be cycled through its lifecycle after each
        // add.
        ActivityController<AlbumActivity> albums = Robolectric.buildActivity(AlbumActivity.class, toAlbums).setup();
        AlbumActivity list = albums.get();
        RecyclerView rv = list.findViewById(R.id.album_list_recyclerview);
        for (String name : new String[]{"春游", "秋游"}) {
            list.findViewById(R.id.album_top_add).performClick();
            // The add screen is built from the intent the list started, so it gets whatever extras
            // the list puts on it.
            AlbumAddActivity add = Robolectric.buildActivity(AlbumAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            // Nothing has been filled in yet, so the name message must come first. This proves the
            // name check runs before the cover check.
            add.findViewById(R.id.add_album_submit).performClick();
            assertEquals("相册名称不能为空！", dialogText(R.id.content));
            ((EditText) add.findViewById(R.id.add_album_name)).setText(name);
            add.findViewById(R.id.add_album_submit).performClick();
            assertEquals("相册封面不能为空！", dialogText(R.id.content));
            // The cover comes from the camera path of the picture chooser. The add-picture button
            // hides once the upload has finished, which the next wait relies on.
            pickCameraPicture(add, add.getWindow().getDecorView(), R.id.add_album_add_picture);
            idleUntil("cover uploaded", () -> add.findViewById(R.id.add_album_add_picture).getVisibility() == View.GONE);
            assertNotNull(((ImageView) add.findViewById(R.id.add_album_picture)).getDrawable());
            add.findViewById(R.id.add_album_submit).performClick();
            idleUntil("album added", add::isFinishing);
            // Runs the list screen through pause, stop, restart and resume, as returning from the
            // add screen would, so it lists again before the next round or the final count.
            albums.pause().stop().restart().start().resume();
        }
        // Two items and no extra row: the album list has no add entry inside the list, unlike the
        // photo list.
        idleUntil("two albums listed", () -> rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() == 2);
    }

    /**
     * Both a refused answer and a server error must show the failure dialog and keep the form
     * open, so the same form can then be sent successfully.
     */
    @Test
    public void aRefusedOrFailedAlbumAddSaysSoAndCanBeSentAgain() throws Exception {
        loginAs(newUser(), "");
        AlbumAddActivity add = Robolectric.buildActivity(AlbumAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.add_album_name)).setText("夏游");
        pickCameraPicture(add, add.getWindow().getDecorView(), R.id.add_album_add_picture);
        idleUntil("cover uploaded", () -> add.findViewById(R.id.add_album_add_picture).getVisibility() == View.GONE);
        // Status 200 covers a reply that reaches the app but refuses the add, and 500 covers a
        // failed HTTP call. Each round refuses only the next add call.
        for (int status : new int[]{200, 500}) {
            StubServer.refuseNext("mAlbum_add.do", status);
            add.findViewById(R.id.add_album_submit).performClick();
            idleUntil("add failed", () -> ShadowDialog.getLatestDialog().isShowing()
                    && "添加相册失败！".equals(dialogText(R.id.dialog_fourth_content)));
            // Without this dismiss, the second round's wait could pass at once on the first
            // round's dialog, which would still be showing with the same text.
            ShadowDialog.getLatestDialog().dismiss();
            assertTrue(!add.isFinishing());
        }
        // No refusal is queued now, so this third submit reaches the server and the screen
        // finishes.
        add.findViewById(R.id.add_album_submit).performClick();
        idleUntil("album added", add::isFinishing);
    }

    /**
     * An album is seeded for a fresh user. The photo list starts with only its add entry, photos
     * are added through it, and then one is deleted in manage mode. The test then checks what the
     * photo viewer receives in manage mode and in normal mode.
     */
    @Test
    public void albumPhotosAreAddedShownAndDeleted() throws Exception {
        String user = newUser();
        loginAs(user, "");
        server("mAlbum_add.do?userId=" + user + "&title=t&cover=c");
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView albumRv = albums.findViewById(R.id.album_list_recyclerview);
        // One child means the album list has finished loading the seeded album.
        idleUntil("album listed", () -> albumRv.getChildCount() == 1);
        albumRv.getChildAt(0).findViewById(R.id.item_album_image).performClick();
        AlbumPhotosActivity photos = Robolectric.buildActivity(AlbumPhotosActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        RecyclerView rv = photos.findViewById(R.id.swipe_target);
        // An empty album still shows one child: the add entry.
        idleUntil("add entry shown", () -> rv.getChildCount() == 1);
        for (int n = 2; n <= 4; n++) {
            // The add entry is always the last child, so the picture is picked through it. Each
            // upload adds one photo row ahead of it, which gives counts 2, 3 and 4.
            pickCameraPicture(photos, rv.getChildAt(rv.getChildCount() - 1), R.id.item_album_photo_pic);
            // A final copy of n is needed because the lambda cannot capture the changing loop
            // variable.
            final int count = n;
            idleUntil("photo added", () -> rv.getChildCount() == count);
        }
        photos.findViewById(R.id.album_photos_manage).performClick();
        // Manage mode drops the add entry, so the three photos are the only rows and each shows a
        // delete button.
        idleUntil("manage mode", () -> rv.getChildCount() == 3 && rv.getChildAt(0).findViewById(R.id.item_album_photo_pic_del).isShown());
        rv.getChildAt(0).findViewById(R.id.item_album_photo_pic_del).performClick();
        idleUntil("photo deleted", () -> rv.getChildCount() == 2);
        // The album's sid comes from the photos screen's own intent. The server must hold 2
        // photos, so the delete reached the server and not just the list.
        assertEquals(2, server("mAlbum_getAlbum.do?sid=" + photos.getIntent().getStringExtra("sid")).getAsJsonArray("data").size());
        rv.getChildAt(1).findViewById(R.id.item_album_photo_pic).performClick();
        // This intent is started while manage mode is still on. It must carry the 2 remaining
        // photos and the tapped position 1.
        Intent inManageMode = shadowOf(photos).getNextStartedActivity();
        assertEquals("2 photos at 1", inManageMode.getParcelableArrayListExtra("picBeanList").size() + " photos at "
                + inManageMode.getIntExtra("position", -1));
        photos.findViewById(R.id.album_photos_manage).performClick();
        // Leaving manage mode brings the add entry back: 2 photos plus 1 row.
        idleUntil("add entry back", () -> rv.getChildCount() == 3);
        rv.getChildAt(0).findViewById(R.id.item_album_photo_pic).performClick();
        AlbumPhotosPicShowActivity big = Robolectric.buildActivity(AlbumPhotosPicShowActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
        ViewPager pager = big.findViewById(R.id.album_photos_pic_show_viewpager);
        // The viewer pages only over the 2 photos and opens at the tapped position 0. The add
        // entry is never one of its pages.
        assertEquals("2 photos at 0", pager.getAdapter().getCount() + " photos at " + pager.getCurrentItem());
    }

    /**
     * Seeded member u1 has two babies, so the list shows them plus an add row at the end. The test
     * then adds, edits and deletes one baby through the same add screen.
     */
    @Test
    public void babiesAreListedAddedEditedAndDeleted() throws Exception {
        loginAs("u1", "13800000001");
        ActivityController<MyBabyListActivity> listing = Robolectric.buildActivity(MyBabyListActivity.class, fromMeTab(R.id.mine_baby)).setup();
        MyBabyListActivity list = listing.get();
        RecyclerView rv = list.findViewById(R.id.my_baby_list_recyclerview);
        idleUntil("two babies and the add row", () -> rv.getChildCount() == 3);
        assertEquals("朵朵 女 2020-08-15 星星幼儿园 大二班", babyRow(rv.getChildAt(1)));
        rv.getChildAt(2).performClick();
        MyBabyAddActivity add = Robolectric.buildActivity(MyBabyAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.my_baby_add_save).performClick();
        assertEquals("宝宝姓名不能为空！", dialogText(R.id.content));
        ((EditText) add.findViewById(R.id.my_baby_add_name)).setText("小宝");
        ((EditText) add.findViewById(R.id.my_baby_add_identity)).setText("11010120180304");
        // The 14-digit number fails the format check. The name is already set, so the identity
        // message comes next.
        add.findViewById(R.id.my_baby_add_save).performClick();
        assertEquals("身份证号码格式不正确！", dialogText(R.id.content));
        ((EditText) add.findViewById(R.id.my_baby_add_identity)).setText("110101201803040027");
        // An accepted 18-digit number fills gender and birthday by itself. The birthday 2018-03-04
        // matches digits 7 to 14, which read 20180304.
        assertEquals("女 2018-03-04", text(add, R.id.my_baby_add_gender) + " " + text(add, R.id.my_baby_add_birthday));
        add.findViewById(R.id.my_baby_add_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_sex_man).performClick();
        add.findViewById(R.id.my_baby_add_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March. That gives the 2018-03-05 seen in the
        // list and on the edit screen.
        date.updateDate(2018, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickCameraPicture(add, add.getWindow().getDecorView(), R.id.my_baby_add_head_image);
        // The head-image upload shows a dialog while it runs. Saving before it closes would send
        // no head image.
        idleUntil("head uploaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The school picker filters by the submitted query "星星" before the row is looked for.
        pick(add, R.id.my_baby_add_school, MyBabySchoolActivity.class, R.id.my_baby_school_recyclerView, "星星幼儿园",
                a -> ((SearchView) a.findViewById(R.id.my_baby_school_searchview)).setQuery("星星", true));
        pick(add, R.id.my_baby_add_grade, MyBabyGradeActivity.class, R.id.my_baby_grade_recyclerview, "大二班", a -> { });
        add.findViewById(R.id.my_baby_add_save).performClick();
        idleUntil("baby saved", add::isFinishing);
        // Pausing and resuming the list makes it reload. Four children means three babies plus the
        // add row, and the new baby sits at index 2, just before the add row.
        listing.pause().resume();
        idleUntil("new baby listed", () -> rv.getChildCount() == 4);
        assertEquals("小宝 男 2018-03-05 星星幼儿园 大二班", babyRow(rv.getChildAt(2)));
        // The saved headImage must point at the uploaded file under the server's base URL plus
        // /files/up.
        assertTrue(server("mBabyInfo_getBabyInfoList.do?userId=u1").toString().contains("\"headImage\":\"" + StubServer.start() + "/files/up"));

        // Tapping a baby row opens the add screen in edit mode with that baby's fields filled in,
        // which the birthday check confirms.
        rv.getChildAt(2).performClick();
        MyBabyAddActivity edit = Robolectric.buildActivity(MyBabyAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("2018-03-05", text(edit, R.id.my_baby_add_birthday));
        ((EditText) edit.findViewById(R.id.my_baby_add_name)).setText("小宝贝");
        edit.findViewById(R.id.my_baby_add_save).performClick();
        idleUntil("baby edited", edit::isFinishing);
        listing.pause().resume();
        idleUntil("edited baby listed", () -> rv.getChildCount() == 4 && babyRow(rv.getChildAt(2)).startsWith("小宝贝 男"));

        // Delete is offered on the same screen when it is opened from an existing baby. Afterwards
        // the list is back to two babies plus the add row.
        rv.getChildAt(2).performClick();
        MyBabyAddActivity delete = Robolectric.buildActivity(MyBabyAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        delete.findViewById(R.id.my_baby_add_delete).performClick();
        idleUntil("baby deleted", delete::isFinishing);
        listing.pause().resume();
        idleUntil("baby gone", () -> rv.getChildCount() == 3);
    }

    /**
     * The order screen gets p5 exactly as the server returns it. Adding a baby to the school
     * ticket goes through the baby picker, whose result is passed back by hand.
     */
    @Test
    public void pickedBabyIsAddedToTheSchoolTicketOrder() throws Exception {
        loginAs("u1", "13800000001");
        ProductBean school = new Gson().fromJson(server("mProduct_getProduct.do?productId=p5").get("data"), ProductBean.class);
        ProductOrderActivity order = Robolectric.buildActivity(ProductOrderActivity.class,
                new Intent().putExtra("productsBean", school)).setup().get();
        RecyclerView rows = order.findViewById(R.id.product_order_recycler_view);
        // The first round (null) leaves the picker by its back button without choosing anyone, and
        // the second round picks 朵朵. Only the second round may add a row.
        for (String name : new String[]{null, "朵朵"}) {
            idleUntil("ticket row", () -> rows.getChildCount() > 0);
            rows.getChildAt(0).findViewById(R.id.item_product_order_school_ticket_add_baby).performClick();
            ShadowActivity.IntentForResult select = shadowOf(order).getNextStartedActivityForResult();
            MyBabySelectActivity babies = Robolectric.buildActivity(MyBabySelectActivity.class, select.intent).setup().get();
            RecyclerView rv = babies.findViewById(R.id.my_baby_select_recyclerview);
            idleUntil("babies listed", () -> rv.getChildCount() >= 2);
            if (name == null) {
                babies.findViewById(R.id.my_baby_select_toolbar_back).performClick();
            } else {
                childWithText(rv, name).performClick();
            }
            // Robolectric does not pass a result between activities built separately, so the
            // picker's result code and intent are given to the order screen here.
            shadowOf(order).receiveResult(select.intent, shadowOf(babies).getResultCode(), shadowOf(babies).getResultIntent());
        }
        // Two rows means the ticket row plus one baby row. The cancelled first pick added nothing.
        idleUntil("baby row", () -> rows.getChildCount() == 2);
        assertEquals("朵朵 星星幼儿园大二班", text(rows.getChildAt(1), R.id.item_product_order_school_baby_name) + " "
                + text(rows.getChildAt(1), R.id.item_product_order_school_baby_school_info));
        assertEquals("35.00", text(order, R.id.product_order_total_price));
    }

    /**
     * Checks two things for both the list and the select screens: that a row view reused for
     * another baby drops the earlier head picture, and that babies added to the list adapter are
     * placed before its add row.
     */
    @Test
    public void reusedBabyRowsShowTheirOwnHeadAndAddedBabiesGoBeforeTheAddRow() throws Exception {
        String user = newUser();
        loginAs(user, "");
        // One baby gets a head-image URL under the server's files path, and the other gets none.
        server("mBabyInfo_saveBabyInfo.do?userId=" + user + "&name=有头像&headImage=" + StubServer.start() + "/files/u1.png");
        server("mBabyInfo_saveBabyInfo.do?userId=" + user + "&name=没头像");
        MyBabyListActivity list = Robolectric.buildActivity(MyBabyListActivity.class).setup().get();
        MyBabySelectActivity select = Robolectric.buildActivity(MyBabySelectActivity.class).setup().get();
        for (RecyclerView rv : new RecyclerView[]{list.findViewById(R.id.my_baby_list_recyclerview),
                select.findViewById(R.id.my_baby_select_recyclerview)}) {
            // product_pic_default is what row 0 shows until its head image arrives, so waiting for
            // it to change waits for the download.
            idleUntil("head loaded", () -> rv.getChildCount() >= 2 && !shows(rv.getChildAt(0), R.drawable.product_pic_default));
            assertEquals("没头像", text(rv.getChildAt(1), R.id.my_baby_item_name));
            // The view that showed row 0's loaded head is rebound to row 1's data. Row 1 has no
            // head, so it must show head_default rather than keep the picture it had.
            assertTrue(shows(rebound(rv, 0, 1), R.drawable.head_default));
        }
        RecyclerView rv = list.findViewById(R.id.my_baby_list_recyclerview);
        StringBuilder inserts = insertsOf(rv);
        MyBabyBean third = new MyBabyBean();
        third.setName("小三");
        ((MybabyListAdapter) rv.getAdapter()).addMybabyList(new ArrayList<>(Collections.singletonList(third)));
        // The recorded insert reads one row at position 2: after the two babies and in front of
        // the add row at the end. addMybabyList notifies right away, so no wait is needed before
        // this check.
        assertEquals("2+1", inserts.toString());
        idleUntil("added before the add row", () -> "小三".equals(text(row(list, R.id.my_baby_list_recyclerview, 2), R.id.my_baby_item_name)));
    }

    /**
     * With 11 albums the first page holds 10 and a pull-up brings the 11th. Coming back to the
     * screen loads from page one again, with the newest album first.
     */
    @Test
    public void albumsArePagedAndReloadFromTheFirstPage() throws Exception {
        String user = memberWithAlbums(11);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumActivity albums = controller.get();
        RecyclerView rv = albums.findViewById(R.id.album_list_recyclerview);
        View allLoaded = albums.findViewById(R.id.album_list_all_load_done);
        idleUntil("first page", () -> rv.getAdapter().getItemCount() == 10);
        SwipeToLoadLayout swipe = albums.findViewById(R.id.album_list_swipeToLoadLayout);
        swipe.setLoadingMore(true);
        // The all-loaded view appears once a page comes back shorter than 10, here with 1 album.
        idleUntil("second page", () -> rv.getAdapter().getItemCount() == 11 && allLoaded.isShown());
        swipe.setLoadingMore(true);
        // This is checked with no wait: once everything is loaded, another pull-up sets the footer
        // without asking the server.
        assertEquals("全部加载完毕", text(albums, R.id.swipe_load_more_footer));
        // The sid of this twelfth album is what the first row must open after the reload.
        String newest = server("mAlbum_add.do?userId=" + user + "&title=a12&cover=c12").getAsJsonObject("data").get("sid").getAsString();
        controller.pause().resume();
        // 10 rows rather than 11 or 12 shows that the reload started over at the first page
        // instead of adding to what was shown.
        idleUntil("first page again", () -> rv.getAdapter().getItemCount() == 10 && rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.item_album_image).performClick();
        assertEquals(newest, shadowOf(albums).getNextStartedActivity().getStringExtra("sid"));
    }

    /**
     * 20 albums fill exactly two pages of 10. A failed refresh and failed pull-ups must not move
     * the page on, and only an empty third page marks the end.
     */
    @Test
    public void twentyAlbumsAreShownAndFailedOrEmptyPagesEndTheirLoad() throws Exception {
        memberWithAlbums(20);
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView rv = albums.findViewById(R.id.album_list_recyclerview);
        idleUntil("first page shown", () -> rv.getAdapter().getItemCount() == 10 && rv.isShown());
        SwipeToLoadLayout swipe = albums.findViewById(R.id.album_list_swipeToLoadLayout);
        StubServer.refuseNext("mAlbum_getAlbums.do", 500);
        swipe.setRefreshing(true);
        // The refresh fails, but the 10 rows already shown stay in the list.
        idleUntil("refresh failed", () -> "数据加载失败".equals(text(swipe, R.id.swipe_refresh_header)));
        // A refused answer (200) shows the text 订单加载失败 and a failed call (500) shows 数据加载失败.
        // Neither may advance the page.
        failedLoadMore(swipe, "mAlbum_getAlbums.do", 200, "订单加载失败");
        failedLoadMore(swipe, "mAlbum_getAlbums.do", 500, "数据加载失败");
        swipe.setLoadingMore(true);
        // The second page still arrives after three failures, so the page number was kept. An
        // empty footer means loading ended normally.
        idleUntil("second page", () -> rv.getAdapter().getItemCount() == 20 && text(swipe, R.id.swipe_load_more_footer).isEmpty());
        swipe.setLoadingMore(true);
        // The second page was full, so this pull-up still asks the server. The empty third page
        // then marks everything as loaded, and the footer clears.
        idleUntil("empty third page", () -> text(swipe, R.id.swipe_load_more_footer).isEmpty());
        swipe.setLoadingMore(true);
        // With nothing more to load, this pull-up sets the all-loaded text at once, and the count
        // stays at 20.
        assertEquals("全部加载完毕", text(swipe, R.id.swipe_load_more_footer));
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    /**
     * 20 photos span two pages. The test checks that a photo scrolled into view after manage mode
     * was turned on still shows its delete button.
     */
    @Test
    public void photosBeyondTheScreenCanBeManaged() throws Exception {
        String sid = newAlbum();
        for (int i = 0; i < 20; i++) {
            uploadPhoto(sid);
        }
        AlbumPhotosActivity photos = Robolectric.buildActivity(AlbumPhotosActivity.class, new Intent().putExtra("sid", sid)).setup().get();
        RecyclerView rv = photos.findViewById(R.id.swipe_target);
        // The first page is 10 photos plus the add entry.
        idleUntil("first page", () -> rv.getAdapter().getItemCount() == 11);
        ((SwipeToLoadLayout) photos.findViewById(R.id.album_photos_swipeToLoadLayout)).setLoadingMore(true);
        idleUntil("second page", () -> rv.getAdapter().getItemCount() == 21);
        photos.findViewById(R.id.album_photos_manage).performClick();
        // In manage mode the add entry is gone, so position 19 is the last photo. It is bound only
        // after scrolling, so its delete button proves that newly bound rows follow the mode.
        rv.scrollToPosition(19);
        idleUntil("last photo deletable", () -> rv.findViewHolderForAdapterPosition(19).itemView
                .findViewById(R.id.item_album_photo_pic_del).getVisibility() == View.VISIBLE);
        photos.findViewById(R.id.album_photos_manage).performClick();
        // Leaving manage mode puts the add entry back: 20 photos plus 1 row.
        idleUntil("add entry back", () -> rv.getAdapter().getItemCount() == 21);
    }

    /**
     * The album sid "none" is not held by the server, so the upload is turned down. The failure
     * dialog appears and no photo row is added.
     */
    @Test
    public void refusedPhotoUploadShowsFailure() throws Exception {
        AlbumPhotosActivity photos = Robolectric.buildActivity(AlbumPhotosActivity.class, new Intent().putExtra("sid", "none")).setup().get();
        RecyclerView rv = photos.findViewById(R.id.swipe_target);
        idleUntil("add entry shown", () -> rv.getChildCount() == 1);
        pickCameraPicture(photos, rv.getChildAt(0), R.id.item_album_photo_pic);
        idleUntil("failure shown", () -> "照片上传失败！".equals(dialogText(R.id.dialog_fourth_content)));
        // Only the add entry remains.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /**
     * Grade cannot be chosen without a school, and choosing a different school clears a grade
     * chosen earlier.
     */
    @Test
    public void classNeedsASchoolAndIsClearedByAnotherSchool() throws Exception {
        loginAs("u1", "13800000001");
        MyBabyAddActivity add = Robolectric.buildActivity(MyBabyAddActivity.class).setup().get();
        add.findViewById(R.id.my_baby_add_grade).performClick();
        assertEquals("请先选择学校！", dialogText(R.id.content));
        pick(add, R.id.my_baby_add_school, MyBabySchoolActivity.class, R.id.my_baby_school_recyclerView, "阳光幼儿园", a -> { });
        pick(add, R.id.my_baby_add_grade, MyBabyGradeActivity.class, R.id.my_baby_grade_recyclerview, "中一班", a -> { });
        // A second school pick must empty the grade field, even though the grade field was filled.
        pick(add, R.id.my_baby_add_school, MyBabySchoolActivity.class, R.id.my_baby_school_recyclerView, "实验小学", a -> { });
        assertEquals("", text(add, R.id.my_baby_add_grade));
    }

    /**
     * Checks that a loaded next page is reported to the list as a single insert after the old
     * rows, for the school list and for the grade list.
     */
    @Test
    public void schoolsAndClassesAddedToAListAreAllReportedToIt() throws Exception {
        loginAs("u1", "13800000001");
        List<JsonObject> added = new ArrayList<>();
        // Table changes are made under the StubServer class lock, the same lock taken when
        // removing them.
        synchronized (StubServer.class) {
            for (int k = 1; k <= 20; k++) {
                JsonObject school = new JsonObject();
                school.addProperty("id", "s" + k);
                school.addProperty("name", "加校" + k);
                StubServer.table("schools").add(school);
                added.add(school);
            }
        }
        try {
            MyBabySchoolActivity schools = Robolectric.buildActivity(MyBabySchoolActivity.class).setup().get();
            RecyclerView rv = schools.findViewById(R.id.my_baby_school_recyclerView);
            idleUntil("first page", () -> rv.getAdapter().getItemCount() == 20);
            StringBuilder inserts = insertsOf(rv);
            ((SwipeToLoadLayout) schools.findViewById(R.id.my_baby_school_swipeToLoadLayout)).setLoadingMore(true);
            // 20 rows on the first page and 3 more on the next. The rows are the 20 added schools
            // plus the schools already in the table.
            idleUntil("next page", () -> rv.getAdapter().getItemCount() == 23);
            // "20+3" means one insert starting at the old end, position 20, covering the 3 new
            // rows.
            assertEquals("20+3", inserts.toString());
        } finally {
            synchronized (StubServer.class) {
                for (JsonObject school : added) {
                    StubServer.table("schools").remove(school);
                }
            }
        }
        // School id "1" has two classes, and the added GradeBeans must be reported as 2 rows
        // inserted at position 2.
        MyBabyGradeActivity grades = Robolectric.buildActivity(MyBabyGradeActivity.class, new Intent().putExtra("school_id", "1")).setup().get();
        RecyclerView rv = grades.findViewById(R.id.my_baby_grade_recyclerview);
        idleUntil("classes", () -> rv.getAdapter().getItemCount() == 2);
        StringBuilder inserts = insertsOf(rv);
        ((MyBabyGradeListAdapter) rv.getAdapter()).addGradeList(new ArrayList<>(Arrays.asList(new GradeBean(), new GradeBean())));
        assertEquals("2+2", inserts.toString());
    }

    /**
     * 25 added schools, all named 测试学校, page in twenties. Failed pull-ups keep the page number,
     * and a search starts its own paging from the first page of matches.
     */
    @Test
    public void schoolPagesSurviveAFailedLoadMoreAndASearchPagesItsOwnMatchesFromTheFirst() throws Exception {
        JsonArray added = new JsonArray();
        for (int k = 1; k <= 25; k++) {
            // The ids are "9" followed by k, so k=1 gives "91" and k=25 gives "925". All are
            // distinct, and each school has an empty classes array.
            added.add(new JsonParser().parse("{\"id\":\"9" + k + "\",\"name\":\"测试学校" + k + "\",\"classes\":[]}"));
        }
        synchronized (StubServer.class) {
            StubServer.table("schools").addAll(added);
        }
        try {
            MyBabySchoolActivity pick = Robolectric.buildActivity(MyBabySchoolActivity.class).setup().get();
            RecyclerView rv = pick.findViewById(R.id.my_baby_school_recyclerView);
            SwipeToLoadLayout swipe = pick.findViewById(R.id.my_baby_school_swipeToLoadLayout);
            idleUntil("first page", () -> rv.getAdapter().getItemCount() == 20);
            // For schools, both a refused answer and a failed call show the same 数据加载失败 text.
            for (int status : new int[]{200, 500}) {
                failedLoadMore(swipe, "mSchoolAndClass_getSchools.do", status, "数据加载失败");
            }
            swipe.setLoadingMore(true);
            // 28 is the 25 added schools plus the schools already in the table, loaded over two
            // pages.
            idleUntil("all schools", () -> rv.getAdapter().getItemCount() == 28);
            ((SearchView) pick.findViewById(R.id.my_baby_school_searchview)).setQuery("测试", true);
            // A count of 20 rather than 25 shows the search reset to the first page of matches
            // instead of continuing the previous paging.
            idleUntil("first page of matches", () -> rv.getAdapter().getItemCount() == 20);
            swipe.setLoadingMore(true);
            idleUntil("all matches", () -> rv.getAdapter().getItemCount() == 25 && text(swipe, R.id.swipe_load_more_footer).isEmpty());
            assertEquals(25, rv.getAdapter().getItemCount());
        } finally {
            synchronized (StubServer.class) {
                // The same JsonElement objects that were added are removed, so the other schools
                // in the table are left alone.
                added.forEach(StubServer.table("schools")::remove);
            }
        }
    }

    /**
     * Opens the Me tab on a fresh main screen and taps the item there. It returns the intent that
     * tap starts, with the extras the app puts on it.
     */
    private Intent fromMeTab(int id) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMeTab(main, id);
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** A new server user (a phone login), so the test starts from no albums. */
    private static String newUser() throws Exception {
        // Login type 1 is the phone login. The userId comes from the data object of the reply.
        return server("mLogin_login.do?loginType=1&userPhone=" + (13977000000L + phones++)).getAsJsonObject("data").get("userId").getAsString();
    }

    /** A new user, logged in as a member, with that many albums a1, a2, ... added at the server. */
    private String memberWithAlbums(int count) throws Exception {
        String user = newUser();
        loginAs(user, "");
        // Albums are added in title order a1, a2, …, so a higher number is a newer album.
        for (int i = 1; i <= count; i++) {
            server("mAlbum_add.do?userId=" + user + "&title=a" + i + "&cover=c" + i);
        }
        return user;
    }

    /**
     * Adds one album for a fresh user and returns its sid. Nobody is logged in by this call.
     */
    private static String newAlbum() throws Exception {
        String user = newUser();
        return server("mAlbum_add.do?userId=" + user + "&title=t&cover=c").getAsJsonObject("data").get("sid").getAsString();
    }

    /** Uploads a photo into the album as the app's multipart call does. */
    private static void uploadPhoto(String sid) throws Exception {
        // The upload endpoint lives under /service/ on StubServer's base URL, with the album sid
        // as a query parameter.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + "/service/mUpload_addAlbumDetail.do?albumId=" + sid).openConnection();
        c.setDoOutput(true);
        // Boundary b0 must match the delimiters written below. The body holds one "file" part
        // named p.png with a short text body.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n\r\npng\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the response code sends the request. Anything but 200 fails the calling test.
        assertEquals(200, c.getResponseCode());
    }

    private static JsonObject server(String pathAndQuery) throws Exception {
        // Splits at the first "?" only, so the path and the query are passed to post separately.
        // Every path given here must contain a "?", because otherwise call[1] does not exist.
        String[] call = pathAndQuery.split("\\?", 2);
        return new JsonParser().parse(post(call[0], call[1])).getAsJsonObject();
    }

    /**
     * Joins the five visible fields with single spaces, which gives strings like "朵朵 女 2020-08-15
     * 星星幼儿园 大二班" to compare whole.
     */
    private static String babyRow(View row) {
        return text(row, R.id.my_baby_item_name) + " " + text(row, R.id.my_baby_item_sex) + " " + text(row, R.id.my_baby_item_birthday)
                + " " + text(row, R.id.my_baby_item_school) + " " + text(row, R.id.my_baby_item_grade);
    }

    /** Whether the image view of a baby row shows that drawable. */
    private static boolean shows(View row, int drawable) {
        ImageView head = row.findViewById(R.id.my_baby_item_head_pic);
        // Drawables loaded from the same resource share one ConstantState, so comparing them by
        // identity tells which resource the image shows.
        return head.getDrawable().getConstantState() == head.getContext().getDrawable(drawable).getConstantState();
    }

    /**
     * Returns the first laid-out row that contains the text anywhere in its views. It never
     * returns null: a missing row ends with an AssertionError.
     */
    private static View childWithText(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case. A longer
            // label holding it therefore matches too.
            rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a field that opens a picker screen for result, finds and taps the row, and hands the result back. */
    private static <T extends Activity> void pick(Activity from, int fieldId, Class<T> picker, int listId, String row,
                                                  Consumer<T> before) throws Exception {
        // The field must start its picker with startActivityForResult, or the next line finds no
        // request.
        from.findViewById(fieldId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        T screen = Robolectric.buildActivity(picker, request.intent).setup().get();
        RecyclerView rv = screen.findViewById(listId);
        // before runs only once the list has rows, so a search it submits works on a list that has
        // already loaded.
        idleUntil("picker list", () -> rv.getChildCount() > 0);
        before.accept(screen);
        idleUntil(row + " found", () -> childWithText(rv, row) != null);
        childWithText(rv, row).performClick();
        // The picker's result is passed back by hand, because Robolectric does not pass it between
        // the two built activities.
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The field must then show exactly the picked row's text.
        assertEquals(row, text(from, fieldId));
    }
}
