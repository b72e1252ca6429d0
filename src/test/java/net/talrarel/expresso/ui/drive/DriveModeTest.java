/*
 * Robolectric tests for the drawer's relax/drive toggle and for the jobs list on the drive screen.
 * They build their data with the world, give, status and row helpers of TransportJobsTest and work
 * its dialogs with alert, choose and press. The app mode is read back from the APP_MODE
 * preference, 0 for relax and 1 for drive. Drive mode is entered only once the driver has a
 * default car. Accepting an important-cargo job keeps the app in drive mode.
 */
package net.talrarel.expresso.ui.drive;

import static net.talrarel.expresso.ui.transport.TransportJobsTest.alert;
import static net.talrarel.expresso.ui.transport.TransportJobsTest.choose;
import static net.talrarel.expresso.ui.transport.TransportJobsTest.pickPhoto;
import static net.talrarel.expresso.ui.transport.TransportJobsTest.press;
import static net.talrarel.expresso.ui.transport.TransportJobsTest.row;
import static net.talrarel.expresso.ui.transport.TransportJobsTest.status;
import static net.talrarel.expresso.ui.transport.TransportJobsTest.world;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.transport.TransportJobsTest.World;
import net.talrarel.expresso.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The relax/drive toggle and the transport jobs in drive mode (DriveMainActivity). */
@RunWith(RobolectricTestRunner.class)
public class DriveModeTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /** Presses button 0 (relax) or 1 (drive) of a screen's drawer toggle. */
    private static void toggle(Activity screen, int button) {
        // The toggle is the first drawer header's button group; child 0 is relax and child 1 is
        // drive.
        NavigationView nav = screen.findViewById(R.id.nav_view);
        ((ViewGroup) nav.getHeaderView(0).findViewById(R.id.navi_toggle_btn)).getChildAt(button).performClick();
    }

    private int mode() {
        // 0 when the preference has never been written, so a fresh install reads as relax mode.
        return PreferenceStore.readFromPreferences(app, PreferenceStore.APP_MODE, 0);
    }

    @Test
    public void drawerToggleNeedsADefaultCarThenSwitchesToDriveAndBack() throws Exception {
        // world(false) gives a driver the toggle turns away: an alert is shown, the mode stays 0
        // and no screen is started.
        MainActivity main = AppHost.behindTheCheck(world(false).driverKey);
        toggle(main, 1);
        assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("탑승 차량을 등록후 주행모드 설정이 가능합니다."));
        assertEquals(0, mode());
        assertNull(AppHost.follow());

        // With world(true) and one job given, the toggle saves mode 1 and opens the drive screen,
        // titled with the car number and listing that job.
        World w = world(true);
        w.give("청주 상당구", false);
        main = AppHost.behindTheCheck(w.driverKey);
        toggle(main, 1);
        assertEquals(1, mode());
        Activity drive = AppHost.follow();
        assertTrue(drive instanceof DriveMainActivity);
        assertTrue(((TextView) drive.findViewById(R.id.toolbar_title)).getText().toString().contains(w.carNo));
        RecyclerView rv = drive.findViewById(R.id.drive_main_rv);
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() == 1, 15000));

        // Relax on the drive screen resets the mode to 0 and finishes that screen.
        toggle(drive, 0);
        assertEquals(0, mode());
        assertTrue(drive.isFinishing());
    }

    private static void tapState(RecyclerView rv, String place) {
        // Finds the job row by its place text and taps its status view, which opens the action
        // chooser.
        row(rv, place).findViewById(R.id.drive_main_result).performClick();
    }

    @Test
    public void driveModeAcceptsRejectsEndsUploadsAndLocksOnImportantCargo() throws Exception {
        World w = world(true);
        long first = w.give("천안 동남구", false), second = w.give("아산 배방읍", false);
        // Mode 1 is saved before login, so the main screen goes straight on to the drive screen.
        PreferenceStore.saveToPreferences(app, PreferenceStore.APP_MODE, 1);
        AppHost.behindTheCheck(w.driverKey);
        Activity drive = AppHost.follow();
        assertTrue(drive instanceof DriveMainActivity);
        RecyclerView rv = drive.findViewById(R.id.drive_main_rv);
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() == 2, 15000));

        tapState(rv, "천안 동남구");
        choose("배차 수락");
        // The acceptance dialog counts both pending jobs, yet only the tapped job's status moves;
        // the other keeps its own.
        assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("(총 2건)"));
        // Toasts are cleared so the wait below sees only the answer to this action before the next
        // tap.
        ShadowToast.reset();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(status(w, first, "AL103"));
        assertEquals("AL102", w.get(second).getString("allocationStatusType"));

        // the screen takes the next press once it has the answer (its toast)
        assertTrue(AppHost.pump(() -> ShadowToast.shownToastCount() > 0, 15000));
        tapState(rv, "아산 배방읍");
        choose("배차 거절");
        ShadowToast.reset();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(status(w, second, "AL104"));

        assertTrue(AppHost.pump(() -> ShadowToast.shownToastCount() > 0, 15000));
        tapState(rv, "천안 동남구");
        choose("운송종료 요청");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(status(w, first, "AL114"));

        // After the end request the row shows the manual-end text, and the waybill upload then
        // attaches a photo to that job.
        assertTrue(AppHost.pump(() -> AppHost.texts(row(rv, "천안 동남구")).contains("운송종료(수동)"), 15000));
        tapState(rv, "천안 동남구");
        choose("운송장 등록");
        pickPhoto(drive);
        assertTrue(AppHost.pump(() -> {
            try {
                return w.get(first).has("filePath");
            } catch (Exception e) {
                // A failed server read is thrown rather than returned as false, so it fails the
                // test at once instead of polling until the timeout.
                throw new IllegalStateException(e);
            }
        }, 15000));

        long important = w.give("평택 포승읍", true);
        // The broadcast makes the screen reload its list, which brings in the job given just
        // above.
        drive.sendBroadcast(new Intent("CHECKER_RESPONSE_200"));
        assertTrue(AppHost.pump(() -> AppHost.texts(rv).contains("평택 포승읍"), 15000));
        tapState(rv, "평택 포승읍");
        choose("배차 수락");
        assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("중요화물"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(status(w, important, "AL103"));
        // Accepting the important job sets IS_CONSTRAINT_OBSERVE; after that, the relax toggle
        // neither changes the mode nor closes the screen.
        assertTrue(AppHost.pump(() -> PreferenceStore.readFromPreferences(app, PreferenceStore.IS_CONSTRAINT_OBSERVE, false), 15000));
        toggle(drive, 0);
        assertEquals("relax mode stays locked", 1, mode());
        assertFalse(drive.isFinishing());
    }
}
