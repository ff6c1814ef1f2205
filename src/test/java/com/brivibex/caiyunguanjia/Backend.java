package com.brivibex.caiyunguanjia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivibex.caiyunguanjia.activity.LoginActivity;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/**
 * Test helper: one backend stand-in per test JVM on a free loopback port, which Constant's base address is pointed
 * at before Constant is loaded, and the ways a test drives the app against it.
 */
public class Backend {

    public static final String MANAGER = "13800138000";
    public static final String MANAGER_PASSWORD = "Manager123";
    public static final String STAFF = "13900139000";
    public static final String STAFF_PASSWORD = "Staff123";

    private static Server server;

    public static synchronized Server server() {
        if (server == null) {
            try {
                server = Server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("cygj.server", server.baseUrl());
        }
        if (!Constant.BASE_URL.equals(server.baseUrl())) {
            throw new IllegalStateException("Constant was loaded before the backend started");
        }
        return server;
    }

    /** Runs the main looper until the requests on Global.mOkHttpClient have been answered and their replies handled. */
    public static void settle() {
        await(() -> Global.mOkHttpClient.dispatcher().runningCallsCount() == 0);
    }

    /** Runs the main looper until the condition holds (for screens with their own OkHttpClient), at most 10 s. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                ShadowLooper.idleMainLooper();
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /**
     * Backend.await with the fake clock moving on: a pending frame holds back the Handler messages posted after it
     * (its sync barrier) until the clock reaches it, so the replies of a screen that has just shown a dialog or popup
     * are otherwise never handled.
     */
    public static void awaitFrames(BooleanSupplier condition) {
        await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Starts LoginActivity as the launcher does, passes the first-start guide, logs in with a password and returns what it started. */
    public static Intent login(String account, String password) {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        if (login.findViewById(R.id.rl_leading).getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.login_btn_into_app).performClick();
        }
        ((EditText) login.findViewById(R.id.login_et_telephone)).setText(account);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        settle();
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    /**
     * The text of the app's latest toast (MsgToast's own view), or null. MsgToast shows each toast again and again
     * from a timer for a second or more, so the latest is the last one shown for the first time.
     */
    /** Waits for the app's toast to show this text (MsgToast shows each toast again and again from a timer thread). */
    public static void toast(String text) {
        try {
            await(() -> text.equals(lastToast()));
        } catch (AssertionError e) {
            throw new AssertionError("expected toast " + text + " but was " + lastToast());
        }
    }

    /** Pulls a list down (true) or up (false), as the pull-to-refresh view reports a finished pull, and settles. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void pull(PullToRefreshBase<?> view, boolean down) {
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
            if (down) {
                listener.onPullDownToRefresh(view);
            } else {
                listener.onPullUpToRefresh(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** NoDoubleClickListener reads the real clock (app classes are not instrumented): waits out its second before a view's next click. */
    public static void later() {
        try {
            Thread.sleep(NoDoubleClickListener.MIN_CLICK_DELAY_TIME + 100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the screens' 60-second code countdowns (their MyTimerThread, on the real clock) to the end while this test's
     * screens still stand: each interrupt cuts one second short. Left running, they post into later tests, even while
     * Robolectric sets the next one up, and a frame of an old screen then fails that set-up.
     */
    public static void endCountdowns() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("$MyTimerThread")) {
                    while (thread.getKey().isAlive()) {
                        thread.getKey().interrupt();
                        ShadowLooper.idleMainLooper();
                    }
                    break;
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Whether a plain toast with this text was shown; a MsgToast timer may still be adding its toast meanwhile. */
    public static boolean toasted(String text) {
        try {
            return ShadowToast.showedToast(text);
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }

    public static String lastToast() {
        List<Toast> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        Set<Toast> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Toast toast = null;
        for (int i = 0, n = shown.size(); i < n; i++) {
            if (shown.get(i) != null && seen.add(shown.get(i))) {
                toast = shown.get(i);
            }
        }
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv_content)).getText().toString();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
