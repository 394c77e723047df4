package com.ixrovio.kidgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrovio.kidgame.model.swipetoloadlayout.SwipeToLoadLayout;
import com.ixrovio.kidgame.stub.StubServer;
import com.ixrovio.kidgame.util.UserUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the job tests: the stand-in server, a fresh guest user and Glide, and looper idling. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected Context context;

    @Before
    public void startServerAndResetUser() throws Exception {
        StubServer.start();
        // Glide keeps a process-wide singleton, while each Robolectric test gets a new
        // application, so it is torn down before the test uses it.
        Glide.tearDown();
        context = RuntimeEnvironment.getApplication();
        // Nulls the static instance held in "userUtil", so no login from an earlier test carries
        // over and each test starts as a guest.
        Field field = UserUtil.class.getDeclaredField("userUtil");
        field.setAccessible(true);
        field.set(null, null);
        // FileProvider caches its roots statically; each Robolectric test has another files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static; clearing it stops a root under the previous test's files
        // dir from being reused.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Idles the main looper until the condition holds (at most about 20 s) and asserts it. */
    protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // 400 rounds with a 50 ms sleep each give about 20 s, plus the time spent idling.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean done;
            try {
                done = condition.call();
            } catch (RuntimeException e) {
                done = false;
            }
            if (Boolean.TRUE.equals(done)) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for: " + what, false);
    }

    /** Makes this install a member with the given server user, as a login does. */
    protected void loginAs(String userId, String phone) throws Exception {
        JSONObject user = new JSONObject();
        user.put("userId", userId);
        user.put("userPhone", phone);
        UserUtil.getInstance(context).loadLoginUserDate(user);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        return toast == null ? null : toast.toString();
    }

    /** The row at the position of a list, or null while the list or the row isn't there. */
    protected static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A new row of the list's adapter bound to one position and then again to another, as a reused row is. */
    @SuppressWarnings("unchecked")
    protected static View rebound(RecyclerView list, int first, int then) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder takes the view type of the first position; a second position of another type
        // is bound into that same holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    /** Makes the next call of the service path fail with the status, pulls up for more and waits for the footer's text. */
    protected static void failedLoadMore(final SwipeToLoadLayout swipe, String path, int status, final String footer) throws Exception {
        StubServer.refuseNext(path, status);
        swipe.setLoadingMore(true);
        idleUntil("load-more failed", () -> footer.equals(text(swipe, R.id.swipe_load_more_footer)));
    }

    /** The inserts the list's adapter reports to the list from now on, each as "start+count". */
    protected static StringBuilder insertsOf(RecyclerView list) {
        final StringBuilder inserts = new StringBuilder();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Two inserts, of 10 rows at 0 and then 5 at 10, give "0+10 10+5".
                inserts.append(inserts.length() == 0 ? "" : " ").append(positionStart).append('+').append(itemCount);
            }
        });
        return inserts;
    }

    /** The text of a view in the latest dialog, or null. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The last screen started from the activity (waiting for one), checked to be of that class unless null. */
    protected static Intent nextStarted(final Activity from, Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so a started screen can
        // be taken only once.
        idleUntil("a screen started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (screen != null) {
            assertEquals(screen.getName(), started[0].getComponent().getClassName());
        }
        return started[0];
    }

    /** Waits for the app to start the expected screen, skipping other started intents (the permission request). */
    protected static Intent awaitStarted(final Activity from, final Class<?> expected) throws Exception {
        final Intent[] found = new Intent[1];
        idleUntil(expected.getSimpleName() + " started", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Intents for other classes, or with no component, are dropped and polling continues.
            found[0] = i != null && i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName()) ? i : null;
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the Me tab and waits until the view with that id is there. */
    protected static void openMeTab(final MainActivity main, final int readyId) throws Exception {
        // The tag must match the one set on the bottom bar's item.
        main.findViewById(R.id.bottom_bar).findViewWithTag("我").performClick();
        idleUntil("Me tab", () -> main.findViewById(readyId) != null);
    }

    /** Taps the view that opens the picture dialog, picks the camera and answers it with a real picture. */
    protected static void pickCameraPicture(Activity activity, View root, int viewId) throws Exception {
        root.findViewById(viewId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_picture_camera).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The picture is written before the result is delivered, so the file already exists when
        // the result is handled.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), "output_image.jpg"))) {
            // These are PNG bytes under a .jpg name; the quality argument has no effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
    }

    /** A form POST to the stand-in server; the reply's text. */
    protected static String post(String path, String form) throws Exception {
        // The return value of start() serves as the base URL, so calling it again must be
        // harmless.
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.start() + "/service/" + path).openConnection();
        // Output enabled makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // getInputStream throws for an error status, so a refused call fails the test here.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\A" delimiter reads the whole body as one token; an empty body makes next()
            // throw.
            return in.useDelimiter("\\A").next();
        }
    }
}
