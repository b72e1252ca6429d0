/*
 * Runs the logged-in main screen: seven tab fragments in a ViewPager, a navigation drawer with a
 * relax/drive mode toggle, and a floating action button whose action depends on the current tab.
 * onCreate starts an asynchronous auto-login chain: server version fetch, APK hash check, version
 * comparison, then login by user key, Kakao or Google. Only a successful login builds the views,
 * registers the broadcast receiver and routes any notification, deep link or setting request in
 * the launch intent; onResume repeats that routing for later intents. The tab index, the pager
 * adapter and a list of in-flight Retrofit calls are shared across these paths, and onDestroy
 * releases the receiver and calls.
 */
package net.talrarel.expresso.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.car.data.catalog.AllocationStatusCodes;
import app.car.data.catalog.AllocationTypeCodes;
import app.car.data.catalog.CarTypeCodes;
import app.car.data.catalog.CarriageTypeCodes;
import app.car.data.catalog.EmptyCarTypeCodes;
import app.car.data.catalog.LoadWayCodes;
import app.car.data.catalog.TonnageCodes;
import app.db.BaseTable;
import app.db.ChatRoomTable;
import app.db.ConstraintObserveTable;
import app.db.DatabaseManager;
import app.newsfeed.NewsFeedFragment;
import app.splash.SplashFragment;
import app.tax.TaxManageFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.talrarel.expresso.R;
import net.talrarel.expresso.checker.CheckerUtil;
import net.talrarel.expresso.dialog.ConflictDialog;
import net.talrarel.expresso.dialog.NoticeDialog;
import net.talrarel.expresso.fcm.RegistrationIntentService;
import net.talrarel.expresso.gps.LocationServiceHelper;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.Chat;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.rest.bean.Conflict;
import net.talrarel.expresso.rest.bean.Notice;
import net.talrarel.expresso.rest.bean.Od_tbm_order;
import net.talrarel.expresso.rest.bean.TableDetail;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.bean.Version;
import net.talrarel.expresso.rest.comm.LoginPost;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.AllocationListDTO;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.dtobeans.LoginDTO;
import net.talrarel.expresso.rest.dtobeans.LoginDTOv2;
import net.talrarel.expresso.rest.dtobeans.ReplicaDTO;
import net.talrarel.expresso.rest.dtobeans.TablesDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.ui.chat.ChatAddTableActivity;
import net.talrarel.expresso.ui.chat.ChatListFragment;
import net.talrarel.expresso.ui.chat.ChatMainActivity;
import net.talrarel.expresso.ui.drive.DriveMainActivity;
import net.talrarel.expresso.ui.login.LoginMainActivity;
import net.talrarel.expresso.ui.navimenu.InfoModifyActivity;
import net.talrarel.expresso.ui.navimenu.NoticeActivity;
import net.talrarel.expresso.ui.navimenu.SettingActivity;
import net.talrarel.expresso.ui.openfreight.OpenFreightFragment;
import net.talrarel.expresso.ui.order.OrderManageActivity;
import net.talrarel.expresso.ui.performance.PerformanceFragment;
import net.talrarel.expresso.ui.table.tablemain.TableMainActivity;
import net.talrarel.expresso.ui.table.tablecreate.TableCreateActivity;
import net.talrarel.expresso.ui.transport.TransportArrivalConfrimActivity;
import net.talrarel.expresso.ui.transport.TransportManageFragment;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.AppHashUtil;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.CommonUtils;
import net.talrarel.expresso.util.CrashlyticsUtil;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.util.PermissionHelper;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;

