package net.talrarel.expresso;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import net.talrarel.expresso.rest.retrofit.OkHttpRetrofitClient;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * The host's part for tests and the launcher: the replacement server (started once, in-process, on
 * a free port, with the app's server setting pointed at it), the main looper pumped while the
 * server answers, the activities the app starts created as the system would, and what a screen shows.
 */
public final class AppHost {

    private static ReplacementServer server;

    static {
        // The device's VM: Retrofit and OkHttp tell Android by this name, and only there hand
        // their callbacks to the main thread as the app expects.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private AppHost() {
    }

    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.start(Integer.getInteger("expresso.port", 0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("expresso.server", server.baseUrl());
        }
        return server;
    }

    /** Sends a JSON body to the server as the app's clients do; returns the answer's JSON. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** An account made at the server the way the sign-up screen makes it; returns its user key. */
    public static String signUp(String accId, String password, String name) throws Exception {
        JSONObject answer = post("app/v2/account/join",
                new JSONObject().put("accId", accId).put("pwd", password).put("accNm", name));
        return answer.getString("userKey");
    }

    /** Runs the main looper until done says so or the time is up. */
    public static boolean pump(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Whether a screen has started an activity of this app: other started intents ahead of it (the
     * system's permission requests) are taken off the queue; the app's own stays for follow().
     */
    public static boolean hasStarted() {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return true;
            }
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return false;
    }

    /** Runs the looper until a screen starts an activity of this app, then creates it as follow() does. */
    public static Activity next(long millis) {
        pump(AppHost::hasStarted, millis);
        return follow();
    }

    /** Creates, as the system would, the next activity of this app that some screen started, or null. */
    public static Activity follow() {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    return Robolectric.buildActivity(type, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** Saves a user-key login the way the login screens do, as MainActivity's auto-login reads it. */
    public static void saveLogin(String userKey) {
        PreferenceStore.saveToPreferences(RuntimeEnvironment.getApplication(), PreferenceStore.IS_AUTO_LOGIN, true);
        PreferenceStore.saveToPreferences(RuntimeEnvironment.getApplication(), PreferenceStore.LOGIN_TYPE, 1);
        PreferenceStore.saveToPreferences(RuntimeEnvironment.getApplication(), PreferenceStore.USER_KEY, userKey);
    }

    /**
     * The real MainActivity with a saved login, whose own chain makes the genuine-copy check (and
     * shows its tampering dialog: the server knows no genuine copy). Once that chain has ended, runs go on at the step right
     * after a passed check, MainActivity's own loginWithMode(1), and return once the tabs are set up.
     */
    public static MainActivity behindTheCheck(String userKey) throws Exception {
        server();
        saveLogin(userKey);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String tampering = main.getString(R.string.tampering_detected);
        if (!pump(() -> dialog(main) != null && texts(dialog(main).getWindow().getDecorView()).contains(tampering), 30000)) {
            throw new AssertionError("MainActivity's own chain did not end in its tampering dialog: " + screen(main));
        }
        Method login = MainActivity.class.getDeclaredMethod("loginWithMode", int.class);
        login.setAccessible(true);
        login.invoke(main, 1);
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        if (!pump(() -> tabs.getTabCount() == 7, 30000)) {
            throw new AssertionError("MainActivity did not reach its tabs: " + screen(main));
        }
        return main;
    }

    /** The visible texts of a view tree, buttons in brackets. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            out.append(view instanceof Button ? "[" + text + "]" : text).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The newest dialog that is showing and belongs to this screen, or null. */
    public static Dialog dialog(Activity screen) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && owner(shown.get(i)) == screen) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Ends every screen of the test that is still alive, as the system would when the task goes:
     * no screen of one test is left to answer another test's broadcasts. The request headers that
     * the app pinned go too, as with a new process (a service started with no login pins a null
     * token, which fails every later request). Test classes call it @After.
     */
    public static void closeScreens() {
        // An AsyncTask request still running would answer into the next test: its answer is taken first.
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        pump(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty(), 15000);
        ShadowLooper.idleMainLooper();
        OkHttpRetrofitClient.setHeader(null);
        android.app.Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : EnumSet.of(Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.CREATED, Stage.STARTED, Stage.RESTARTED, Stage.PRE_ON_CREATE)) {
            for (Activity activity : new java.util.ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                try {
                    if (stage == Stage.RESUMED) {
                        instrumentation.callActivityOnPause(activity);
                    }
                    if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED || stage == Stage.RESTARTED) {
                        instrumentation.callActivityOnStop(activity);
                    }
                    instrumentation.callActivityOnDestroy(activity);
                } catch (RuntimeException e) {
                    // A screen that fails while closing is gone all the same.
                }
            }
        }
    }

    /** What the screen shows: the activity, its texts, an open dialog and the latest toast. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("activity: ").append(activity.getClass().getSimpleName())
                .append("\n  texts: ").append(texts(activity.getWindow().getDecorView()));
        Dialog dialog = dialog(activity);
        if (dialog != null) {
            out.append("\n  dialog: ").append(texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return out.toString();
    }
}
