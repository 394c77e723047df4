package com.ixrovio.kidgame;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrovio.kidgame.stub.StubServer;
import com.ixrovio.kidgame.util.UserUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the job tests: the stand-in server, a fresh guest user and Glide, and looper idling. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected Context context;

    @Before
    public void startServerAndResetUser() throws Exception {
        StubServer.start();
        Glide.tearDown();
        context = RuntimeEnvironment.getApplication();
        Field field = UserUtil.class.getDeclaredField("userUtil");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until the condition holds (at most about 20 s) and asserts it. */
    protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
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

    /** A form POST to the stand-in server; the reply's text. */
    protected static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.start() + "/service/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
