// Stand-in for the MobTech SMSSDK verification-code SDK, which no registry serves. No SMS is
// sent: getVerificationCode makes a random 4-digit code and writes it to the log (tag "SMSSDK").
// Results reach the registered EventHandlers on the main thread.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** Registering a handler again does not make it get each result twice. */
    public static synchronized void registerEventHandler(EventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone, String tempCode,
                                           OnSendMessageHandler listener) {
        if (listener != null && listener.onSendMessage(country, phone)) {
            return;
        }
        // tempCode is ignored and no text message is sent, unlike SMSSDK, which texts the code to
        // the phone.
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (SMSSDK.class) {
            // Codes are keyed by phone alone, so the country is never checked, and a new request
            // replaces the earlier code.
            codes.put(phone, code);
        }
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    /** Reports the phone as a HashMap {"country", "phone"}, or a Throwable for a wrong code. */
    public static void submitVerificationCode(String country, String phone, String code) {
        boolean right;
        synchronized (SMSSDK.class) {
            right = code != null && code.equals(codes.get(phone));
            if (right) {
                codes.remove(phone);
            }
        }
        if (right) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"detail\":\"验证码错误\"}"));
        }
    }

    /** For tests: the code last sent to phone and not yet used, or null. */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private static void report(final int event, final int result, final Object data) {
        final List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<>(handlers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : targets) {
                    h.afterEvent(event, result, data);
                }
            }
        });
    }
}
