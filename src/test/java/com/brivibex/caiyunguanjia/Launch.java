package com.brivibex.caiyunguanjia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.brivibex.caiyunguanjia.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app in its host. Runs LoginActivity under Robolectric against a backend stand-in it starts
 * itself, logs in when given -Daccount and -Dpassword, and saves the screen it reaches as target/launch.png.
 * Run: mvn test -Dtest=Launch -Daccount=13800138000 -Dpassword=Manager123 (surefire's default run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Backend.server();
        Activity screen = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            if (screen.findViewById(R.id.rl_leading).getVisibility() == View.VISIBLE) {
                screen.findViewById(R.id.login_btn_into_app).performClick();
            }
            ((EditText) screen.findViewById(R.id.login_et_telephone)).setText(account);
            ((EditText) screen.findViewById(R.id.login_et_pwd)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.login_btn_login).performClick();
            Backend.settle();
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Backend.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/launch.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " saved as " + file.getAbsolutePath());
    }
}
