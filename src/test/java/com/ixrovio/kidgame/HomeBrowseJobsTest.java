/*
 * Exercises the start screen, home tab, activities tab, category list, search, product page and
 * favourites under Robolectric against StubServer. To get a second page, tests copy product p4
 * into the "products" table with addProducts or add comments to the "comments" table. Each added
 * row is recorded in added, and dropAddedRows removes it after the test under the StubServer class
 * lock. pages and failedPageComesAgain run the same pull-up paging checks on any paged list,
 * chosen by its list and swipe-layout ids. rows and adTitle return -1 or null for a list or row
 * not yet bound, so they can sit inside idleUntil conditions. start also takes the
 * permission-request intent out of the way before the taps under test.
 */
package com.ixrovio.kidgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.activity.CollectListActivity;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.activity.ProductClassifyActivity;
import com.ixrovio.kidgame.activity.ProductOrderActivity;
import com.ixrovio.kidgame.activity.QuickLoginActivity;
import com.ixrovio.kidgame.activity.SearchableActivity;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.fragment.home.HomeFragment;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.stub.StubServer;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.view.HotLabelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue [G]: start, home, activities tab, category list, search, product page, favourites. Member u4 is this
 * class's own; the products and comments a test adds to the stand-in server for a second page go after it.
 */
public class HomeBrowseJobsTest extends JobTestBase {

    /**
     * Holds every row a test added to StubServer. JUnit makes a new instance per test, so the list
     * starts empty each time.
     */
    private final List<JsonObject> added = new ArrayList<>();

    @After
    public void dropAddedRows() {
        synchronized (StubServer.class) {
            for (JsonObject row : added) {
                // Products always carry a "sid" (addProducts sets one), and the added comments
                // never do, so this key decides which table a row is removed from.
                StubServer.table(row.has("sid") ? "products" : "comments").remove(row);
            }
        }
    }

    /** n copies of p4 titled 加场1..n under the tag. */
    private List<String> addProducts(int n, int tag) {
        List<String> sids = new ArrayList<>();
        synchronized (StubServer.class) {
            JsonObject p4 = null;
            // Scans the whole table, and the last row with sid "p4" wins. If there is none, p4
            // stays null and deepCopy below throws.
            for (JsonElement p : StubServer.table("products")) {
                p4 = p.getAsJsonObject().get("sid").getAsString().equals("p4") ? p.getAsJsonObject() : p4;
            }
            for (int k = 1; k <= n; k++) {
                // A deep copy, so changing the copy's sid, title and tags leaves the original p4
                // as it was.
                JsonObject p = p4.deepCopy();
                // The sid is built from tag and count, for example tag 2 and k 3 give "px2-3", so
                // copies for different tags never share a sid.
                p.addProperty("sid", "px" + tag + "-" + k);
                p.addProperty("adTitle", "加场" + k);
                // A new array replaces p4's tags, so each copy is listed under exactly the one tag
                // asked for.
                p.add("tagIds", new JsonArray());
                p.getAsJsonArray("tagIds").add(tag);
                StubServer.table("products").add(p);
                added.add(p);
                sids.add("px" + tag + "-" + k);
            }
        }
        return sids;
    }

