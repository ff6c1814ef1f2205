package com.brivibex.caiyunguanjia.fragment;

import static com.brivibex.caiyunguanjia.Backend.later;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.MainActivity;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.State;

/** Test helpers of the clients area: the client tab, its rows and swipe menus, and back-office client rows. */
public class ClientKit {

    /** Logs in, opens the 客户 tab and returns its fragment. */
    public static FragmentClient openTab(String account, String password) {
        MainActivity main = Backend.start(MainActivity.class, Backend.login(account, password));
        main.findViewById(R.id.ll_menu_kh).performClick();
        Backend.settle();
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof FragmentClient) {
                return (FragmentClient) fragment;
            }
        }
        throw new AssertionError("no client tab");
    }

    /** Clients of the agency that the back office already has: count rows named prefix + 1..count, in service. */
    public static List<JsonObject> backOffice(String prefix, int count, String servedBy) {
        State state = Backend.server().state;
        List<JsonObject> rows = new ArrayList<>();
        synchronized (state) {
            for (int i = 1; i <= count; i++) {
                long id = Long.parseLong(state.newId());
                JsonObject row = new JsonObject();
                row.addProperty("id", id);
                row.addProperty("khbm", "KH" + id);
                row.addProperty("uuid", "uuid" + id);
                row.addProperty("gsmc", prefix + i);
                row.addProperty("bmdm", "B01");
                row.addProperty("nsrsbh", "9111" + id);
                row.addProperty("khjl_dm", "Z001");
                row.addProperty("khjl_mc", "王经理");
                row.addProperty("dljgbm", "DL001");
                row.addProperty("fwzt", "1");
                row.addProperty("fwzydm", servedBy);
                state.table("clients").add(row);
                rows.add(row);
            }
        }
        return rows;
    }

    public static String unique(String name) {
        return name + System.nanoTime();
    }

    public static void search(View root, String text) {
        ((EditText) root.findViewById(R.id.client_et_search)).setText(text);
        later();
        root.findViewById(R.id.client_tv_search).performClick();
        Backend.settle();
    }

    /** The company names the list shows, in order (each row as the adapter binds it). */
    @SuppressWarnings("unchecked")
    public static List<String> names(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.item_client_tv_name)).getText().toString());
        }
        return names;
    }

    /** The row showing this company (the lists in these tests are short enough to be laid out whole). */
    public static View row(View root, String name) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.item_client_tv_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(root));
    }

    /** Ticks a row's check box. */
    public static void check(View root, String name) {
        row(root, name).findViewById(R.id.item_client_rl_check).performClick();
    }

    /** Swipes a row open and taps the item of its right menu with this label. */
    public static void swipe(View root, String name, String label) {
        SwipeMenuRecyclerView list = root.findViewById(R.id.recycler_view);
        View row = row(root, name);
        list.smoothOpenRightMenu(list.getChildAdapterPosition(row));
        // Robolectric draws nothing, so the menu's scroller is moved to its end as drawing would
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.computeScroll();
        View item = find(row, label);
        if (item == null) {
            throw new AssertionError("no menu item " + label);
        }
        ((View) item.getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.computeScroll();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pulls the list down (true) or up (false), as the pull-to-refresh view reports a finished pull. */
    public static void pull(View root, boolean down) {
        Backend.pull(root.findViewById(R.id.pull_refresh_scrollview), down);
    }

    /** Hands what a finished screen set as its result back to the screen (or fragment) that started it. */
    public static void deliver(Activity caller, Intent started, Activity finished) {
        Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        Backend.settle();
    }

    public static JsonObject client(String gsmc) {
        State state = Backend.server().state;
        synchronized (state) {
            return state.find("clients", "gsmc", gsmc);
        }
    }
}
