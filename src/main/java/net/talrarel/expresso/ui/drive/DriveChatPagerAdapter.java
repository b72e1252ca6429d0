/*
 * Backs the vertical pager with two parallel lists, local chat numbers and titles, indexed by page
 * position, and hands out one DriveChatFragment per position. addPage prepends a batch queried
 * from the local chat table, and addNewMessage appends the rows matching a chat number. Both
 * return the number of pages added so the activity can adjust its position. Fragments are cached
 * by position and pointed at the current list entry each time the pager asks for them.
 */
package net.talrarel.expresso.ui.drive;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.db.ChatTable;
import app.db.DatabaseManager;
import app.performance.calendar2.CalendarMonthFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.talrarel.expresso.rest.bean.Chat;

public class DriveChatPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fragments keyed by page position. Positions shift when pages are prepended, so getItem
     * rewrites each cached fragment's chat number instead of trusting it.
     */
    private HashMap<Integer, DriveChatFragment> fragmentsByPosition;

    private int numOfPage;
    private ArrayList<Long> localChatNos = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public DriveChatPagerAdapter(FragmentManager fm) {
        super(fm);
        // Removes any CalendarMonthFragment already held by the manager. commitAllowingStateLoss
        // lets the commit run even after state was saved.
        removeExistingFragments(fm);
        fragmentsByPosition = new HashMap<>();
    }

    private void removeExistingFragments(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();

        if (fragments != null) {
            FragmentTransaction transition = fm.beginTransaction();

            for (Fragment fragment : fragments) {
                if (fragment instanceof CalendarMonthFragment) {
                    transition.remove(fragment);
                }
            }

            transition.commitAllowingStateLoss();
        }
    }

    public int addNewMessage(Chat chat) {
        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase db = manager.openDatabase();

        // The do-while reads the first row before moving, so a non-null cursor must already be on
        // a row. Each row becomes one page at the end of both lists.
        Cursor c = ChatTable.selectForDriveNewMessage(db, chat.getChatNo());

        int addedPage = 0;
        if (c != null) {
            do {
                long localChatNo = c.getLong(c.getColumnIndex("localChatNo"));
                String title = c.getString(c.getColumnIndex("title"));
                addedPage += 1;
                titles.add(title);
                localChatNos.add(localChatNo);
            } while (c.moveToNext());
            c.close();
        }

        manager.closeDatabase();

        notifyDataSetChanged();

        return addedPage;
    }

    public int addPage() {
        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase db = manager.openDatabase();

        Log.i("MM", "getCount() : " + getCount());
        // Passes the current page count and the batch size to the query. Each row is inserted at
        // index 0, so the last row read becomes page 0.
        Cursor c = ChatTable.selectForDriveTempChatNo(db, getCount(), numOfPage);

        int addedPage = 0;
        if (c != null) {
            do {
                long localChatNo = c. getLong(c.getColumnIndex("localChatNo"));

                Log.i("MM", "c.getColumnIndex(ChatDBTable.TITLE) : " + c.getColumnIndex("title"));
                String title = c.getString(c.getColumnIndex("title"));

                addedPage += 1;
                titles.add(0, title);
                localChatNos.add(0, localChatNo);

            } while (c.moveToNext());
            c.close();
        }

        manager.closeDatabase();

        notifyDataSetChanged();

        return addedPage;
    }

    public long getChatRoomNo(int position) {
        // Returns 0 when no fragment has been created for the position, and the activity treats
        // that as not ready to send.
        DriveChatFragment driveChatFragment = fragmentsByPosition.size() > 0 ? fragmentsByPosition.get(position) : null;
        if (driveChatFragment != null) {
            return driveChatFragment.getChatRoomNo();
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return localChatNos.size();
    }

    // POSITION_NONE: every page is recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        DriveChatFragment chatFragment = fragmentsByPosition.size() > 0 ? fragmentsByPosition.get(position) : null;
        if (chatFragment == null) {
            chatFragment = new DriveChatFragment();
            fragmentsByPosition.put(position, chatFragment);
        }
        chatFragment.setTempChatNo(localChatNos.get(position));

        return chatFragment;
    }

    public String getTitle(int position) {
        return titles.get(position);
    }

    /**
     * Stores the batch size used by every later addPage call and loads the first batch.
     */
    public int setNumOfPage(int numOfPage) {
        this.numOfPage = numOfPage;
        return addPage();
    }
}