    private static int rows(Activity a, int list) {
        RecyclerView view = a.findViewById(list);
        // -1 means no list or no adapter yet. An idleUntil condition comparing it with a count
        // then stays false instead of throwing.
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    private static String adTitle(Activity a, int list, int position) {
        View row = row(a, list, position);
        return row == null ? null : text(row, R.id.home_product_adTitle);
    }

    /**
     * Waits for the first page, pulls up for the next one (its last row titled last, all its rows reported to the
     * list as inserted), then once more: all loaded.
     */
    private static SwipeToLoadLayout pages(final Activity a, int swipeId, final int list, final int first,
                                           final int all, final String last) throws Exception {
        // The last row of the first page must also be laid out, not just counted, so the next
        // steps work on a drawn list.
        idleUntil("first page", () -> rows(a, list) == first && row(a, list, first - 1) != null);
        // Recording starts after the first page, so only the inserts made by the next page are
        // counted.
        StringBuilder inserts = insertsOf(a.findViewById(list));
        SwipeToLoadLayout swipe = a.findViewById(swipeId);
        swipe.setLoadingMore(true);
        idleUntil("next page", () -> rows(a, list) == all && last.equals(adTitle(a, list, all - 1)));
        // For the home list, 14 rows growing to 17 must be reported as "14+3": one insert at the
        // old end covering the 3 new rows.
        assertEquals(first + "+" + (all - first), inserts.toString());
        swipe.setLoadingMore(true);
        // This is checked with no wait: once everything is loaded, a further pull-up must set the
        // footer without a server call.
        assertEquals("全部加载完毕", text(swipe, R.id.swipe_load_more_footer));
        return swipe;
    }

    /** Waits for the first page; the first pull-up fails at the server, the next one brings the next page (its last row titled last). */
    private static void failedPageComesAgain(final Activity a, int swipeId, final int list, final int first,
                                             final int all, final String last) throws Exception {
        idleUntil("first page", () -> rows(a, list) == first && row(a, list, first - 1) != null);
        final SwipeToLoadLayout swipe = a.findViewById(swipeId);
        // The server fails this pull-up with status 500. The next pull-up must then bring the same
        // page that failed, ending with the row titled last.
        failedLoadMore(swipe, "mProduct_getProductsForTag.do", 500, "数据加载失败");
        swipe.setLoadingMore(true);
        idleUntil("next page", () -> rows(a, list) == all && last.equals(adTitle(a, list, all - 1)));
    }

    private static String describe(Intent intent) {
        // The regex keeps only the class name after the last dot. The rest depends on the extras:
        // a product's sid, a page's uri and title, or a category's code and text, such as
        // "ProductClassifyActivity 7 微度假".
        String screen = intent.getComponent().getClassName().replaceAll(".*\\.", "") + " ";
        return intent.hasExtra("productsBean") ? screen + ((ProductBean) intent.getParcelableExtra("productsBean")).getSid()
                : intent.hasExtra("uri") ? screen + intent.getStringExtra("uri") + " " + intent.getStringExtra("title")
                : screen + intent.getIntExtra("classify_code", -1) + " " + intent.getStringExtra("classify_text");
    }

    /**
     * Builds the main screen and waits for the first home row. The intent taken afterwards is the
     * start-up permission request, so the next intent read is one a tap started.
     */
    private MainActivity start() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("home rows", () -> row(main, R.id.home_category_recycle, 0) != null);
        shadowOf(main).getNextStartedActivity(); // the permission request
        return main;
    }

    private ProductActivity productPage(Intent intent) throws Exception {
        final ProductActivity page = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // A click listener on the favourite heart is set once the favourite check has answered, so
        // tapping it before then would do nothing.
        idleUntil("product page", () -> row(page, R.id.product_tickets_rv, 0) != null
                && row(page, R.id.product_comment_list_recyclerview, 0) != null
                && page.findViewById(R.id.product_detail_collect).hasOnClickListeners());
        return page;
    }

    private Intent productIntent(String sid) {
        // Fetches p1 or another product as user u4 through the app's own ProductService, and
        // blocks until it arrives. The extra then holds exactly what the server returns.
        ProductBean bean = ServiceFactory.createServiceFrom(ProductService.class).getProduct("u4", sid).blockingFirst().getData();
        return new Intent(context, ProductActivity.class).putExtra("productsBean", bean);
    }

