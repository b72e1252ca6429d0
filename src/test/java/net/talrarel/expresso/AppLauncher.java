package net.talrarel.expresso;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, against the replacement server: the manifest's launcher
 * activity is created from the launcher intent, the main looper runs while the server answers, and
 * each screen the app moves to is printed. Not part of the test run; the README gives the command.
 * With -Dexpresso.login=ID:PASSWORD it then logs in on the login screen as a person would.
 */
@RunWith(RobolectricTestRunner.class)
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
        return current;
    }
}
