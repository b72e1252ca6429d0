package net.talrarel.expresso.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.talrarel.expresso.R;

/**
 * Pages of the main screen in the order they are added. getItem returns the very instance that
 * was added, which MainActivity casts by index. The icon arrays follow the tab order of
 * MainActivity.setupPagerFragments (table list, news feed, chat, transport, open freight,
 * performance, tax) and must be as long as the number of pages.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public int[] tabOnIcons = {
            R.drawable.main_tab_table_on, R.drawable.main_tab_newsfeed_on, R.drawable.main_tab_chat_on,
            R.drawable.main_tab_transport_on, R.drawable.main_tab_openfreight_on,
            R.drawable.main_tab_performance_on, R.drawable.main_tab_tax_on};
    public int[] tabOffIcons = {
            R.drawable.main_tab_table_off, R.drawable.main_tab_newsfeed_off, R.drawable.main_tab_chat_off,
            R.drawable.main_tab_transport_off, R.drawable.main_tab_openfreight_off,
            R.drawable.main_tab_performance_off, R.drawable.main_tab_tax_off};

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