/**
 * MainActivity.java
 * 하단 탭레이아웃 및 해당 탭 프래그먼트들의 등장 및 소멸을 제어하는 화면
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /*
     * UI
     * */
    private TabLayout tabLayout;
    /**
     * Assigned only in setupMainViews, which runs after a successful login, so it is null before
     * that. What a click does is chosen from currentTabIndex in fabClickListener, and the page
     * listener shows or hides it as the tab changes.
     */
    private FloatingActionButton fab;
    /**
     * Null until setupMainViews runs. The notification handlers check it together with
     * pagerAdapter before jumping to a page, so a notification handled before the views exist
     * skips the page change instead of throwing.
     */
    private ViewPager mainViewPager;
    /**
     * Acts as the toolbar title. On every page change it is set to TOOLBAR_IMAGE at the new
     * position.
     */
    private ImageView toolbarImage;
    /**
     * Drawer header avatar. updateNaviProfileImage loads it through Glide or sets the default
     * picture, and tapping it opens the user info screen.
     */
    private ImageView naviProfileImage;
    /**
     * Drawer header name. It is filled from SessionState by updateNaviName on setup and again on
     * each MAIN_NAVI_NAME_INIT broadcast.
     */
    private TextView naviNameText;

    /**
     * Holds the seven tab fragments in the order set by setupPagerFragments. getTabFragment reads
     * fragments from it by index, so it must be set before any receiver branch, onResume refresh
     * or result forwarding casts a tab fragment.
     */
    private MainPagerAdapter pagerAdapter;

    /**
     * Stops registerReceivers from registering twice and tells onDestroy whether there is anything
     * to unregister. onDestroy sets it back to false after unregistering.
     */
    private boolean receiversRegistered = false;
    /**
     * Index of the selected page. It starts at 0 to match the first tab shown. The page listener
     * reads the old value to switch that tab's icon off before storing the new one, and the FAB,
     * onResume and permission results branch on it.
     */
    private int currentTabIndex = 0;
    /**
     * Set when the logout menu item calls requestLogout and cleared in that request's callback.
     * Repeated taps while a logout request is running therefore start no second request.
     */
    private boolean logoutInProgress = false;

    /**
     * One title image per tab, indexed by page position. Its length and order must match the seven
     * fragments added in setupPagerFragments, or a page change reads the wrong image or runs past
     * the end of the array.
     */
    public static final int[] TOOLBAR_IMAGE = {
            R.drawable.main_toolbar_title_expresso,
            R.drawable.main_toolbar_title_newsfeed,
            R.drawable.main_toolbar_title_chat,
            R.drawable.main_toolbar_title_transport,
            R.drawable.main_toolbar_title_openfreight,
            R.drawable.main_toolbar_title_performance,
            R.drawable.main_toolbar_title_tax
    };

    /**
     * Holds the Retrofit calls enqueued by showPopupNotice, checkDataConflicts and
     * checkTableInvitation. Each of their callbacks removes its own call on success or failure,
     * and onDestroy cancels whatever is still listed.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();

    // 드라이브 앱 실행모드, 드라이브와 휴식 둘 중 하나
    public static final int DRIVE_MODE = 1;
    /**
     * APP_MODE in preferences holds one of these two values. isDriveMode compares the stored value
     * with DRIVE_MODE and treats a missing value as RELAX_MODE. The drawer toggle's value is also
     * compared with DRIVE_MODE, so its buttons must stay in the order relax, drive.
     */
    public static final int RELAX_MODE = 0;

    // 저장소 권한 요청 코드
    public static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 5555;


    // GoogleSignIn client
    private GoogleSignInClient googleSignInClient;

    // Action receiver
    private BroadcastReceiver actionReceiver;

    // 카카오톡 초대장
    private void handleKakaoTalkInvite(Uri uri){
        // uri에서 value 추출
        String tableNo = uri.getQueryParameter("tableNo");
        // Only tableNo decides whether the invite can be used. A missing or non-numeric value
        // makes Long.parseLong throw NumberFormatException (null input included), which shows the
        // invite error toast and stops. In drive mode the table number and the inviting user key
        // go to DriveMainActivity as extras. Otherwise tableInfo fetches the table and opens it
        // directly, without a car number or type.
        String userKey = uri.getQueryParameter("inviteUserKey");
        String carNo = uri.getQueryParameter("CarNum");
        String carowner = uri.getQueryParameter("Carowner");

        final long parsedTableNo;
        try {
            // The value is parsed before the mode is checked, so both branches below receive the
            // same validated long.
            parsedTableNo = Long.parseLong(tableNo);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "초대장에 문제가 있습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Drive mode passes the invite on instead of opening the table here. CLEAR_TOP with
        // SINGLE_TOP reuses an existing DriveMainActivity in the task, which then receives the
        // extras through onNewIntent instead of a new instance being created.
        if(isDriveMode()){
            Intent intent = new Intent(MainActivity.this, DriveMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("KAKAO_TALK_INVITE_TABLE_NO", parsedTableNo);
            intent.putExtra("KAKAO_TALK_INVITE_USER_KEY", userKey);
            startActivity(intent);
            // Zero for both animation resources turns off the transition for this switch.
            overridePendingTransition(0,0);
        }else{
            // Null car number and car type make tableInfo take its branch that puts only the table
            // detail into the TableMainActivity intent. The user key becomes the inviter on that
            // detail.
            tableInfo(this, parsedTableNo, userKey, null, null);
            refreshMainFragment();
        }
    }

    // 주문 등록 푸시 알림
    private void handleOrderNotification(){
        // In relax mode an order notification lands on the transport tab (page 3). setCurrentItem
        // with smooth scrolling off jumps straight there, and the null checks skip the jump if
        // setupMainViews has not built the pager yet.
        if (isDriveMode()) {
            startActivitySingleClear(this, DriveMainActivity.class);
        } else {
            if(mainViewPager != null && pagerAdapter != null){
                mainViewPager.setCurrentItem(3, false);
            }

            refreshMainFragment();
        }
    }

    // 테이블 카드
    private void handleTableNotification(Tables tables) {
        // In both modes the Tables object is passed on to another screen, under different extra
        // keys. DriveMainActivity gets it as TABLE_NOTIFICATION_CLICK and TableMainActivity as
        // TABLE_MAIN. Only the relax branch also clears the start fragment.
        if (isDriveMode()) {
            startActivitySingleClear(this, DriveMainActivity.class, "TABLE_NOTIFICATION_CLICK", tables);
        } else {
            startActivitySingleClear(MainActivity.this, TableMainActivity.class, "TABLE_MAIN", tables);
            refreshMainFragment();
        }
    }

    // 테이블 초대장
    private void handleTableUrlInvite(Uri uri) {
        // Any failure inside the try ends in the catch, which shows the numbered invite error
        // toast. Failures include a missing parameter, a car type shorter than seven characters
        // and a non-numeric table number. In drive mode the parsed table number and the untrimmed
        // car type go to DriveMainActivity. Otherwise the trimmed car type goes to tableInfo after
        // a one-second delay.
        try {
            final String USER_KEY = uri.getQueryParameter("TABLE_URL_INVITE_USER_KEY");
            final String TABLE_NO = uri.getQueryParameter("TABLE_URL_INVITE_TABLE_NO");
            final String CAR_NO = uri.getQueryParameter("TABLE_URL_INVITE_CAR_NO");
            final String CAR_TYPE = uri.getQueryParameter("TABLE_URL_INVITE_CAR_TYPE");

            // Drops the last seven characters of the car type. For example, a 12-character value
            // keeps its first 5. A null value, or one shorter than seven characters, throws here,
            // before either branch runs, so neither screen is opened.
            final String SUB_STRING_CAR_TYPE = CAR_TYPE.substring(0, CAR_TYPE.length()-7);

            if (isDriveMode()) {
                Intent intent = new Intent(this, DriveMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A non-numeric table number throws here inside the try, so DriveMainActivity is
                // not started and the error toast appears instead.
                intent.putExtra("TABLE_URL_INVITE_TABLE_NO", Long.parseLong(TABLE_NO));
                intent.putExtra("TABLE_URL_INVITE_USER_KEY", USER_KEY);
                intent.putExtra("TABLE_URL_INVITE_CAR_NO", CAR_NO);
                // DriveMainActivity receives the full car type string, while the relax branch
                // below passes SUB_STRING_CAR_TYPE to tableInfo.
                intent.putExtra("TABLE_URL_INVITE_CAR_TYPE", CAR_TYPE);

                startActivity(intent);
                overridePendingTransition(0, 0);
            } else {
                // The table number is parsed here, inside this try; the table lookup runs one
                // second later.
                final long tableNoValue = Long.parseLong(TABLE_NO);
                // A Handler created with no arguments uses the calling thread's Looper, here the
                // main thread. The delayed Runnable therefore runs tableInfo and the fragment
                // refresh on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tableInfo(MainActivity.this, tableNoValue, USER_KEY, CAR_NO, SUB_STRING_CAR_TYPE);
                        refreshMainFragment();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "2.초대장에 문제가 있습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sums the unread messages across all chat rooms in the local database and shows the total on
     * the chat tab badge. getInt(0) is read without moving the cursor, so the cursor must come
     * back already on its single row. A null cursor leaves the count at 0, which hides the badge.
     */
    private void updateChatBadge() {
        int newMessageCount = 0;
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase db = databaseManager.openDatabase();

        Cursor cursor = ChatRoomTable.selectForTotalNewMessageSum(db);

        if (cursor != null) {
            newMessageCount = cursor.getInt(0);
            cursor.close();
        }

        setChatCountMessage(newMessageCount);

        // Pairs with openDatabase above. Every use of DatabaseManager in this class opens and
        // closes the database around its own work.
        databaseManager.closeDatabase();
    }

    /**
     * Builds the toolbar, FAB, drawer, pager and tabs. It runs from handleLoginSuccess, so every
     * view field stays null until a login succeeds. setupNavigationDrawer reads
     * SessionState.getUser(), which handleLoginSuccess sets first. setTabIcons needs both
     * pagerAdapter from setupPagerFragments and the tabs that setupWithViewPager creates, so these
     * three calls must keep this order.
     */
    private void setupMainViews() {
        // Setup toolbar with image instead of text
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title text is hidden and custom display is turned on, so the toolbar_image view
        // serves as the title and is swapped on each page change.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Toolbar image to use it as toolbar title
        toolbarImage = (ImageView) findViewById(R.id.toolbar_image);

        // FAB button
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(fabClickListener);

        // The first tab shown, tab 0, has a FAB action (see fabClickListener)
        fab.show();

        // Navi settings
        setupNavigationDrawer(toolbar);

        // View pager
        mainViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // A limit of 5 keeps up to five pages on each side of the current one attached. On page 0,
        // pages 1 to 5 stay alive and page 6 is released; from page 1 onward all seven pages are
        // kept.
        mainViewPager.setOffscreenPageLimit(5);
        mainViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.main_viewpager_margin));
        setupPagerFragments(mainViewPager);

        // Tab layout
        tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        // Large and extra-large screens spread all seven tabs across the width. Smaller screens
        // make the tab strip scrollable so the tabs keep their size.
        if (isTablet(getApplicationContext())) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // setupWithViewPager builds the tabs from the adapter. The custom icon views can only be
        // attached afterwards, which is why setTabIcons follows it.
        tabLayout.setupWithViewPager(mainViewPager);
        setTabIcons(tabLayout);
    }

    /**
     * Returns true only when an auto-login check has been started. That needs the auto-login flag
     * set and a stored login type of 1 (user key), 3 (Google), or 2 (Kakao) with a session that
     * checkAndImplicitOpen can reopen. In every other case, including type 0 after a logout, it
     * registers the FCM token, opens the login screen and finishes, returning false so onCreate
     * skips the start screen.
     */
    private boolean tryAutoLogin() {
        int loginType = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.LOGIN_TYPE, 0);
        boolean isAutoLogin = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.IS_AUTO_LOGIN, false);

        // A new timestamp is saved as the profile signature on each start. updateNaviProfileImage
        // uses it as Glide's cache key, so the drawer avatar is fetched again once per launch
        // instead of coming from an old cache entry.
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.PROFILE_SIGNATURE, String.valueOf(System.currentTimeMillis()));

        //each loginType case

        // 발급받은 access_token 이 유효한 경우 로그인 처리
        if (isAutoLogin) {

            if (loginType == 1) {
                // The login itself is deferred. checkAppVersion first runs the hash and version
                // checks, and only then calls loginWithMode with this same number.
                checkAppVersion(1);
                return true;
            } else if (loginType == 2) {
                //kakao 세션이 갱신 가능하다면
                if (Session.getCurrentSession().checkAndImplicitOpen()) {
                    checkAppVersion(2);
                    return true;
                }
            } else if (loginType == 3) {
                checkAppVersion(3);
                return true;
            }
        }

        Log.d("PushUserID 3 ", "오토로그인 Fcm 토큰 호출");

        registerFcmToken();
        startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
        finishWithoutAnimation();

        return false;
    }
    /**
     * Drive mode needs both a stored APP_MODE equal to DRIVE_MODE and a logged-in user in
     * SessionState. With no user, as before handleLoginSuccess or after clearSessionAndLogin, it
     * reports relax mode even if the preference says drive.
     */
    private boolean isDriveMode() {
        return PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.APP_MODE, RELAX_MODE) == DRIVE_MODE
                && SessionState.getUser() != null;

    }
    /**
     * Only a completed Kakao logout clears the local session and returns to the login screen. On
     * failure the base callback handles the error, nothing local is cleared, and the user stays on
     * this screen.
     */
    private void logoutKakao() {
        UserManagement.getInstance()
                .requestLogout(new LogoutResponseCallback() {
                    @Override
                    public void onCompleteLogout() {
                        Log.i("MM","onCompleteLogout");
                        clearSessionAndLogin();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        super.onFailure(errorResult);
                    }
                });
    }
    /**
     * Common point after any of the three login methods succeeds. It saves the account fields,
     * fills SessionState, Crashlytics and the API headers, then builds the UI and receiver, routes
     * at most one request from the launch intent, and starts background work. The order matters:
     * the view setup, the routing and the receiver branches all read SessionState or fragments
     * from pagerAdapter.
     */
    private void handleLoginSuccess(Ac_tbm_acc accAtm) {
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.USER_KEY, accAtm.getUserKey());
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ACC_ID, accAtm.getAccId());
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, accAtm.getAccessId());
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.USER_NANE, accAtm.getAccNm());
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.USER_MOBILE_NO, accAtm.getMobileNo());
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.DEF_CAR_NO, accAtm.getDefaultCarNo());


        //세션 셋팅, userKey, 사용자 정보, crashlytics 설정, ApiUtils 헤더 pin값 설정
        SessionState.setUserKey(accAtm.getUserKey());
        SessionState.setUser(accAtm);
        CrashlyticsUtil.setUserIdentifier(accAtm);
        ApiUtils.pinHeaders(accAtm);

        // DB 초기화
        initDataBase(getApplicationContext(), accAtm);

        setupMainViews();
        // The receiver object is created before registration because registerReceivers passes the
        // actionReceiver field to every register call.
        createActionReceiver();
        registerReceivers();

        //get values
        LoginDTO loginDto = (LoginDTO)getIntent().getSerializableExtra("LOGIN_MAIN_SIGN_UP");
        // Each extra is read once here. The chain below acts on the first one present, in a fixed
        // order.
        ChatRoom chatRoom = (ChatRoom) getIntent().getSerializableExtra("CHAT_NOTIFICATION_CLICK");
        String client_order_id = getIntent().getStringExtra("ORDER_NOTIFICATION_CLICK");
        Tables tables = (Tables) getIntent().getSerializableExtra("TABLE_NOTIFICATION_CLICK");
        String acc_id = getIntent().getStringExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        boolean showSetting = getIntent().getBooleanExtra("SHOW_SETTING_ACTIVITY", false);
        final Uri uri = getIntent().getData();
        Log.i("MM" , "init uri : " + uri);

        // Precedence order: sign-up, chat notification, order notification, table notification,
        // deep link, allocation confirmation, settings request, then the default. Most branches
        // remove their extra or clear the data URI, so the same intent is not routed again later.
        // The sign-up extra is left for onResume to remove.
        if (loginDto != null) {
            // A sign-up sends the new user to InfoModifyActivity with the account. The extra stays
            // in the intent, and onResume later removes it and checks for a pending table
            // invitation.
            startActivitySingleClear(this, InfoModifyActivity.class, "LOGIN_MAIN_SIGN_UP", accAtm);
        } else if (chatRoom != null) {
            openChatFromNotification(chatRoom);
            getIntent().removeExtra("CHAT_NOTIFICATION_CLICK");
        } else if (client_order_id != null) {
            handleOrderNotification();
            getIntent().removeExtra("ORDER_NOTIFICATION_CLICK");
        } else if (tables != null) {
            handleTableNotification(tables);
            getIntent().removeExtra("TABLE_NOTIFICATION_CLICK");
        } else if (uri != null) {
            // One URI may carry both invite markers. Each is checked on its own, so both handlers
            // can run for the same link.
            String kakaoTalkCheck = uri.getQueryParameter("kakaoTalkInvite");

            if (kakaoTalkCheck != null && kakaoTalkCheck.equals("kakaoTalkInvite")) {
                handleKakaoTalkInvite(uri);
            }

            String tableUrlCheck = uri.getQueryParameter("TABLE_URL_INVITE");

            if (tableUrlCheck != null && tableUrlCheck.equals("TABLE_URL_INVITE")) {
                handleTableUrlInvite(uri);
            }

            // Clearing the data URI stops onResume from treating the same link as a new invite.
            getIntent().setData(null);
        } else if (acc_id != null) {
            // In drive mode, DriveMainActivity opens with the confirmation flag only when neither
            // DriveMainActivity nor TableMainActivity is on top of a recent task. Otherwise
            // openTransportArrival decides again by mode. In relax mode that means the transport
            // tab plus the arrival confirmation screen.
            if (isDriveMode() && !isDriveOrTableMainInStack(MainActivity.this)) {
                startActivitySingleClear(this, DriveMainActivity.class, "ALLOCATION_CONFIRM_NOTIFICATION_CLICK", "ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
                getIntent().removeExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
            } else {
                openTransportArrival();
                getIntent().removeExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
                refreshMainFragment();
            }
        } else if (showSetting) {
            startActivitySingleClear(this, SettingActivity.class);
            getIntent().removeExtra("SHOW_SETTING_ACTIVITY");
            refreshMainFragment();
        } else {
            // 드라이브 앱 설정 시 드라이브메인 모드
            if (isDriveMode() && !isDriveOrTableMainInStack(MainActivity.this)) {
                startActivitySingleClear(MainActivity.this, DriveMainActivity.class);
            } else {
                refreshMainFragment();
            }
        }


        // Runs after routing in every case. Its callback rewrites the local constraint-observe
        // rows and then sends EXP_SET_CONTRAINT_OBSERVE, which the receiver registered above turns
        // into the relax or constraint-observe decision.
        syncCnstObserveAlAtmDB(this); //모드 셋팅
        //드로어 락 해제
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // showStartFragment locked the drawer closed while the start screen covered the UI.
        // Reaching this point after a successful login is what unlocks it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // 백그라운드 체커 실행
        if (PreferenceStore.readFromPreferences(this, PreferenceStore.ENABLE_CHECKER, false)) {
            // The background checker starts only when ENABLE_CHECKER was saved as true.
            // clearSessionAndLogin saves false and stops the checker on logout.
            CheckerUtil.getInstance().startService(this);
        }

        showPopupNotice();
        checkDataConflicts();

        // This goes out as a normal context broadcast, not through LocalBroadcastManager. Only
        // context-registered receivers for CHANGED_USER_INFO receive it, and none of the filters
        // registered in this class names that action.
        sendBroadcast(new Intent("CHANGED_USER_INFO"));
    }

    /**
     * Sends the logout request with a progress dialog. Only a SUCCESS result code leads on to
     * sign-out, chosen by the stored login type: 2 for Kakao, 3 for Google, anything else straight
     * to clearing the session. A different code or a null result keeps the user logged in and
     * shows a toast. logoutInProgress is reset on every result so the menu item can be used again.
     */
    private void requestLogout() {
        PostNew pn = new PostNew();
        pn.setUseProgressDialog(true);
        pn.setContext(MainActivity.this);
        pn.setReturnClass(Integer.class);
        pn.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                // The callback receives null when no result came back. That case falls to the
                // network error toast instead of the result-code check.
                Integer resultCode = (Integer) result;
                if(resultCode != null) {
                    if(resultCode.equals(ResultCodes.SUCCESS)){
                        int loginType = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.LOGIN_TYPE, 0);
                        if (loginType == 2) { // 카카오 로그아웃
                            logoutKakao();
                        }else if(loginType == 3){ // 구글 로그아웃
                            signOutGoogleIfSignedIn();
                        }else{
                            clearSessionAndLogin();
                        }
                    }else {
                        //로그아웃 실패
                        Toast.makeText(MainActivity.this, "로그아웃 실패 ("+resultCode+")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                }else{
                    //통신 에러
                    Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
                logoutInProgress = false;
            }
        });
        pn.addRequestBody("userKey",SessionState.getUserKey());
        pn.addRequestBody("accessId",PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null));
        // THREAD_POOL_EXECUTOR runs this AsyncTask in parallel, instead of queueing it behind
        // other tasks on the default serial executor.
        pn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "logout");
    }
    /**
     * Clears every stored login field, so that on the next start tryAutoLogin finds type 0 with
     * auto-login off and goes to the login screen. It then opens the login screen, drops the
     * in-memory user and stops the background checker before finishing. Once the user is null,
     * isDriveMode reports relax mode.
     */
    private void clearSessionAndLogin(){
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.LOGIN_TYPE, 0);
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_AUTO_LOGIN, false);
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ACC_ID, null);
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null);
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.USER_KEY, null);
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.KAKAO_ID, 0L);
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.DEF_CAR_NO, null);
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.USER_NANE, null);
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.USER_MOBILE_NO, null);
        startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
        // Nulling the session user makes isDriveMode return false and onResume skip its routing
        // for the rest of this activity's life.
        SessionState.setUser(null);

        // 체커 종료
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ENABLE_CHECKER, false);
        CheckerUtil.getInstance().stopService(MainActivity.this);

        finishWithoutAnimation();
    }

    /**
     * googleSignInClient must already exist, so initGoogleSignIn has to be called first, as
     * loginWithMode does. Registering the listener with this activity ties it to the activity's
     * lifecycle, so it is removed if the activity stops before the task completes.
     */
    private void silentGoogleSignIn(final OnCompleteListener<GoogleSignInAccount> onCompleteListener) {
        Task<GoogleSignInAccount> task = googleSignInClient.silentSignIn();

        task.addOnCompleteListener(this, onCompleteListener);
    }
    /**
     * One receiver serves every action. It is registered with LocalBroadcastManager and also as a
     * context receiver, so a branch can run for a broadcast from either. Tab fragments are fetched
     * by fixed index (0 web view, 1 news feed, 2 chat list, 3 transport, 5 performance), so
     * reordering setupPagerFragments breaks these casts.
     */
    private void createActionReceiver() {
        // Every branch compares the action string exactly. Renaming an action in a sender, or in
        // registerReceivers, silently stops the matching branch from running.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("리시버", "값" + action);
                // Only logs, and only when the stored registrationComplete flag is true. Nothing
                // else changes for this action.
                if (action.equals("registrationComplete")) {
                    if (PreferenceStore.readFromPreferences(getApplicationContext(), "registrationComplete", false)) {
                        Log.i("MM", "FCM REGISTRATION_COMPLETE!!");
                    }
                } else if(action.equals("sentTokenToServer")){
                    // Registration is started again when the token is not yet marked as sent to
                    // the server. Each sentTokenToServer broadcast that arrives while that flag is
                    // false starts another attempt.
                    if(!PreferenceStore.readFromPreferences(getApplicationContext(), "sentTokenToServer", false)){
                        Log.d("PushUserID 2 ", "!sentToken Fcm 토큰 호출");
                        registerFcmToken();
                    }
                }else if (action.equals("FINISH_SPLASH_FRAGMENT")) {
                    // The start screen signals that it has finished, and the fragment covering
                    // main_container is handed to removeFragment so the tabs show.
                    refreshMainFragment();
                }else if (action.equals("TABLE_LIST_INIT")) {
                    // Fragment branches get their instance through getTabFragment, which needs
                    // pagerAdapter. createActionReceiver is only called after setupMainViews in
                    // handleLoginSuccess, so the adapter is set before this receiver can be
                    // registered.
                    WebViewFragment webViewFragment = (WebViewFragment) getTabFragment(0);
                    webViewFragment.tableListInit();
                } else if (action.equals("EXP_SET_DRIVE_MODE")) {
                    Log.d("Checker", "SET_DRIVE_MODE 브로드캐스트 수신");

                    // 드라이브 모드로 실행 설정
                    PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.APP_MODE, MainActivity.DRIVE_MODE);

                    // 드라이브 모드 화면으로 이동
                    startActivitySingleClear(MainActivity.this, DriveMainActivity.class);
                } else if (action.equals("EXP_SET_CONTRAINT_OBSERVE")) {
                    Log.d("BEAN", "SET_CONTRAINT_OBSERVE at RELAX_MODE");
                    Log.d("BEAN", "APPMODE " + PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.APP_MODE, -1));
                    // 휴식 모드 기능
                    if (PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.APP_MODE, RELAX_MODE) == RELAX_MODE) { // 휴식 모드
                        Log.d("BEAN", "SET_CONTRAINT_OBSERVE 브로드캐스트 수신 at RELAX_MODE");
                        DatabaseManager databaseManager = DatabaseManager.getInstance();
                        SQLiteDatabase db = databaseManager.openDatabase();
                        int count = ConstraintObserveTable.selectStartedCnt(db, PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.USER_KEY, null));
                        if (count == 0) {
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_CONSTRAINT_OBSERVE, false);
                            Log.d("BEAN", "강제관제모드 종료");

                            Intent intentEC = new Intent("EXP_END_C_OBSERVE_END_LTS");
                            sendBroadcast(intentEC);
                        } else {
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_CONSTRAINT_OBSERVE, true);
                            Log.d("BEAN", "강제관제모드");
                            startActivitySingleClear(MainActivity.this, DriveMainActivity.class);
                            LocationServiceHelper.getInstance().startService(getApplicationContext());
                        }
                        databaseManager.closeDatabase();
                    }
                } else if (action.equals("CHECKER_RESPONSE_200")) {

                    // This response arrives as a context broadcast. The transport fragment is
                    // looked up and, if present, reloaded with no order and an empty string.
                    if (getTabFragment(3) != null) {
                        TransportManageFragment transportManageFragment = (TransportManageFragment) getTabFragment(3);
                        transportManageFragment.refreshDisplay(null, "");
                    }

                    /*
                     * 채팅방 관련 로직
                     * */
                } else if (action.equals("FCM_CHAT_NOTIFY")) {
                    // A chat push updates the badge first. If its room number equals
                    // CHAT_CURRENT_ROOM (read as 0 when nothing is stored), the chat is forwarded
                    // by local broadcast to the chat screen that listens for it. Otherwise the
                    // chat list on tab 2 reloads, provided the pager exists.
                    Chat chat = (Chat) intent.getSerializableExtra("CHAT_NOTIFY");
                    if (chat != null) {
                        updateChatBadge();
                        if (PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.CHAT_CURRENT_ROOM, 0L) == chat.getChatRoomNo()) {
                            Intent chatMainIntent = new Intent("FCM_CHAT_NOTIFY_TO_CHAT_MAIN_ACTIVITY");
                            chatMainIntent.putExtra("CHAT_NOTIFY_TO_CHAT_MAIN_ACTIVITY", chat);
                            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(chatMainIntent);
                        } else if(mainViewPager != null && pagerAdapter != null){
                            ChatListFragment chatListFragment = (ChatListFragment) getTabFragment(2);
                            chatListFragment.chatRoomListInit();
                        }
                    }
                } else if (action.equals("FINISH_ACTIVITY")) {
                    // Any local FINISH_ACTIVITY broadcast closes this activity without an
                    // animation.
                    finishWithoutAnimation();

                    /*
                     * UI 변경 관련 로직
                     * */
                }else if (action.equals("MAIN_NAVI_NAME_INIT")) {
                    // Both drawer refreshes read the current SessionState user. Whoever sends
                    // these actions must update that user first, or the old name or picture is
                    // shown again.
                    updateNaviName();
                } else if (action.equals("MAIN_NAVI_PROFILE_INIT")) {
                    updateNaviProfileImage();
                } else if (action.equals("NEWS_FEED_LIST_INIT")) {
                    NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getTabFragment(1);
                    newsFeedFragment.postListInit();
                } else if (action.equals("CHAT_LIST_INIT")) {
                    ChatListFragment chatListFragment = (ChatListFragment) getTabFragment(2);
                    chatListFragment.chatRoomListInit();
                } else if (action.equals("TRANSPORT_LIST_INIT")) {
                    TransportManageFragment transportManageFragment = (TransportManageFragment) getTabFragment(3);
                    transportManageFragment.refreshDisplay(null, "");
                } else if (action.equals("PERFORMANCE_LIST_INIT")) {
                    PerformanceFragment performanceFragment = (PerformanceFragment) getTabFragment(5);
                    performanceFragment.refreshDisplay(false);
                } else if (action.equals("MAIN_COUNT_MESSAGE_INIT")) {
                    updateChatBadge();
                }
            }
        };
    }

    /**
     * Registers the single actionReceiver in two ways. LocalBroadcastManager covers the in-app
     * actions, and a non-exported context registration covers CHECKER_RESPONSE_200,
     * EXP_SET_DRIVE_MODE and EXP_SET_CONTRAINT_OBSERVE, which arrive as ordinary broadcasts.
     * EXP_SET_CONTRAINT_OBSERVE is in both sets, so a local send and a context send each reach the
     * same branch. onDestroy unregisters from both.
     */
    private void registerReceivers() {
        if (receiversRegistered) {
            return;
        }

        // Each action gets its own filter. LocalBroadcastManager keeps all of them for this one
        // receiver, and a single unregisterReceiver call in onDestroy removes them all.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("sentTokenToServer"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("FCM_CHAT_NOTIFY"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("TABLE_LIST_INIT"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("NEWS_FEED_LIST_INIT"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("CHAT_LIST_INIT"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("TRANSPORT_LIST_INIT"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("PERFORMANCE_LIST_INIT"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("MAIN_NAVI_PROFILE_INIT"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("MAIN_NAVI_NAME_INIT"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("MAIN_COUNT_MESSAGE_INIT"));

        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("FINISH_SPLASH_FRAGMENT"));

        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("FINISH_ACTIVITY"));

        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(actionReceiver, new IntentFilter("EXP_SET_CONTRAINT_OBSERVE"));

        // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to these
        // context registrations. Only this app, or the system, can trigger these branches.
        ContextCompat.registerReceiver(this, actionReceiver, new IntentFilter("CHECKER_RESPONSE_200"), ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(this, actionReceiver, new IntentFilter("EXP_SET_DRIVE_MODE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, actionReceiver, new IntentFilter("EXP_SET_CONTRAINT_OBSERVE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, actionReceiver, new IntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);


        receiversRegistered = true;
    }

    /**
     * Removes every lowercase e from a version name before it is split on dots. For example,
     * 2.3.1e becomes 2.3.1 and then compares as three numeric segments.
     */
    private String stripLetterE(String versionName) {
        return versionName.replace("e", "");
    }

    /**
     * Makes the conflict icon visible. Tapping it shows a non-cancelable dialog that names the
     * first conflict's table followed by the conflict notice text. The list is never empty here,
     * because checkDataConflicts only calls this for a list with at least one entry.
     */
    private void showDataConflictIcon(final ArrayList<Conflict> conflicts) {
        ImageView dataConflict = (ImageView) findViewById(R.id.imageview_data_conflict_error);
        dataConflict.setVisibility(View.VISIBLE);

        dataConflict.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConflictDialog conflictDialog = new ConflictDialog(MainActivity.this);
                conflictDialog.setCancelable(false);
                conflictDialog.setNotice(conflicts.get(0).getTablename() + getString(R.string.data_conflict_noti_string));
                conflictDialog.getWindow().setGravity(Gravity.CENTER);
                conflictDialog.show();
            }
        });
    }

    /**
     * Needs a logged-in user in SessionState and the drawer header built by setupNavigationDrawer,
     * which is where naviNameText is assigned.
     */
    private void updateNaviName() {
        naviNameText.setText(SessionState.getUser().getAccNm());
    }

    /**
     * An empty profile path means no picture, so the default avatar is set directly. Otherwise
     * Glide loads the URL with the PROFILE_SIGNATURE timestamp as cache key, crops it to a circle,
     * and shows the same default image if loading fails. Using the application context ties the
     * request to the application's lifecycle rather than this activity's.
     */
    private void updateNaviProfileImage() {
        String profileUrl = ImageUtil.getProfilePath(SessionState.getUser().getProfile());

        if (!profileUrl.equals("")) {

            String signature = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.PROFILE_SIGNATURE, null);

            Glide.with(getApplicationContext())
                    .load(profileUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .centerCropTransform()
                            .signature(new ObjectKey(signature))
                            .error(R.drawable.navi_profile_default)
                            .circleCrop()
                    )
                    .into(naviProfileImage);
        } else {
            naviProfileImage.setImageResource(R.drawable.navi_profile_default);
        }
    }

    /**
     * Gives each tab an inflated custom view with an icon and a hidden message counter. Tab 0
     * starts with its on icon because it is the page shown first and matches currentTabIndex 0.
     * The loop runs over tabOnIcons, so that array needs one entry per tab, and tabOffIcons at
     * least as many. The closing updateChatBadge needs tab 2's custom view to exist.
     */
    private void setTabIcons(TabLayout tabLayout){
        for (int i = 0; i < pagerAdapter.tabOnIcons.length; i++) {
            Log.d("프래그먼트 크기", "=  " + pagerAdapter.tabOnIcons.length);
            RelativeLayout customTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.main_tab_layout, null);
            ImageView tabImage = (ImageView) customTab.findViewById(R.id.main_tablayout_image);
            TextView messageCount = (TextView) customTab.findViewById(R.id.main_tablayout_count_message);

            if (i == 0) {
                tabImage.setImageResource(pagerAdapter.tabOnIcons[i]);
            } else {
                tabImage.setImageResource(pagerAdapter.tabOffIcons[i]);
            }

            messageCount.setVisibility(View.GONE);
            tabLayout.getTabAt(i).setCustomView(customTab);
        }

        updateChatBadge();
    }

    /**
     * Connects the drawer toggle to the toolbar and fills the header: mode toggle, avatar, name,
     * account id and settings icon. Several header fields read SessionState.getUser(), so this
     * must run after login has set the user.
     */
    private void setupNavigationDrawer(Toolbar toolbar) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to whether the drawer is currently open.
        toggle.syncState();

        // 메뉴 선택 리스너
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        final View headerView = navigationView.getHeaderView(0);

        // 휴식모드, 드라이브모드 버튼
        MultiStateToggleButton toggle_multi =
                (MultiStateToggleButton) headerView.findViewById(R.id.navi_toggle_btn);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.navi_toggle_btn_layout_width),
                LinearLayout.LayoutParams.MATCH_PARENT);

        ImageButton relaxMode = new ImageButton(this);
        relaxMode.setLayoutParams(params);
        relaxMode.setImageResource(R.drawable.navi_toggle_relax_on);

        ImageButton driveMode = new ImageButton(this);
        driveMode.setLayoutParams(params);
        driveMode.setImageResource(R.drawable.navi_toggle_drive_off);

        View[] views = new View[]{relaxMode, driveMode};
        // Button 0 (relax) starts selected. The listener's value is compared to DRIVE_MODE, so the
        // button order must stay relax, then drive.
        toggle_multi.setButtons(views, new boolean[]{true, false});

        // 드라이브 모드일 때
        toggle_multi.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                // Switching to drive mode requires a default car. A null, empty or literal "null"
                // default car id shows the warning dialog, and APP_MODE is left as it was. With a
                // car, APP_MODE is saved before the broadcast and before DriveMainActivity opens.
                // Picking relax only closes the drawer.
                if (value == DRIVE_MODE) {
                    Log.i("onValueChanged", "DRIVE_MODE");
                    String carNo = SessionState.getUser().getDefaultCarMgmtId();
                    if (carNo == null || carNo.equals("") || carNo.equals("null")) {
                        showWarningDefaultCar();
                    } else {
                        // 드라이브 모드로 실행 설정
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.APP_MODE, MainActivity.DRIVE_MODE);
                        Log.d("Checker", "SET_DRIVE_MODE_BY_USER");
                        Intent intent2 = new Intent("EXP_SET_DRIVE_MODE_BY_USER");
                        sendBroadcast(intent2);

                        // 드라이브 모드 화면으로 이동
                        startActivitySingleClear(MainActivity.this, DriveMainActivity.class);
                    }
                }

                closeDrawer();
            }
        });

        naviProfileImage = (ImageView) headerView.findViewById(R.id.navi_profile);
        updateNaviProfileImage();

        naviProfileImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySingleClear(MainActivity.this, UserInfoActivity.class, "USER_INFO", SessionState.getUser());
                closeDrawer();
            }
        });

        naviNameText = (TextView)headerView.findViewById(R.id.navi_name);
        // The name and account id rows get empty click listeners, which makes them clickable so a
        // tap on them does nothing.
        naviNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        updateNaviName();

        TextView userEmail = (TextView) headerView.findViewById(R.id.navi_email);
        userEmail.setText(SessionState.getUser().getAccId());
        userEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final ImageView setting = (ImageView) headerView.findViewById(R.id.navi_setting);
        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySingleClear(MainActivity.this, InfoModifyActivity.class);
                closeDrawer();
            }
        });
    }

    /**
     * The order of fragments here is what TOOLBAR_IMAGE, the adapter's icon arrays and every
     * getTabFragment index rely on. Adding or moving a tab means updating all of them together. An
     * exception anywhere in this block is only printed.
     */
    private void setupPagerFragments(ViewPager viewPager) {
        try {
            MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
            pagerAdapter = adapter; // 프래그먼트 목록을 가져오기 위해 설정
            adapter.addFragment(WebViewFragment.newInstance(0), "Category 1");
            adapter.addFragment(new NewsFeedFragment(), "Category 2");
            adapter.addFragment(new ChatListFragment(), "Category 3");
            adapter.addFragment(new TransportManageFragment(), "Category 4");
            adapter.addFragment(new OpenFreightFragment(), "Category 5");
            adapter.addFragment(new PerformanceFragment(), "Category 6");
            adapter.addFragment(new TaxManageFragment(), "Category 7");
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.d("뷰페이저", "포지션 " + position);

                    // The previously selected tab gets its off icon back before currentTabIndex is
                    // updated. Only then is the new index stored and its on icon, the toolbar
                    // title and the FAB visibility set. Example: moving from tab 2 to tab 4 turns
                    // tab 2 off, stores 4, turns tab 4 on, shows the tax-free title at index 4 and
                    // hides the FAB.
                    ImageView offTabImage = (ImageView) tabLayout.getTabAt(currentTabIndex).getCustomView().findViewById(R.id.main_tablayout_image);
                    offTabImage.setImageResource(pagerAdapter.tabOffIcons[currentTabIndex]);

                    currentTabIndex = position;

                    ImageView ontabImage = (ImageView) tabLayout.getTabAt(currentTabIndex).getCustomView().findViewById(R.id.main_tablayout_image);
                    ontabImage.setImageResource(pagerAdapter.tabOnIcons[currentTabIndex]);

                    toolbarImage.setImageResource(TOOLBAR_IMAGE[currentTabIndex]);

                    // The FAB only has actions for tabs 0, 2 and 3; see fabClickListener.
                    if (position == 0 || position == 2 || position == 3) {
                        fab.show();
                    } else {
                        fab.hide();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // FAB 클릭 리스너
    private OnClickListener fabClickListener = new OnClickListener() {
        // On the table tab the FAB creates a table; on the chat tab it adds a table; on the
        // transport tab it opens arrival confirmation. Other tabs hide the FAB.
        @Override
        public void onClick(View v) {
            if (currentTabIndex == 0) {
                startActivitySingleClear(MainActivity.this, TableCreateActivity.class);
            } else if (currentTabIndex == 2) {
                startActivitySingleClear(MainActivity.this, ChatAddTableActivity.class);
            } else if (currentTabIndex == 3) {
                startActivitySingleClear(MainActivity.this, TransportArrivalConfrimActivity.class);
            }
        }
    };

    /**
     * Shown when checkApkHash gets a replica flag from the server. The dialog cannot be dismissed,
     * and its only button kills the process and exits, so login never continues after it.
     */
    private void showTamperingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.tampering_detected))
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Builds the login failure message and appends the error in parentheses only when it is
     * nonzero; for example, 503 gives the message followed by " (503)". Every caller here passes
     * 0, so the bare message appears. The only button finishes the activity, and show is wrapped
     * in a try so a failed show only prints the error.
     */
    private void showLoginFailDialog(int error) {
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.main_login_by_key_fail));
        if(error != 0) {
            sb.append(" (");
            sb.append(String.valueOf(error));
            sb.append(")");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(sb.toString()).setCancelable(false).setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finishWithoutAnimation();
                    }
                });

        Dialog dialog = builder.create();
        try{
            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Confirm opens the app update and finishes. Cancel depends on code: 1, sent for a major or
     * minor mismatch, finishes the activity. 2, sent when the app's patch number is behind, goes
     * on with loginWithMode in the given mode, so login is still possible.
     */
    private void showUpdateDialog(final int code, final int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.main_app_update))
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        CommonUtils.appUpdate(MainActivity.this);
                        finishWithoutAnimation();
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (code == 1) {
                    finishWithoutAnimation();
                } else {
                    loginWithMode(mode);
                }
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @brief 앱 시작 시 공지사항 시작 팝업 처리
     */
    private void showPopupNotice() {
        // A stored time other than the default means "don't show today" was chosen. If that time
        // falls on today the popup is skipped; otherwise the server is asked for the popup notice.
        // Only a successful response with a body and CODE_OK opens the non-cancelable
        // NoticeDialog. A network failure is only reported to Crashlytics.
        Long notShowTimeWithSetTime = PreferenceStore.readFromPreferences(this, PreferenceStore.NOT_SHOW_TODAY_WITH_SET_TIME,
                PreferenceStore.DEFAULT_VALUE_NOT_SHOW_TODAY);

        // 오늘 하루 보지 않기 상태
        if (notShowTimeWithSetTime != PreferenceStore.DEFAULT_VALUE_NOT_SHOW_TODAY) {
            boolean isToday = DateUtil.isToday(new Date(notShowTimeWithSetTime));
            if (isToday) {
                return;
            }
        }

        Call<BaseDTO<Notice>> callPopupNoti = ApiUtils.getAPIService().getPopupNoti();

        // Tracked in pendingCalls so onDestroy can cancel it. Both callbacks remove it before
        // doing anything else.
        pendingCalls.add(callPopupNoti);
        callPopupNoti.enqueue(new Callback<BaseDTO<Notice>>() {
            @Override
            public void onFailure(Call<BaseDTO<Notice>> call, Throwable t) {
                pendingCalls.remove(call);

                FirebaseCrashlytics.getInstance().recordException(t);
            }

            @Override
            public void onResponse(Call<BaseDTO<Notice>> call, Response<BaseDTO<Notice>> response) {
                pendingCalls.remove(call);

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode().equals(ResultCodes.CODE_OK)) {
                        NoticeDialog popupNotice = new NoticeDialog(MainActivity.this);
                        popupNotice.setCancelable(false);
                        popupNotice.setNotice(response.body().getData());
                        popupNotice.getWindow().setGravity(Gravity.CENTER);
                        try {
                            popupNotice.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The local session is cleared only once the sign-out task completes. onComplete runs whether
     * the task succeeded or failed, so a failed Google sign-out still logs the user out locally.
     */
    private void googleSignOut() {
        googleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        clearSessionAndLogin();
                    }
                });
    }

    /**
     * @brief 첫 실행화면 출력
     */
    private void showStartFragment() {
        // Locks the drawer shut and covers main_container with the splash fragment while the login
        // chain runs. handleLoginSuccess unlocks the drawer, and refreshMainFragment later hands
        // this fragment to removeFragment.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        SplashFragment fragment = new SplashFragment();
        replaceFragment(R.id.main_container, fragment, false);
    }

    /**
     * Runs in onCreate before the login chain starts, copying a table invite from the launch URI
     * into preferences. The car type is trimmed by seven characters, as in handleTableUrlInvite.
     * Any exception, such as a missing or too short car type, is caught and shows the first
     * numbered invite error toast. Nothing is stored in that case.
     */
    private void saveTableInviteFromIntent() {
        final Uri uri = getIntent().getData();

        Log.d("테이블초대URL", "맨처음uri : " + uri);
        if (uri != null) {
            try {
                String tableUrlCheck = uri.getQueryParameter("TABLE_URL_INVITE");
                Log.d("테이블초대URL", "uri 초대 : " + tableUrlCheck);
                if (tableUrlCheck != null && tableUrlCheck.equals("TABLE_URL_INVITE")) {
                    final String USER_KEY = uri.getQueryParameter("TABLE_URL_INVITE_USER_KEY");
                    final String TABLE_NO = uri.getQueryParameter("TABLE_URL_INVITE_TABLE_NO");
                    final String CAR_NO = uri.getQueryParameter("TABLE_URL_INVITE_CAR_NO");
                    final String CAR_TYPE = uri.getQueryParameter("TABLE_URL_INVITE_CAR_TYPE");
                    // Example of the trim: a car type of ten characters keeps its first three. A
                    // value shorter than seven throws before any preference is written.
                    final String SUB_STRING_CAR_TYPE = CAR_TYPE.substring(0, CAR_TYPE.length()-7);

                    PreferenceStore.saveToPreferences(this, PreferenceStore.TABLE_INVITE_CAR_NO, CAR_NO);
                    PreferenceStore.saveToPreferences(this, PreferenceStore.TABLE_INVITE_CAR_TYPE, SUB_STRING_CAR_TYPE);
                    PreferenceStore.saveToPreferences(this, PreferenceStore.TABLE_INVITE_TABLE_NO, TABLE_NO);
                    PreferenceStore.saveToPreferences(this, PreferenceStore.TABLE_INVITE_USER_KEY, USER_KEY);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "1.초대장에 문제가 있습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @brief Preference 에 저장된 로그인 방식에 따라 로그인 수행.
     * @param mode 1: 유저키, 2: 카카오, 3: 구글
     */
    private void loginWithMode(int mode) {
        // A mode other than 1, 2 or 3 does nothing. For Google (mode 3) a new client is built and
        // a silent sign-in attempted. Only a successful task with a non-null account passes that
        // account's ID token on. Any other outcome, or an exception inside the try, ends with the
        // refresh failure toast and finishes the activity.
        if (mode == 1) {
            loginWithUserKey();
        } else if (mode == 2) {
            loginWithKakao();
        } else if (mode == 3) {
            initGoogleSignIn();
            silentGoogleSignIn(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    try {
                        if (task.isSuccessful() && task.getResult() != null) {
                            loginWithGoogleToken(task.getResult().getIdToken());
                            return;
                        }
                    } catch (Exception e) {
                        Log.i("Expresso", "ERROR : refreshGoogleId " + e.getMessage());
                    }
                    Toast.makeText(MainActivity.this, "구글 어카운트 유효토큰 갱신에 실패하였습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    finishWithoutAnimation();
                }
            });
        }
    }

    /**
     * Compares the server version with the installed one, segment by segment, after removing e and
     * splitting on dots; both need at least three segments. The first differing segment decides. A
     * different major number always shows the update dialog with code 1. A minor or patch
     * difference passes only when the server's number is lower than the app's. Equal versions
     * pass.
     */
    private boolean isVersionAcceptable(String versionNo, int mode) {

        String[] versionStrArr = stripLetterE(versionNo).split("\\.");
        String[] appVersionStrArr = stripLetterE(getAppVersionName()).split("\\.");

        //사용자의 App version 정보가 서버보다 낮으면 업데이트 유도한다.
        if (!versionStrArr[0].equals(appVersionStrArr[0])) {
            showUpdateDialog(1, mode);
            return false;
        } else if (!versionStrArr[1].equals(appVersionStrArr[1])) {
            // Example: server 2.4.0 against app 2.5.1 gives 4 < 5, so the app is newer and login
            // goes on. Server 2.6.0 against the same app gives 6 < 5, which is false, so the
            // dialog shows with code 1 and Cancel finishes.
            boolean versionFlag = Integer.parseInt(versionStrArr[1]) < Integer.parseInt(appVersionStrArr[1]);
            if (versionFlag) {
                return true;
            } else {
                showUpdateDialog(1, mode);
                return false;
            }
        } else if (!versionStrArr[2].equals(appVersionStrArr[2])) {
            // Example: server 2.5.3 against app 2.5.1 gives 3 < 1, which is false, so the dialog
            // shows with code 2, where Cancel still continues the login.
            boolean devVersionFlag = Integer.parseInt(versionStrArr[2]) < Integer.parseInt(appVersionStrArr[2]);
            if (devVersionFlag) {
                return true;
            } else {
                showUpdateDialog(2, mode);
                return false;
            }
        }
        return true;
    }

    /**
     * First network step of auto-login. A failed or empty version response shows the login failure
     * dialog, whose button finishes this activity. Otherwise the server version and the login mode
     * go to checkApkHash.
     */
    private void checkAppVersion(final int mode) {
        ApiUtils.getAPIService().getAppVersion().enqueue(new Callback<Version>() {
            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                showLoginFailDialog(0);

                FirebaseCrashlytics.getInstance().recordException(t);
            }

            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Version version = response.body ();
                    checkApkHash(version.getVersionNo(), mode);
                } else {
                    showLoginFailDialog(0);
                }
            }
        });
    }
    /**
     * A null ID token sends the user to the login screen. Otherwise the token is saved and posted
     * with login type 3. A non-OK code or a null result shows a toast, signs the Google account
     * out and opens the login screen. The device type, FCM registration id and, when usable, the
     * access id go in the same request body.
     */
    private void loginWithGoogleToken(String idTokenString) {
        if (idTokenString != null) {
            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.GOOGLE_ID_TOKEN, idTokenString);
        } else {
            startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
            finishWithoutAnimation();

            return;
        }

        LoginPost post = new LoginPost();

        post.setContext(MainActivity.this);
        post.setReturnClass(LoginDTOv2.class);
        post.setCallBack(new LoginPost.PostCallBack() {
            @Override
            public void onResult(Object result) {
                LoginDTOv2 loginDto = (LoginDTOv2) result;
                if (loginDto != null) {
                    if (loginDto.getCode().equals(ResultCodes.CODE_OK)) {
                        handleLoginSuccess(loginDto.getUserSessionInfo());
                    } else {
                        Toast.makeText(MainActivity.this, "error 2 : " + loginDto.getMessage(), Toast.LENGTH_SHORT).show();

                        googleSignOut();
                        startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
                        finishWithoutAnimation();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "알 수 없는 에러\n 관리자에게 문의해주세요.", Toast.LENGTH_SHORT).show();

                    googleSignOut();
                    startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
                    finishWithoutAnimation();
                }
            }
        });

        post.addRequestBody("deviceType", "A");
        post.addRequestBody("idTokenString", idTokenString);
        post.addRequestBody("loginType", 3);
        post.addRequestBody("registrationId", PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.REGIST_ID, null));

        String accessId = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null);

        // The stored access id is sent only when it is non-null, non-empty and not the text
        // "null"; otherwise the field is left out of the request.
        if (accessId != null && !accessId.equals("") && !accessId.equals("null")) {
            post.addRequestBody("accessId", PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null));
        }

        // The Kakao login posts to the same path. The loginType value in the body, 3 here and 2
        // there, is what differs.
        post.execute("v2/login/a");
    }

    /**
     * initializeInstance must run before getInstance, and this is where that happens. The account
     * is inserted into or updated in the local base table, keyed by SessionState.getUserKey(), so
     * the session user key must be set before the call. A null cursor from BaseTable.select means
     * a new user and leads to insert; otherwise the row is updated and the cursor closed.
     */
    public static void initDataBase(Context context, Ac_tbm_acc accAtm) {
        DatabaseManager.initializeInstance(context);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase db = databaseManager.openDatabase();

        Cursor cursor;
        //기존 유저 및 신규유저 여부를 판별한다.
        cursor = BaseTable.select(db, SessionState.getUserKey());

        if (cursor == null) {
            //신규 유저 정보를 저장한다.
            BaseTable.insert(db, accAtm);
        } else {
            //기존 유저 정보를 갱신한다.
            BaseTable.update(db, SessionState.getUserKey(), accAtm);
            cursor.close();
        }

        databaseManager.closeDatabase();
    }

    /**
     * Scans up to ten recent tasks and reports whether any has DriveMainActivity or
     * TableMainActivity as its top activity. It matches on full class names, so moving or renaming
     * either class breaks the check. Since API 21, getRunningTasks returns only the caller's own
     * tasks. The scan stops at the first null class name.
     */
    public static boolean isDriveOrTableMainInStack(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);

        for (ActivityManager.RunningTaskInfo taskInfo_ : taskInfo) {
            String className = taskInfo_.topActivity.getClassName();

            if (className == null) {
                break;
            }

            if (className.equals("net.talrarel.expresso.ui.drive.DriveMainActivity") || className.equals("net.talrarel.expresso.ui.table.tablemain.TableMainActivity")) {
                return true;
            }
        }

        return false;
    }
    /**
     * @brief 단말기가 타블렛인지 체크
     */

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout and compares them with LARGE. Both LARGE and XLARGE
        // screens are treated as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Kakao auto-login posts the stored Kakao id as idTokenString with login type 2. A stored id
     * of 0, the value clearSessionAndLogin writes, skips the request and opens the login screen. A
     * non-OK code shows the server message before going to the login screen. A null result goes
     * there without a toast.
     */
    private void loginWithKakao() {
        long kakaoId = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.KAKAO_ID, 0L);
        if (kakaoId != 0L) {
            LoginPost post = new LoginPost();

            post.setContext(MainActivity.this);
            post.setReturnClass(LoginDTOv2.class);
            post.setCallBack(new LoginPost.PostCallBack() {
                @Override
                public void onResult(Object result) {
                    LoginDTOv2 loginDto = (LoginDTOv2) result;

                    if (loginDto != null) {
                        if (loginDto.getCode().equals(ResultCodes.CODE_OK)) {
                            handleLoginSuccess(loginDto.getUserSessionInfo());
                        } else {
                            Toast.makeText(MainActivity.this, "error : " + loginDto.getMessage(), Toast.LENGTH_SHORT).show();
                            startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
                            finishWithoutAnimation();
                        }
                    } else {
                        startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
                        finishWithoutAnimation();
                    }
                }
            });

            post.addRequestBody("deviceType", "A");
            post.addRequestBody("idTokenString", kakaoId);
            post.addRequestBody("loginType", 2);
            post.addRequestBody("pocId", "IA30");
            post.addRequestBody("registrationId", PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.REGIST_ID, null));

            String accessId = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null);

            if (accessId != null && !accessId.equals("") && !accessId.equals("null")) {
                post.addRequestBody("accessId", PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null));
            }

            post.execute("v2/login/a");
        } else {
            startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
            finishWithoutAnimation();
        }
    }

    /**
     * Uses the stored user key and falls back to the one in SessionState; with neither, the login
     * screen opens. The request goes to the user-key login path without device type or login type
     * fields. Any non-OK or null result shows a toast and opens the login screen.
     */
    private void loginWithUserKey() {
        String userKey = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.USER_KEY, null);
        //저장된 userKey 가 없으면 세션의 userKey 를 사용한다.
        if (userKey == null) {
            userKey = SessionState.getUserKey();
        }
        if (userKey != null) {
            LoginPost post = new LoginPost();

            post.setContext(MainActivity.this);
            post.setReturnClass(LoginDTOv2.class);
            post.setCallBack(new LoginPost.PostCallBack() {
                @Override
                public void onResult(Object result) {
                    LoginDTOv2 loginDto = (LoginDTOv2) result;
                    if (loginDto != null) {
                        if (loginDto.getCode().equals(ResultCodes.CODE_OK)) {
                            handleLoginSuccess(loginDto.getUserSessionInfo());
                        } else {
                            Toast.makeText(MainActivity.this, "error : \n" + loginDto.getMessage(), Toast.LENGTH_SHORT).show();
                            startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
                            finishWithoutAnimation();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
                        finishWithoutAnimation();
                    }
                }
            });

            post.addRequestBody("userKey", userKey);
            post.addRequestBody("pocId", "IA30");
            post.addRequestBody("registrationId", PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.REGIST_ID, null));

            String accessId = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null);

            if (accessId != null && !accessId.equals("") && !accessId.equals("null")) {
                post.addRequestBody("accessId", PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null));
            }

            post.execute("v2/login/userKey");
        } else {
            startActivitySingleClear(MainActivity.this, LoginMainActivity.class);
            finishWithoutAnimation();
        }
    }

    /**
     * Sends the installed APK's hash and version name, and the server's answer decides the next
     * step. A replica flag ends in the tampering dialog. Otherwise the version check runs, and
     * only an acceptable version goes on to loginWithMode. A non-OK code shows the server message
     * and goes no further; a transport failure or unsuccessful response shows the login failure
     * dialog.
     */
    private void checkApkHash(final String versionNo, final int mode) {
        final QueryMap queryMap = new QueryMap();
        final HashMap<String,String> map = queryMap.addQuery("md5", AppHashUtil.getApkHash(getBaseContext()))
                .addQuery("version", getAppVersionName()).build();
        ApiUtils.getAPIService().checkHash(map).enqueue(new Callback<ReplicaDTO> (){
            @Override
            public void onFailure(Call<ReplicaDTO> call, Throwable t) {
                showLoginFailDialog(0);

                FirebaseCrashlytics.getInstance().recordException(t);
            }

            @Override
            public void onResponse(Call<ReplicaDTO> call, Response<ReplicaDTO> response) {
                ReplicaDTO dto = response.body();
                if (response.isSuccessful() && dto != null) {
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        if (dto.isReplica()) {
                            showTamperingDialog();
                        } else {
                            if (!isVersionAcceptable(versionNo, mode)) {
                                return;
                            }

                            loginWithMode(mode);
                        }
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showLoginFailDialog(0);
                }
            }
        });
    }

    /**
     * Asks the server for data conflicts with user type U. Only an OK result with a non-empty list
     * shows the conflict icon; failures are ignored apart from removing the call from
     * pendingCalls.
     */
    private void checkDataConflicts() {
        final QueryMap queryMap = new QueryMap();
        final HashMap<String,String> map = queryMap.addQuery("userType", "U").build();
        Call<BaseDTO<ArrayList<Conflict>>> call = ApiUtils.getAPIService().checkDataConflict(map);

        pendingCalls.add(call);

        call.enqueue(new Callback<BaseDTO<ArrayList<Conflict>>>() {
            @Override
            public void onFailure(Call<BaseDTO<ArrayList<Conflict>>> call, Throwable t) {
                pendingCalls.remove(call);
            }

            @Override
            public void onResponse(Call<BaseDTO<ArrayList<Conflict>>> call, Response<BaseDTO<ArrayList<Conflict>>> response) {
                pendingCalls.remove(call);

                if (response.isSuccessful()) {
                    BaseDTO<ArrayList<Conflict>> dto = response.body();
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        if (dto.getData() != null && dto.getData().size() != 0) {
                            showDataConflictIcon(dto.getData());
                        }
                    }
                }
            }
        });
    }

    // GooglePlay Sevices App version check
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishWithoutAnimation();
                    }
                }).show();
                Log.i("MM", "GoogleApiAvailability getErrorDialog");
            } else {
                Log.i("MM", "This device is not supported.");
                finish();
            }
            return false;
        }

        Log.i("MM", "GoogleApiAvailability SUCCESS!!");
        return true;
    }

    /**
     * Does nothing when the permission is already granted. If the system says a rationale should
     * be shown, an explanation dialog asks first and OK makes the request; otherwise the request
     * goes straight out. The result comes back in onRequestPermissionsResult under
     * MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE.
     */
    private void requestStoragePermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("STORAGE 권한 필요");
                alertDialog.setMessage("이 앱은 사진, 미디어, 파일 권한이 필요합니다. 이 기능을 사용하려면 동의하십시오");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                    }
                });
                alertDialog.create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Called from onResume after a sign-up. When the server answers with CODE_OK, tableInfo opens
     * the returned table with its car number and type and no inviting user key.
     */
    private void checkTableInvitation() {
        Call<BaseDTO<TableDetail>> call = ApiUtils.getAPIService().checkTableInvitation();

        pendingCalls.add(call);

        call.enqueue(new Callback<BaseDTO<TableDetail>>() {
            @Override
            public void onFailure(Call<BaseDTO<TableDetail>> call, Throwable t) {
                pendingCalls.remove(call);
            }

            @Override
            public void onResponse(Call<BaseDTO<TableDetail>> call, Response<BaseDTO<TableDetail>> response) {
                pendingCalls.remove(call);

                if (response.isSuccessful() && response.body() != null) {
                    BaseDTO<TableDetail> dto = response.body();
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        tableInfo(MainActivity.this, dto.getData().getTableno(), null, dto.getData().getCarNo(), dto.getData().getCarType());
                    }
                }
            }
        });
    }

    private void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. It places no call, so no call
     * permission is needed.
     */
    private void dialPhone() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:15550100"));
        startActivity(callIntent);
    }

    /**
     * Hands whatever fragment is currently in main_container, normally the start screen from
     * showStartFragment, to removeFragment. The tab pager behind it is not reloaded by this call.
     */
    private void refreshMainFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prevFragment = fm.findFragmentById(R.id.main_container);
        removeFragment(prevFragment);
    }

    /**
     * Reads this package's own version name. If the lookup fails, the exception is rethrown
     * unchecked, so callers such as isVersionAcceptable and checkApkHash never get a null from
     * here.
     */
    private String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Fetches detail for the given table number and opens TableMainActivity with it. A non-null
     * user key is stored on the detail as the inviter. Car number and type are added as extras
     * only when both are non-null. The context must be an Activity, because it is cast to one to
     * turn off the transition. A non-OK code or null result only shows a toast.
     */
    public static void tableInfo(final Context context, final long TABLE_NO, final String userKey, final String carNo, final String carType) {
        PostNew post = new PostNew();
        post.setContext(context);
        post.setReturnClass(TablesDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                TablesDTO dto = (TablesDTO) result;
                if (dto != null) {
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        if (userKey != null) {
                            dto.getTabledetail().setInviteUserKey(userKey);
                        }

                        if (carNo != null && carType != null) {
                            Intent intent = new Intent(context, TableMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("TABLE_MAIN", dto.getTabledetail());
                            intent.putExtra("TABLE_CAR_NO", carNo);
                            intent.putExtra("TABLE_CAR_TYPE", carType);

                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        } else{
                            Intent intent = new Intent(context, TableMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("TABLE_MAIN", dto.getTabledetail());

                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    } else {
                        Toast.makeText(context, "알 수 없는 에러~~ ("+dto.getCode()+")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                        Log.d("테이블", "에러" + dto.getCode());
                    }
                } else {
                    Toast.makeText(context, "네트워크 연결을 확인해주세요", Toast.LENGTH_SHORT).show();
                }
            }
        });

        post.addRequestBody("accessId", PreferenceStore.readFromPreferences(context, PreferenceStore.ACCESS_ID, null));
        // The body carries the session's own user key. The userKey parameter is used only to mark
        // the inviter on the returned detail.
        post.addRequestBody("userKey", SessionState.getUserKey());
        post.addRequestBody("tableNo", TABLE_NO);
        post.execute("join/table/getDetailTableInfo");
    }

    /**
     * Requests an ID token for the server client id from resources, plus the account id and
     * e-mail; loginWithGoogleToken posts that ID token. Each call replaces googleSignInClient with
     * a new client.
     */
    private void initGoogleSignIn() {
        String WEB_CLIENT_ID = getString(R.string.google_server_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(WEB_CLIENT_ID)
                .requestId()
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }
    /**
     * Continues only when Play services are usable. Otherwise checkPlayServices has already shown
     * a resolution dialog or finished the activity. The registration work is both started as a
     * service and enqueued through enqueueWork.
     */
    private void registerFcmToken() {
        if (checkPlayServices()) {
            // Start IntentService to register this application with FCM.
            Intent intent = new Intent(MainActivity.this, RegistrationIntentService.class);
            startService(intent);

            new RegistrationIntentService();
            RegistrationIntentService.enqueueWork(MainActivity.this, intent);
        } else {
            Log.d("PushUserID", "No valid Google Play Services APK found.");
        }
    }
    /**
     * Returns whatever the adapter's getItem gives for a page index. Callers cast the result to
     * that tab's type, so the index must match setupPagerFragments, and pagerAdapter must be set
     * or this throws NullPointerException.
     */
    private Fragment getTabFragment(int index) {
        return pagerAdapter.getItem(index);
    }
    /**
     * The client exists only after initGoogleSignIn has run in this activity instance, which
     * happens on the Google auto-login path. Without a client, this method does nothing.
     */
    private void signOutGoogleIfSignedIn(){
        if (googleSignInClient != null) {
            googleSignOut();
        }
    }

    /**
     * In relax mode the pager first jumps to the transport tab, then
     * TransportArrivalConfrimActivity opens on top, so going back lands on that tab. In drive mode
     * the drive screen opens instead, without any extra.
     */
    private void openTransportArrival() {
        if (isDriveMode()) {
            startActivitySingleClear(this, DriveMainActivity.class);
        } else {
            if(mainViewPager != null && pagerAdapter != null){
                mainViewPager.setCurrentItem(3, false);
            }

            startActivitySingleClear(MainActivity.this, TransportArrivalConfrimActivity.class);
            refreshMainFragment();
        }
    }
    /**
     * Drive mode forwards the room to DriveMainActivity. In relax mode the chat list on tab 2 is
     * reloaded and the room opened in ChatMainActivity, but only when the pager exists.
     * refreshMainFragment runs in relax mode either way.
     */
    private void openChatFromNotification(ChatRoom chatRoom) {
        if (isDriveMode()) {
            startActivitySingleClear(this, DriveMainActivity.class, "CHAT_NOTIFICATION_CLICK", chatRoom);
        } else {
            if(mainViewPager != null && pagerAdapter != null){
                mainViewPager.setCurrentItem(2, false);

                ((ChatListFragment) getTabFragment(2)).chatRoomListInit();

                startActivitySingleClear(MainActivity.this, ChatMainActivity.class, "CHAT_MAIN", chatRoom);
            }

            refreshMainFragment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9000 is the Play services error dialog from checkPlayServices. 9003 and 9004 belong to
        // the transport tab.
        if (requestCode == 9000) {
            // Google Play 서비스 오류 다이얼로그가 취소된 경우
            if (resultCode == RESULT_CANCELED) {
                finishWithoutAnimation();
            }
        } else if (requestCode == 9003 || requestCode == 9004) {
            TransportManageFragment transportManageFragment = (TransportManageFragment) getTabFragment(3);
            transportManageFragment.ImageResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // beforeBackPressed runs on every press. An open drawer takes the press and closes;
        // otherwise backPressCloseHandler decides what happens.
        beforeBackPressed();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            backPressCloseHandler.onBackPressed();
        }
    }


    /**
     * 기본 화면 시작.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout shell is set up here; views, the receiver and routing wait for the
        // asynchronous login chain to reach handleLoginSuccess. The FCM token is registered again
        // only when a registration id is already stored. The table invite is saved before login so
        // it is kept whichever way the login chain ends.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Log.d("생명주기", "MainActivity onCreate");

        // firebase 설정
        FirebaseAnalytics.getInstance(this);



        // Check and start push service, 이전에 Fcm 등록에 성공적이었는지 여부 체크
        if (PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.REGIST_ID, null) != null) {
            Log.d("PushUserID 1 ", "token != null Fcm 토큰 호출");
            registerFcmToken();
        }



        // 테이블 초대장을 받았다면, intent 파싱 후 preference 에 저장.
        saveTableInviteFromIntent();

        // 1. 저장된 로그인 타입에 따라 로그인 시도.
        // 2. 저장된 로그인 타입이 없거나, 로그인 실패 시
        //    로그인 화면으로 전환.
        if(tryAutoLogin()) {
            // IS_APP_RUNNING is set to true only when an auto-login check has started. onDestroy
            // sets it back to false.
            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_APP_RUNNING, true);

            // 화면 블라인드용
            showStartFragment();

            Log.d("생명주기", "오토로그인이 끝난 상태");
        }

        // 차량상태, 배차상태 등 각종 코드 값 로드
        AllocationStatusCodes.getInstance();
        AllocationTypeCodes.getInstance();
        CarTypeCodes.getInstance();
        EmptyCarTypeCodes.getInstance();
        LoadWayCodes.getInstance();
        CarriageTypeCodes.getInstance();
        TonnageCodes.getInstance();

        // sdcard  권한 확인
        requestStoragePermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.d("생명주기", "MainActivity onDestroy");

        // Only unregisters when registration happened. Each of the two unregister calls removes
        // every filter this receiver holds in that registry.
        if (receiversRegistered) {
            LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(actionReceiver);
            unregisterReceiver(actionReceiver);
            receiversRegistered = false;
        }

        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_APP_RUNNING, false);

        // Cancels the popup, conflict and invitation requests still in flight. A cancelled call
        // reports through onFailure, whose handlers here only remove the call and, for the popup,
        // record the exception; no dialog or icon is shown.
        for (Call call : pendingCalls) {
            call.cancel();
        }

        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Logout is refused while IS_CONSTRAINT_OBSERVE is set, and ignored while an earlier
        // logout request is still running. Every selection closes the drawer and returns true,
        // which marks the item as selected in the NavigationView.
        int id = item.getItemId();

        if (id == R.id.navi_notice) {
            startActivitySingleClear(this, NoticeActivity.class);
        } else if (id == R.id.navi_inquiry) {
            dialPhone();
        } else if (id == R.id.navi_setting) {
            startActivitySingleClear(this, SettingActivity.class);
        } else if (id == R.id.navi_logout) {
            // 중요화물 관련 강제관제모드가 실행 중인 경우 로그아웃할 수 없음
            if (PreferenceStore.readFromPreferences(this, PreferenceStore.IS_CONSTRAINT_OBSERVE, false)) {
                Toast.makeText(MainActivity.this, "중요화물 운송중에는 로그아웃 할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }  else if(!logoutInProgress){
                logoutInProgress = true;
                requestLogout();
            }
        }

        closeDrawer();

        return true;
    }

    @Override
    protected void onPause() {
        // Removes every one-shot extra and the data URI from the intent. onResume runs again when
        // the screen comes back, and without this it would route the same notification, order or
        // link a second time.
        Log.d("생명주기", "MainActivity onPause");

        ChatRoom passChatRoom = (ChatRoom) getIntent().getSerializableExtra("CHAT_MAIN");
        if (passChatRoom != null) {
            getIntent().removeExtra("CHAT_MAIN");
        }

        Od_tbm_order passOrder = (Od_tbm_order) getIntent().getSerializableExtra("ORDER_REGISTRATION");
        if (passOrder != null) {
            getIntent().removeExtra("ORDER_REGISTRATION");
        }


        ChatRoom chatRoom = (ChatRoom) getIntent().getSerializableExtra("CHAT_NOTIFICATION_CLICK");
        if (chatRoom != null) {
            getIntent().removeExtra("CHAT_NOTIFICATION_CLICK");
        }


        String client_order_id;
        client_order_id = getIntent().getStringExtra("ORDER_NOTIFICATION_CLICK");
        if (client_order_id != null) {
            getIntent().removeExtra("ORDER_NOTIFICATION_CLICK");
        }

        Tables tables = (Tables) getIntent().getSerializableExtra("TABLE_NOTIFICATION_CLICK");
        if (tables != null) {
            getIntent().removeExtra("TABLE_NOTIFICATION_CLICK");
        }

        client_order_id = getIntent().getStringExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        if (client_order_id != null) {
            getIntent().removeExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        }

        getIntent().removeExtra("ArimData");

        getIntent().setData(null);

        super.onPause();
    }

    /**
     * 권한 요청 결과를 주선관리 화면에 전달
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the read/write permission request, and only while the transport tab is current, is
        // forwarded to the transport fragment. Other results, including the storage request from
        // requestStoragePermission, get no handling here.
        if(currentTabIndex == 3) {
            switch (requestCode) {
                case PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE: {
                    if (currentTabIndex == 3) {
                        TransportManageFragment transportManageFragment = (TransportManageFragment) getTabFragment(3);
                        transportManageFragment.permissionResult(requestCode, permissions, grantResults);
                    }
                }
            }
        }
    }
    /**
     * 앱 돌아왔을때 동작.
     */
    @Override
    protected void onResume() {
        // Routing runs only when a user is in SessionState. Before login has set one,
        // handleLoginSuccess does the first routing instead. After routing, the mode check below
        // either opens the drive screen or reloads the current tab's list.
        Log.d("생명주기", "MainActivity onResume");

        if (SessionState.getUser() != null){
            ChatRoom passChatRoom = (ChatRoom) getIntent().getSerializableExtra("CHAT_MAIN");
            if (passChatRoom != null) {
                // CHAT_MAIN and ORDER_REGISTRATION stay in the intent here; onPause removes them,
                // so each acts on one resume.
                startActivitySingleClear(MainActivity.this, ChatMainActivity.class, "CHAT_MAIN", passChatRoom);
            }

            Od_tbm_order passOrder = (Od_tbm_order) getIntent().getSerializableExtra("ORDER_REGISTRATION");

            if (passOrder != null) {
                TransportManageFragment transportManageFragment = (TransportManageFragment) getTabFragment(3);
                transportManageFragment.refreshDisplay(passOrder, "");
            }

            String arimData = getIntent().getStringExtra("ArimData");
            // ArimData opens OrderManageActivity only when the NOTI_LISTENER setting is on.
            // Otherwise it is ignored, and onPause removes it.
            if (arimData != null && PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER, false)) {
                startActivitySingleClear(this, OrderManageActivity.class, "AUTO_SMS_LISTNER", arimData);
            }

            LoginDTO loginDto = (LoginDTO)getIntent().getSerializableExtra("LOGIN_MAIN_SIGN_UP");
            ChatRoom chatRoom = (ChatRoom) getIntent().getSerializableExtra("CHAT_NOTIFICATION_CLICK");
            String client_order_id = getIntent().getStringExtra("ORDER_NOTIFICATION_CLICK");
            Tables tables = (Tables) getIntent().getSerializableExtra("TABLE_NOTIFICATION_CLICK");
            String acc_id = getIntent().getStringExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
            boolean showSetting = getIntent().getBooleanExtra("SHOW_SETTING_ACTIVITY", false);

            final Uri uri = getIntent().getData();
            Log.i("MM" , "처음uri : " + uri);

            // Same order of precedence as in handleLoginSuccess. Here a sign-up extra is removed
            // at once and triggers checkTableInvitation. Most other extras are left for onPause to
            // remove.
            if (loginDto != null) {
                getIntent().removeExtra("LOGIN_MAIN_SIGN_UP");
                checkTableInvitation();
                refreshMainFragment();
            } else if (chatRoom != null) {
                openChatFromNotification(chatRoom);
            } else if (client_order_id != null) {
                handleOrderNotification();
            } else if (tables != null) {
                handleTableNotification(tables);
            } else if (uri != null) {
                Log.i("MM", "카톡 초대 : " + uri);
                String kakaoTalkCheck = uri.getQueryParameter("kakaoTalkInvite");


                if (kakaoTalkCheck != null && kakaoTalkCheck.equals("kakaoTalkInvite")) {
                    handleKakaoTalkInvite(uri);
                }

                String tableUrlCheck = uri.getQueryParameter("TABLE_URL_INVITE");

                Log.d("테이블초대URL", "uri 초대 : " + uri);
                if (tableUrlCheck != null && tableUrlCheck.equals("TABLE_URL_INVITE")) {
                    handleTableUrlInvite(uri);

                    // After the link is handled, the invite values saved by
                    // saveTableInviteFromIntent are overwritten: the number, user key and car
                    // number become empty and the car type gets a fixed value.
                    PreferenceStore.saveToPreferences(this, PreferenceStore.TABLE_INVITE_CAR_NO, "");
                    PreferenceStore.saveToPreferences(this, PreferenceStore.TABLE_INVITE_CAR_TYPE, "CP241");
                    PreferenceStore.saveToPreferences(this, PreferenceStore.TABLE_INVITE_TABLE_NO, "");
                    PreferenceStore.saveToPreferences(this, PreferenceStore.TABLE_INVITE_USER_KEY, "");
                }
            } else if (acc_id != null) {
                if (!isDriveMode()) {
                    openTransportArrival();
                    getIntent().removeExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
                }
            } else if (showSetting) {
                startActivitySingleClear(this, SettingActivity.class);
                getIntent().removeExtra("SHOW_SETTING_ACTIVITY");
                refreshMainFragment();
            }

            // 강제관제모드 리스트 갱신
            syncCnstObserveAlAtmDB(this);


            // The mode check comes after routing. In drive mode DriveMainActivity opens, with the
            // allocation flag when that extra was present, so an allocation push in drive mode
            // reaches the drive screen through this path. In relax mode the current tab's list is
            // reloaded for tabs 0 to 3; tabs 4 to 6 are left as they are.
            if (isDriveMode()) { // 드라이브 모드로 실행
                if (acc_id != null) { // 배차 확정됐을 시
                    // 배차확정 화면으로 이동
                    startActivitySingleClear(MainActivity.this, DriveMainActivity.class, "ALLOCATION_CONFIRM_NOTIFICATION_CLICK", "ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
                } else {
                    // 드라이브 모드 화면으로 이동
                    startActivitySingleClear(MainActivity.this, DriveMainActivity.class);
                }
            } else if (pagerAdapter != null) {
                switch (currentTabIndex) {
                    case 0: // 테이블 리스트
                        WebViewFragment webViewFragment = (WebViewFragment) getTabFragment(0);
                        webViewFragment.tableListInit();
                        break;
                    case 1: // 뉴스피드 리스트
                        NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getTabFragment(1);
                        newsFeedFragment.postListInit();
                        break;
                    case 2: // 채팅방 리스트
                        ChatListFragment chatListFragment = (ChatListFragment) getTabFragment(2);
                        chatListFragment.chatRoomListInit();
                        break;
                    case 3: // 주선관리화면
                        TransportManageFragment transportManageFragment = (TransportManageFragment) getTabFragment(3);
                        transportManageFragment.refreshDisplay(null, "");
                        break;
                    default:
                        break;

                }
            }
        }
        super.onResume();
    }

    /**
     * 탭 레이아웃에 메시지 카운트 갱신.
     * @param count 새 메시지 수
     */
    public void setChatCountMessage(int count) {
        // Writes the count into tab 2's counter and hides the counter when the count is zero or
        // negative; for example, 3 shows "3" and 0 hides it. A null tabLayout, as before
        // setupMainViews, makes this do nothing. Tab 2 must already have the custom view from
        // setTabIcons.
        if (tabLayout != null) {
            TabLayout.Tab chatTab = tabLayout.getTabAt(2);
            View customView = chatTab.getCustomView();
            TextView messageCount = (TextView) customView.findViewById(R.id.main_tablayout_count_message);
            messageCount.setText(String.valueOf(count));
            if (count <= 0) {
                messageCount.setVisibility(View.GONE);
            } else {
                messageCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The OK button leads to InfoModifyActivity to register a car. There is no negative button, so
     * back or a tap outside only dismisses the dialog and the mode stays unchanged.
     */
    public void showWarningDefaultCar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("탑승 차량을 등록후 주행모드 설정이 가능합니다. \n차량추가 후 탑승차량으로 설정해주세요.");
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivitySingleClear(MainActivity.this, InfoModifyActivity.class);
            }
        });
        builder.show();
    }
    /**
     * Fetches the allocations under constraint observation and copies their state into the local
     * table. The result is applied only while a user with a key is in SessionState and the code is
     * OK. After the table is rewritten, EXP_SET_CONTRAINT_OBSERVE is sent as a context broadcast,
     * which the receiver turns into the relax or constraint-observe decision.
     */
    public void syncCnstObserveAlAtmDB(final Context context) {
        PostNew post = new PostNew();

        post.setContext(context);
        post.setReturnClass(AllocationListDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                if (SessionState.getUser() != null) {
                    if (SessionState.getUser().getUserKey() != null) {
                        AllocationListDTO dto = (AllocationListDTO) result;
                        if (dto != null) {
                            if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                                ArrayList<Allocation> allocations = dto.getData();
                                String userKey = SessionState.getUser().getUserKey();
                                DatabaseManager databaseManager = DatabaseManager.getInstance();

                                SQLiteDatabase db = databaseManager.openDatabase();

                                if (allocations != null && allocations.size() != 0) {
                                    ArrayList<Integer> allocationIds = new ArrayList<Integer>();

                                    for (Allocation allocation : allocations) {
                                        allocationIds.add(allocation.getAllocationId());
                                    }

                                    // All of the user's rows are first marked complete, then each
                                    // returned allocation id is marked started. Example: ids 11
                                    // and 12 returned gives two started rows, if those rows exist,
                                    // so the receiver's count is 2 and it switches to
                                    // DriveMainActivity. An empty or null list leaves every row
                                    // complete and the count at 0.
                                    ConstraintObserveTable.updateForAllComplete(db, userKey);

                                    for (Integer allocationId : allocationIds) {
                                        ConstraintObserveTable.updateStartObserve(db, userKey, allocationId);
                                    }
                                } else {
                                    ConstraintObserveTable.updateForAllComplete(db, userKey);
                                }

                                databaseManager.closeDatabase();

                                Intent intent = new Intent("EXP_SET_CONTRAINT_OBSERVE");
                                sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        });
        post.addRequestBody("accessId", PreferenceStore.readFromPreferences(context, PreferenceStore.ACCESS_ID, null));
        post.execute("allocation/getConstraintObserveAllocationList");
    }

}
