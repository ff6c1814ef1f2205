/*
 * This Robolectric test checks that the app's launch intent opens LoginActivity and that a phone
 * number of the wrong length is refused before any request goes out. A recording OkHttp client is
 * put in Global before the activity is built. The test then taps through the guide to reach the
 * form, waits for the toast, and checks that nothing was sent.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    @Test
    public void launcherShowsLoginFormAndRejectsShortPhoneNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent must name LoginActivity as its component.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        final List<String> sent = new ArrayList<>();
        // A new client replaces Global's outright rather than copying it, and records each
        // request's full URL.
        Global.mOkHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            sent.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build();
        // setup() runs create, start and resume, so the guide is already showing when its button
        // is tapped.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        // the first start shows the guide; its last page's button leads to the form
        login.findViewById(R.id.login_btn_into_app).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_scroll).getVisibility());

        ((EditText) login.findViewById(R.id.login_et_telephone)).setText("1380013800");
        login.findViewById(R.id.login_rl_send_code).performClick();
        // MsgToast shows its toast from a timer thread
        Backend.await(() -> "请输入正确手机号码".equals(Backend.lastToast()));
        // The refused number must not have led to any request.
        assertEquals(0, sent.size());
    }
}