    /**
     * On a first start there are four tagged tabs with home selected, a guest user id is stored in
     * "userInfo", and five permissions are asked for. A second start asks for none and keeps the
     * same guest id.
     */
    @Test
    public void startShowsFourTabsOnHomeMakesAGuestAndAsksPermissionsOnlyOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String tab : new String[]{"首页", "活动", "订单", "我"}) {
            assertTrue(tab, main.findViewById(R.id.bottom_bar).findViewWithTag(tab) != null);
        }
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("首页") instanceof HomeFragment);
        String guest = context.getSharedPreferences("userInfo", 0).getString("userId", "");
        // The guest id stored on first start is 32 characters long, and the user is not a member.
        assertEquals(32, guest.length());
        assertTrue(!UserUtil.getInstance(context).isMember());
        assertEquals(5, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second main screen makes no permission request at all.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(guest, UserUtil.getInstance(context).getUserId());
    }

    /**
     * A single back press only shows the hint. A press after the two-second window counts as a
     * first press again, and two presses within the window finish the screen and call System.exit.
     */
    @Test
    public void oneBackPressShowsTheHintAndTwoWithinTwoSecondsEndTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and shows the toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", lastToast());
        Thread.sleep(2100); // the app reads the wall clock
        // This press comes 2.1 s after the first, outside the two-second window, so it only shows
        // a second toast and the screen keeps running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(!main.isFinishing());

        // The current security manager is saved so the finally block can put it back for the tests
        // that follow.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // stops System.exit, which would end the test JVM
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            // This press comes right after the second, inside the window. The exit shows up as the
            // SecurityException thrown by checkExit.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app did not exit");
        } catch (SecurityException exit) {
            // The screen is already finishing when exit is called, so finish runs before
            // System.exit.
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * With 10 copies of p4 under tag 2, the home list shows two groups and pages the last group's
     * tag. A refresh goes back to the first page.
     */
    @Test
    public void homeShowsBannersAndGroupsLoadsMoreOfTheLastGroupsTagAndRefreshes() throws Exception {
        addProducts(10, 2);
        final MainActivity main = start();
        final int home = R.id.home_category_recycle;
        // The pager holds 3 banners plus 2 more items, 5 in all. The banners are at items 1 to 3,
        // as the loop in the next test uses.
        assertEquals(3 + 2, ((ViewPager) main.findViewById(R.id.home_banner)).getAdapter().getCount());
        // Row 0 is a group heading, row 1 a product and row 3 the next heading. The first page is
        // two headings, two products and the 10 added rows: 2+2+10 = 14.
        assertEquals("热门推荐", text(row(main, home, 0), R.id.home_product_type_name));
        assertEquals("周末特惠", adTitle(main, home, 1));
        assertEquals("周末好去处", text(row(main, home, 3), R.id.home_product_type_name));
        // The next page brings 3 more rows, 17 in all, and the last row is the tenth copy.
        SwipeToLoadLayout swipe = pages(main, R.id.swipeToLoadLayout, home, 2 + 2 + 10, 17, "加场10");
        swipe.setRefreshing(true);
        // 14 again means the refresh dropped the second page instead of keeping it.
        idleUntil("first page again", () -> rows(main, home) == 14);
    }

    @Test
    public void homeLoadMoreAsksForAFailedPageAgainAndTheBannerReusesItsPages() throws Exception {
        addProducts(10, 2);
        MainActivity main = start();
        // The same home paging as above, except that the first pull-up fails and must be asked for
        // again.
        failedPageComesAgain(main, R.id.swipeToLoadLayout, R.id.home_category_recycle, 2 + 2 + 10, 17, "加场10");

        ViewPager banner = main.findViewById(R.id.home_banner);
        // Pages are collected by identity, so a page is counted once however often it comes back,
        // and each new view object adds one.
        Set<View> pages = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < 15; i++) {
            banner.setCurrentItem(1 + i % 3, false); // the three banners over and over, as auto-play turns them
            for (int k = 0; k < banner.getChildCount(); k++) {
                pages.add(banner.getChildAt(k));
            }
        }
        // Fifteen turns over three banners may make at most 5 page views in all, so the adapter
        // reuses its pages instead of making new ones on each turn.
        assertTrue("page views made: " + pages.size(), pages.size() <= 5);
    }

    @Test
    public void homeBannersShortcutsSearchBoxAndRowsOpenTheirScreens() throws Exception {
        MainActivity main = start();
        ViewGroup banner = main.findViewById(R.id.home_banner);
        List<String> opened = new ArrayList<>();
        // Only the banner's current children are tapped. Their order may differ from the banners'
        // order, hence the sort below.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).findViewById(R.id.item_banner_image).performClick();
            opened.add(describe(nextStarted(main, null)));
        }
        Collections.sort(opened);
        assertEquals(Arrays.asList("ProductActivity p3", "ProductClassifyActivity 7 微度假",
                "WebActivity " + StubServer.start() + "/files/notice.html 平台公告"), opened);

        // The four shortcuts must open categories 5, 7, 8 and 9 with these titles, in the same
        // order.
        int[] shortcuts = {R.id.fragment_home_classify_czty, R.id.fragment_home_classify_wdj,
                R.id.fragment_home_classify_fwing, R.id.fragment_home_classify_yishu};
        String[] categories = {"5 超值体验", "7 微度假", "8 疯玩ing", "9 艺术培训"};
        for (int k = 0; k < 4; k++) {
            main.findViewById(shortcuts[k]).performClick();
            assertEquals("ProductClassifyActivity " + categories[k], describe(nextStarted(main, null)));
        }
        // Focusing the search box opens the search screen instead of typing on the home screen.
        main.findViewById(R.id.search_src_text).requestFocus();
        nextStarted(main, SearchableActivity.class);
        // Row 2 is the second product on the home list, and it opens p2.
        row(main, R.id.home_category_recycle, 2).performClick();
        assertEquals("ProductActivity p2", describe(nextStarted(main, null)));
    }

    /**
     * Tag 4 has 2 products of its own plus the 10 copies, 12 in all. The first page shows 10, and
     * the all-loaded line shows after the second page and hides again after a refresh.
     */
    @Test
    public void activitiesTabPagesTagFourWithRefreshLoadMoreAndTheAllLoadedLine() throws Exception {
        addProducts(10, 4);
        final MainActivity main = start();
        main.findViewById(R.id.bottom_bar).findViewWithTag("活动").performClick();
        final int list = R.id.huodong_list_recycler_view;
        SwipeToLoadLayout swipe = pages(main, R.id.huodong_list_swipeToLoadLayout, list, 10, 12, "加场10");
        assertEquals("周末特惠", adTitle(main, list, 0));
        assertEquals("限量名额", adTitle(main, list, 1));
        final View allLoaded = main.findViewById(R.id.huodong_list_all_load_done);
        assertEquals(View.VISIBLE, allLoaded.getVisibility());
        swipe.setRefreshing(true);
        // The refresh must both go back to 10 rows and hide the all-loaded line.
        idleUntil("first page again", () -> rows(main, list) == 10 && allLoaded.getVisibility() == View.GONE);
    }

    @Test
    public void activitiesTabAsksForAFailedPageAgain() throws Exception {
        addProducts(10, 4);
        MainActivity main = start();
        main.findViewById(R.id.bottom_bar).findViewWithTag("活动").performClick();
        failedPageComesAgain(main, R.id.huodong_list_swipeToLoadLayout, R.id.huodong_list_recycler_view, 10, 12, "加场10");
    }

    /**
     * The 超值体验 shortcut opens category code 5, which pages its 2 products plus the 10 copies, 12
     * in all.
     */
    @Test
    public void categoryShortcutListsItsCodesProductsPagedUnderItsTitle() throws Exception {
        addProducts(10, 5);
        MainActivity main = start();
        main.findViewById(R.id.fragment_home_classify_czty).performClick();
        final ProductClassifyActivity category = Robolectric.buildActivity(ProductClassifyActivity.class,
                nextStarted(main, ProductClassifyActivity.class)).setup().get();
        assertEquals("超值体验", text(category, R.id.simple_toolbar_title));
        final int list = R.id.product_classify_recycler_view;
        SwipeToLoadLayout swipe = pages(category, R.id.product_classify_swipeToLoadLayout, list, 10, 12, "加场10");
        assertEquals("周末特惠", adTitle(category, list, 0));
        assertEquals("校园专享", adTitle(category, list, 1));
        swipe.setRefreshing(true);
        idleUntil("first page again", () -> rows(category, list) == 10);
    }

    @Test
    public void categoryLoadMoreThatFailsAsksForTheSamePageAgain() throws Exception {
        addProducts(10, 5);
        // The screen gets only classify_code 5 and no title, which is enough to list and page the
        // category.
        final ProductClassifyActivity category = Robolectric.buildActivity(ProductClassifyActivity.class,
                new Intent(context, ProductClassifyActivity.class).putExtra("classify_code", 5)).setup().get();
        final int list = R.id.product_classify_recycler_view;
        idleUntil("first page", () -> rows(category, list) == 10);
        SwipeToLoadLayout swipe = category.findViewById(R.id.product_classify_swipeToLoadLayout);
        // For products, a refused answer (200) and a failed call (500) both show 数据加载失败, and
        // neither moves the page on. pages must then still see the next page.
        for (int status : new int[]{200, 500}) {
            failedLoadMore(swipe, "mProduct_getProductsForTag.do", status, "数据加载失败");
        }
        pages(category, R.id.product_classify_swipeToLoadLayout, list, 10, 12, "加场10");
    }

    /**
     * Searches by typing, by tapping a hot word and by tapping a history row. A new search screen
     * must list the three words used, newest first.
     */
    @Test
    public void searchListsMatchesOfATypedWordAHotWordAndAHistoryRowAndKeepsTheWords() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.search_src_text).requestFocus();
        final SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
                nextStarted(main, SearchableActivity.class)).setup().get();
        final ViewGroup hot = search.findViewById(R.id.searchable_hot_hlv);
        // History is empty at this point: nothing has been searched yet in this test.
        idleUntil("hot words, no history yet", () -> hot.getChildCount() >= 5 && rows(search, R.id.searchable_history_rv) == 0);
        View seaWorld = null;
        for (int i = 0; i < hot.getChildCount(); i++) {
            // The last hot word whose text is 海洋馆 is kept. If no hot word has that text, seaWorld
            // stays null and the tap below throws.
            seaWorld = ((TextView) hot.getChildAt(i)).getText().toString().equals("海洋馆") ? hot.getChildAt(i) : seaWorld;
        }

        final int found = R.id.searchable_product_rv;
        ((SearchView) search.findViewById(R.id.searchable_search_sv)).setQuery("动物", true);
        idleUntil("matches of 动物", () -> rows(search, found) == 1 && "周末特惠".equals(adTitle(search, found, 0)));
        // Once results are shown, the default page with the hot words is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.searchable_defualt_page).getVisibility());
        seaWorld.performClick();
        idleUntil("matches of 海洋馆", () -> rows(search, found) == 1 && "限量名额".equals(adTitle(search, found, 0)));
        ((SearchView) search.findViewById(R.id.searchable_search_sv)).setQuery("恐龙", true);
        // A search with no matches empties the result list.
        idleUntil("no match of 恐龙", () -> rows(search, found) == 0);

        final SearchableActivity again = Robolectric.buildActivity(SearchableActivity.class).setup().get();
        final int history = R.id.searchable_history_rv;
        // The history holds all three words, including the hot word that was tapped: 恐龙 first, 海洋馆
        // in the middle, 动物 last.
        idleUntil("the user's words, newest first", () -> rows(again, history) == 3 && row(again, history, 2) != null);
        assertEquals("恐龙", text(row(again, history, 0), R.id.item_history_content));
        assertEquals("动物", text(row(again, history, 2), R.id.item_history_content));
        row(again, history, 2).performClick();
        idleUntil("matches of 动物 again", () -> rows(again, found) == 1 && "周末特惠".equals(adTitle(again, found, 0)));
    }

    /**
     * Two 50-px-wide words would fit a 100-px row without the 10-px word margin but not with it.
     * The second must wrap, and the view must be measured tall enough for the wrapped row.
     */
    @Test
    public void hotWordsThatFitARowOnlyWithoutTheirMarginTakeTheHeightOfTheRowsTheyWrapTo() throws Exception {
        HotLabelView hot = new HotLabelView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wordMargin, "10px").addAttribute(R.attr.lineMargin, "10px").build());
        for (int k = 0; k < 2; k++) {
            hot.addView(new View(context), new ViewGroup.LayoutParams(50, 20)); // 50 + 10 + 50 is wider than 100
        }
        hot.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        hot.layout(0, 0, 100, hot.getMeasuredHeight());
        // The second row must start one word height (20) plus the 10-px line margin below the
        // first. With the first at top 0, that puts it at 30.
        assertEquals(20, hot.getChildAt(1).getTop() - hot.getChildAt(0).getTop() - 10);
        // The measured height ends exactly at the second row's bottom, 50 in that case, with no
        // extra line margin below it.
        assertEquals(hot.getChildAt(1).getBottom(), hot.getMeasuredHeight());
    }

    /**
     * Product p1 gets 10 added comments, and only the first is by "nobody". Newest first, the page
     * shows 10 of them, and older comments come after one failed pull-up.
     */
    @Test
    public void productPageShowsInfoTicketsLocationsTheDetailPageAndPagedComments() throws Exception {
        synchronized (StubServer.class) {
            for (int k = 1; k <= 10; k++) {
                JsonObject comment = new JsonObject();
                comment.addProperty("productId", "p1");
                // Comment 1's author "nobody" has no head image, and comments 2 to 10 are by u2.
                comment.addProperty("userId", k == 1 ? "nobody" : "u2");
                comment.addProperty("commentContent", "加评" + k);
                StubServer.table("comments").add(comment);
                added.add(comment);
            }
        }
        MainActivity main = start();
        row(main, R.id.home_category_recycle, 1).performClick();
        final ProductActivity page = productPage(nextStarted(main, ProductActivity.class));
        assertEquals("城市动物园一日游", text(page, R.id.product_info_productTitle));
        // The date range, ticket count, second ticket's price, first location and detail page must
        // all be taken from p1.
        assertEquals("2024-03-01至2030-12-31", text(page, R.id.product_info_date));
        assertEquals(2, rows(page, R.id.product_tickets_rv));
        assertEquals("￥40.00", text(row(page, R.id.product_tickets_rv, 1), R.id.product_ticket_ticketPrice));
        assertEquals("城市动物园", text(row(page, R.id.product_location_rv, 0), R.id.product_location_locationName));
        assertEquals(StubServer.start() + "/files/p1.html",
                shadowOf((WebView) page.findViewById(R.id.good_detail_webview)).getLastLoadedUrl());

        final int comments = R.id.product_comment_list_recyclerview;
        assertEquals(10, rows(page, comments));
        // Comments are newest first, so position 0 holds the last one added, 加评10.
        assertEquals("加评10", text(row(page, comments, 0), R.id.product_comment_List_item_content));
        final SwipeToLoadLayout swipe = page.findViewById(R.id.comment_list_swipeToLoadLayout);
        // A failed comment page shows 评论加载失败 in the footer, and the next pull-up must still bring
        // the older comments.
        failedLoadMore(swipe, "mComment_getComments.do", 500, "评论加载失败");
        swipe.setLoadingMore(true);
        idleUntil("older comments", () -> rows(page, comments) > 10 && row(page, comments, rows(page, comments) - 1) != null);
        // The oldest comment, at the end of the list, is 孩子玩得很开心.
        assertEquals("孩子玩得很开心", text(row(page, comments, rows(page, comments) - 1), R.id.product_comment_List_item_content));
        swipe.setLoadingMore(true);
        assertEquals("全部加载完毕", text(swipe, R.id.swipe_load_more_footer));

        // A row reused for a five-star comment shows all stars, and one reused for a user without a head no earlier head.
        final ImageView head = row(page, comments, 0).findViewById(R.id.product_comment_List_item_headicon);
        idleUntil("head of u2", () -> resourceOf(head) != R.drawable.head_default);
        RecyclerView list = page.findViewById(comments);
        // Rebinding row 0's view to the last comment must show all five stars, even though that
        // view first showed a different comment.
        assertEquals(View.VISIBLE, rebound(list, 0, rows(page, comments) - 1).findViewById(R.id.product_comment_List_item_star5).getVisibility());
        // Positions 0 to 9 hold 加评10 down to 加评1, so position 9 is 加评1 by "nobody". Its view,
        // reused from u2's row with a loaded head, must fall back to head_default.
        assertEquals(R.drawable.head_default, resourceOf(rebound(list, 0, 9).findViewById(R.id.product_comment_List_item_headicon)));
    }

    /** The drawable resource an image view shows, or 0 for a loaded picture. */
    private static int resourceOf(View image) {
        // The cast expects a BitmapDrawable, and any other drawable throws here.
        return shadowOf(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /**
     * Nobody is logged in, so favouriting, sharing, ordering and buying a ticket each start the
     * quick-login screen, and so does the Me tab's favourites tile.
     */
    @Test
    public void aGuestIsSentToLoginToFavouriteShareOrBuyAndFromTheFavouritesTile() throws Exception {
        ProductActivity page = productPage(productIntent("p1"));
        View[] taps = {page.findViewById(R.id.product_detail_collect), page.findViewById(R.id.product_detail_share),
                page.findViewById(R.id.product_detail_order), row(page, R.id.product_tickets_rv, 0).findViewById(R.id.product_tickets_buy)};
        for (View tap : taps) {
            tap.performClick();
            nextStarted(page, QuickLoginActivity.class);
        }
        final MainActivity main = start();
        openMeTab(main, R.id.mine_collect);
        main.findViewById(R.id.mine_collect).performClick();
        nextStarted(main, QuickLoginActivity.class);
    }

    /**
     * Without a productsBean extra the page has no product. Favouriting fails at the server, and
     * ordering is refused at once without a call.
     */
    @Test
    public void aProductPageOpenedWithoutAProductRefusesFavouriteAndOrder() throws Exception {
        loginAs("u4", "13800000004");
        ProductActivity page = Robolectric.buildActivity(ProductActivity.class).setup().get();
        idleUntil("favourite check answered", () -> page.findViewById(R.id.product_detail_collect).hasOnClickListeners());
        page.findViewById(R.id.product_detail_collect).performClick();
        idleUntil("favourite refused", () -> "商品收藏失败".equals(dialogText(R.id.content)));
        page.findViewById(R.id.product_detail_order).performClick();
        // This is checked with no wait, so the order refusal happens in the click itself.
        assertEquals("商品数据异常，无法下单", dialogText(R.id.content));
    }

    /**
     * For member u4, sharing adds 10 points at the server. A location offers only the map apps
     * installed, and buying a ticket marks only that ticket as selected in the order.
     */
    @Test
    public void aMembersShareEarnsTenPointsALocationOffersTheMapAppsAndABuyOrdersThatTicket() throws Exception {
        loginAs("u4", "13800000004");
        int points = StubServer.points("u4");
        ProductActivity page = productPage(productIntent("p1"));
        page.findViewById(R.id.product_detail_share).performClick();
        idleUntil("points dialog", () -> ShadowDialog.getLatestDialog() != null && "获得10个乐豆!".equals(
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_fourth_content)));
        assertEquals(points + 10, StubServer.points("u4"));

        Dialog shown = ShadowDialog.getLatestDialog();
        View location = row(page, R.id.product_location_rv, 0);
        location.performClick();
        // With no map app installed, the tap opens no dialog, so the points dialog is still the
        // latest one.
        assertSame("no map app, no choice", shown, ShadowDialog.getLatestDialog());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Installing this package in Robolectric's package manager is what makes the app offer the
        // matching map entry and hide the other one.
        shadowOf(context.getPackageManager()).installPackage(amap);
        location.performClick();
        Dialog maps = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, maps.findViewById(R.id.select_autonavi_map).getVisibility());
        assertEquals(View.GONE, maps.findViewById(R.id.select_baidu_map).getVisibility());

        row(page, R.id.product_tickets_rv, 1).findViewById(R.id.product_tickets_buy).performClick();
        ProductBean ordered = nextStarted(page, ProductOrderActivity.class).getParcelableExtra("productsBean");
        // Buying on row 1 selects ticket 1 only, and ticket 0 stays unselected.
        assertTrue(!ordered.getTickets().get(0).isSeclected() && ordered.getTickets().get(1).isSeclected());
    }

    private static boolean heartIs(ImageView heart, int drawable) {
        // The listener check makes sure the favourite check has answered, so the heart's picture
        // is the final one and not the first picture shown.
        return heart.hasOnClickListeners()
                && shadowOf(((BitmapDrawable) heart.getDrawable()).getBitmap()).getCreatedFromResId() == drawable;
    }

    /**
     * u4 favourites the 10 tag-6 copies through the service and then p1 on its page, 11 favourites
     * in all. They page as 10 plus 1, and removing p1 on its page drops it after a refresh.
     */
    @Test
    public void favouritesFromTheMeTabArePagedAndOneRemovedOnTheProductPageIsGoneOnReload() throws Exception {
        loginAs("u4", "13800000004");
        ProductService service = ServiceFactory.createServiceFrom(ProductService.class);
        List<String> earlier = addProducts(10, 6);
        for (String sid : earlier) {
            service.addCollect("u4", sid).blockingFirst();
        }
        try {
            ProductActivity page = productPage(productIntent("p1"));
            final ImageView heart = page.findViewById(R.id.product_detail_collect);
            assertTrue(heartIs(heart, R.drawable.heart_empty));
            heart.performClick();
            // heart_empty means not a favourite and heart_blank means a favourite.
            idleUntil("a favourite", () -> heartIs(heart, R.drawable.heart_blank));

            final MainActivity main = start();
            openMeTab(main, R.id.mine_collect);
            main.findViewById(R.id.mine_collect).performClick();
            final CollectListActivity favourites = Robolectric.buildActivity(CollectListActivity.class,
                    nextStarted(main, CollectListActivity.class)).setup().get();
            final int list = R.id.collect_list_recycler_view;
            // Newest first: p1 heads the list, then 加场10 down to 加场1, which is the last of 11
            // rows.
            SwipeToLoadLayout swipe = pages(favourites, R.id.collect_list_swipeToLoadLayout, list, 10, 11, "加场1");
            assertEquals("周末特惠", adTitle(favourites, list, 0));

            heart.performClick();
            idleUntil("no favourite", () -> heartIs(heart, R.drawable.heart_empty));
            swipe.setRefreshing(true);
            // After the refresh p1 is gone, so 加场10 moves to the top and 10 rows remain.
            idleUntil("reloaded without it", () -> rows(favourites, list) == 10 && "加场10".equals(adTitle(favourites, list, 0)));
        } finally {
            // The favourites made here are removed in finally, before dropAddedRows deletes the
            // products themselves.
            for (String sid : earlier) {
                service.cancleCollect("u4", sid).blockingFirst();
            }
        }
    }
}
