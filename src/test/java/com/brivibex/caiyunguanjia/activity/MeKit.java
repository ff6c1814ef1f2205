package com.brivibex.caiyunguanjia.activity;

import static com.brivibex.caiyunguanjia.Backend.toast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import stubserver.State;

/** Test helper for the Me tab's tests: the way to its screens, and the server's staff and agency records kept as they were. */
class MeKit {

    /** The staff rows and the agency record as a test found them; restore() puts every field back in place (sessions hold the rows). */
    static class Records {
        private final List<JsonObject> rows = new ArrayList<>();
        private final List<JsonObject> copies = new ArrayList<>();

        static Records save() {
            Records records = new Records();
            State state = Backend.server().state;
            synchronized (state) {
                for (JsonElement user : state.table("users")) {
                    records.keep(user.getAsJsonObject());
                }
                records.keep(state.data.getAsJsonObject("agency"));
            }
            return records;
        }

        private void keep(JsonObject row) {
            rows.add(row);
            copies.add(row.deepCopy());
        }

        void restore() {
            synchronized (Backend.server().state) {
                for (int i = 0; i < rows.size(); i++) {
                    for (Map.Entry<String, JsonElement> field : copies.get(i).entrySet()) {
                        rows.get(i).add(field.getKey(), field.getValue());
                    }
                }
            }
        }
    }

    /** MainActivity after a login, on the Me tab. */
    static MainActivity meTab(String account, String password) {
        MainActivity main = Backend.start(MainActivity.class, Backend.login(account, password));
        main.findViewById(R.id.ll_menu_me).performClick();
        Backend.settle();
        return main;
    }

    /** Taps a row of the Me tab and starts the screen it opens. */
    static <T extends Activity> T open(MainActivity main, int row, Class<T> type) {
        main.findViewById(row).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("opened " + next.getComponent().getClassName());
        }
        return Backend.start(type, next);
    }

    /** A screen that the host starts itself, with these extras (key, value, ...). */
    static <T extends Activity> T launch(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Backend.start(type, intent);
    }

    /** The Intent this screen last started for its result, checked to open that type. */
    static Intent forResult(Activity from, Class<? extends Activity> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return next;
    }

    /** Hands what a finished screen set as its result back to the screen that started it with this Intent. */
    static void giveBack(Activity caller, Intent started, Activity finished) {
        Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
    }

    /** The profile (PersonalActivity) of a staff member, loaded; null zydm = the logged-in user's. */
    static PersonalActivity profile(String zydm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class);
        if (zydm != null) {
            intent.putExtra("zydm", zydm);
        }
        PersonalActivity personal = Backend.start(PersonalActivity.class, intent);
        Backend.await(() -> !text(personal, R.id.personal_tv_account).isEmpty());
        return personal;
    }

    /** The company screen (CompanyFileActivity) from the Me tab, loaded. */
    static CompanyFileActivity company(MainActivity main) {
        CompanyFileActivity company = open(main, R.id.me_ll_company, CompanyFileActivity.class);
        Backend.await(() -> !text(company, R.id.company_tv_name).isEmpty());
        return company;
    }

    static void type(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The SMS code the server keeps for a phone, or null. */
    static String code(String phone) {
        synchronized (Backend.server().state) {
            return Backend.server().state.smsCodes.get(phone);
        }
    }

    /** A server row (a copy, read under the server's lock). */
    static JsonObject row(String table, String field, String value) {
        synchronized (Backend.server().state) {
            JsonObject row = Backend.server().state.find(table, field, value);
            return row == null ? null : row.deepCopy();
        }
    }

    static JsonObject agency() {
        synchronized (Backend.server().state) {
            return Backend.server().state.data.getAsJsonObject("agency").deepCopy();
        }
    }

    /** Counts the requests the app sends to this endpoint through its own OkHttpClients and Global's, while run runs. */
    static int requestsTo(String endpoint, Runnable run) {
        AtomicInteger count = new AtomicInteger();
        OkHttpClient global = Global.mOkHttpClient;
        Global.mOkHttpClient = global.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/" + endpoint)) {
                count.incrementAndGet();
            }
            return chain.proceed(chain.request());
        }).build();
        try {
            run.run();
        } finally {
            Global.mOkHttpClient = global;
        }
        return count.get();
    }

    /** The paths of the requests a screen sends from now on through its own OkHttpClient (its field mOkHttpClient). */
    static List<String> watch(Activity screen) {
        List<String> sent = new CopyOnWriteArrayList<>();
        try {
            Field field = screen.getClass().getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            field.set(screen, ((OkHttpClient) field.get(screen)).newBuilder().addInterceptor(chain -> {
                sent.add(chain.request().url().encodedPath());
                return chain.proceed(chain.request());
            }).build());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return sent;
    }

    /** Opens a company row's edit screen, enters the value, saves, and hands the result back to the company screen. */
    static void editCompany(CompanyFileActivity company, int row, Class<? extends Activity> screen, String value) {
        company.findViewById(row).performClick();
        Intent started = forResult(company, screen);
        Activity change = Backend.start(screen, started);
        type(change, R.id.change_name_et_name, value);
        change.findViewById(R.id.change_pwd_btn_commit).performClick();
        Backend.await(change::isFinishing);
        toast("修改成功！");
        giveBack(company, started, change);
    }

    /**
     * The device as the update check meets it: external storage mounted, at the place Constant took it from when it
     * was loaded (a device keeps it; Robolectric gives each test a new one); the app installed with one signature,
     * and what the package file parses to, signed the same way or not (Robolectric reads no signatures from a file).
     */
    static void updateDevice(File apk, boolean signedLikeTheApp) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().getParentFile().toPath());
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        Signature ours = new Signature("30820122300d06092a864886f70d0101");
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{ours};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signedLikeTheApp ? ours : new Signature("3082011f300d06092a864886f70d0102")};
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    /** The bytes of the update package the back office put on the server (data/me.json). */
    static byte[] releasePackage() {
        synchronized (Backend.server().state) {
            JsonObject release = Backend.server().state.table("appReleases").get(0).getAsJsonObject();
            return Base64.getDecoder().decode(State.text(release, "data"));
        }
    }

    /** Runs the main looper one message at a time, calling each after every message, until done holds (at most 10 s). */
    static void stepUntil(BooleanSupplier done, Runnable each) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                each.run();
            }
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** The licence number the company screen keeps in the local database (company_information.yyzz), or null. */
    static String storedLicence() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        try (Cursor cursor = db.find("select yyzz from company_information where user_account = ?", new String[]{Global.global_user_account})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.SQLiteClose();
        }
    }

    /** The position of a person in the address book's list. */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ContactsBean) list.getAdapter().getItem(i)).getZYXM())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
