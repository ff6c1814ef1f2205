package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Steps shared by the tests of the approval tab, charges and expenses. */
final class ApprovalKit {

    private ApprovalKit() {
    }

    /** Logs in, opens MainActivity and its 审批 tab. */
    static MainActivity approveTab(String account, String password) {
        MainActivity main = start(MainActivity.class, Backend.login(account, password));
        tap(main.findViewById(R.id.ll_menu_sp));
        return main;
    }

    private static final Map<View, Long> lastTaps = new WeakHashMap<>();

    /**
     * Clicks past NoDoubleClickListener's one-second guard, then lets the app answer. The guard reads the real
     * System.currentTimeMillis() here, so a view tapped again within a second waits out the rest of it.
     */
    static void tap(View view) {
        Long last = lastTaps.get(view);
        long wait = last == null ? 0 : last + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        lastTaps.put(view, System.currentTimeMillis());
        view.performClick();
        settle();
    }

    /** Like Backend.settle, but moves the fake clock on while waiting (Backend.awaitFrames). */
    static void settle() {
        Backend.awaitFrames(() -> Global.mOkHttpClient.dispatcher().runningCallsCount() == 0);
    }

    /** Builds and sets up a screen and waits until it has shown what the server answered. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Backend.start(type, intent);
        settle();
        return activity;
    }

    /** Waits for the app's toast (MsgToast shows it from a timer thread), then checks its text. */
    static void toast(String expected) {
        try {
            Backend.awaitFrames(() -> expected.equals(Backend.lastToast()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, Backend.lastToast());
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen this one started last, built and set up. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }

    /** Picks a row of the latest CommonPopwindow list. */
    static void pick(int position) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.pop_common_list);
        list.performItemClick(null, position, position);
        settle();
    }

    /** Clicks an item of the latest popup (status filters). */
    static void popupItem(int id) {
        tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The list's own adapter (PullToRefresh wraps it with its header). */
    static Adapter adapter(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static ListView list(PullToRefreshListView view) {
        return view.getRefreshableView();
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> items(ListView list) {
        List<T> items = new ArrayList<>();
        Adapter adapter = adapter(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add((T) adapter.getItem(i));
        }
        return items;
    }

    /** A freshly bound row view of the list's item at this position. */
    static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** The position of the charge line (or contract row) with this id (or htbm). */
    static int indexOf(ListView list, String key) {
        List<ChargeBean> beans = items(list);
        for (int i = 0; i < beans.size(); i++) {
            if (key.equals(beans.get(i).getId()) || key.equals(beans.get(i).getHtbm())) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    static ChargeBean line(ListView list, String id) {
        return ApprovalKit.<ChargeBean>items(list).get(indexOf(list, id));
    }

    /** The server's record of one charge line. */
    static JsonObject charge(String id) {
        return Backend.server().state.find("charges", "id", id);
    }

    /** Opens a client's charge ledger as the client list does, then its first contract. */
    static ChargeSBActivity contractCharges(String khmc) {
        ChargeStandingBookActivity ledger = start(ChargeStandingBookActivity.class,
                new Intent().putExtra("khmc", khmc));
        ListView rows = list((PullToRefreshListView) ledger.findViewById(R.id.charge_sb_lv_contract));
        tap(row(rows, 0).findViewById(R.id.item_csb_rl_details));
        return next(ledger, ChargeSBActivity.class);
    }

    static ListView lines(Activity activity) {
        return activity.findViewById(R.id.charge_listview);
    }

    /** Ticks the check box of a charge line. */
    static void check(ListView list, String id) {
        row(list, indexOf(list, id)).findViewById(R.id.item_asb_img_check).performClick();
    }
}
