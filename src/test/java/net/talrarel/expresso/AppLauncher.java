package net.talrarel.expresso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, against the replacement server: the manifest's launcher
 * activity is created from the launcher intent, the main looper runs while the server answers, and
 * each screen the app moves to is printed. Not part of the test run; the README gives the command.
 * With -Dexpresso.login=ID:PASSWORD it then logs in on the login screen as a person would (with
 * -Dexpresso.signup=true the account is first made at the server, as the sign-up screen would). The
 * last screen is also drawn to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("replacement server at " + AppHost.server().baseUrl());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = settle(Robolectric.buildActivity(type, launcher).setup().get());

        String login = System.getProperty("expresso.login");
        if (login != null && screen.findViewById(R.id.login_main_id_edit) != null) {
            if (Boolean.getBoolean("expresso.signup")) {
                String id = login.substring(0, login.indexOf(':'));
                AppHost.signUp(id, login.substring(login.indexOf(':') + 1), id);
            }
            ((EditText) screen.findViewById(R.id.login_main_id_edit)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) screen.findViewById(R.id.login_main_password_edit)).setText(login.substring(login.indexOf(':') + 1));
            screen.findViewById(R.id.login_main_login_btn).performClick();
            settle(screen);
        }
    }

    /** Runs the looper a while, follows every screen the app opens, and prints the last one. */
    private static Activity settle(Activity screen) {
        Activity current = screen;
        for (int round = 0; round < 10; round++) {
            AppHost.pump(() -> false, 2000);
            Activity next = AppHost.follow();
            if (next == null) {
                break;
            }
            current = next;
        }
        System.out.println(AppHost.screen(current));
        draw(current.getWindow().getDecorView());
        return current;
    }

    private static void draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("no picture: " + e);
        }
    }
}
