/*
 * Robolectric tests of the tax tab, index 6 of the main pager, reached after a fresh sign-up gets
 * past the startup check. One test checks that the request screen is shown by default and that its
 * button starts nothing and shows no toast. The other swaps in the query screen and checks, for
 * each query type, which filter rows are visible and which child list sits in the container, and
 * that the sort choice survives a round trip. Helpers read icon resources through Robolectric
 * shadows and drive the spinner through its list view.
 */
package app.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jaredrummler.materialspinner.MaterialSpinner;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.main.MainPagerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaxManageTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    @Test
    public void theTaxTabShowsTheRequestScreen() throws Exception {
        TaxManageFragment tax = taxTab("tax-request");
        assertTrue(tax.getChildFragmentManager().findFragmentById(R.id.tax_container) instanceof TaxRequestFragment);
        View request = tax.getView().findViewById(R.id.tax_request_request_btn);
        assertTrue(request.isShown());
        ShadowToast.reset();
        request.performClick();
        // No started screen and no toast together show that the click has no visible effect.
        assertNull("the request button is not wired", AppHost.follow());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQueryScreenSwitchesItsFiltersAndListsWithTheQueryType() throws Exception {
        TaxManageFragment tax = taxTab("tax-query");
        TaxQueryFragment query = new TaxQueryFragment();
        // commitNow puts the query screen in place synchronously, so its view can be read on the
        // next line.
        tax.getChildFragmentManager().beginTransaction().replace(R.id.tax_container, query).commitNow();
        View root = query.getView();
        // The default type shows the sales/purchase spinner and the sort row, and hides the year
        // and half spinners.
        assertShown(root, true, false, false, true);
        assertTrue(child(query) instanceof TaxQuerySalesPurchaseFragment);
        assertEquals(4, ((ViewGroup) child(query).getView().findViewById(R.id.tax_query_sales_purchase_layout)).getChildCount());

        root.findViewById(R.id.tax_query_menu_sort_down_layout).performClick();
        AppHost.pump(() -> false, 200);
        // The down arrow switches on and the up arrow off. The 200 pump gives the click time to
        // take effect.
        assertEquals(R.drawable.tax_query_menu_sort_down_on, icon(root, R.id.tax_query_menu_sort_down_btn));
        assertEquals(R.drawable.tax_query_menu_sort_up_off, icon(root, R.id.tax_query_menu_sort_up_btn));

        MaterialSpinner type = (MaterialSpinner) ((ViewGroup) root.findViewById(R.id.tax_query_menu_query_type_spinner_layout)).getChildAt(0);
        // Both tax types show the year and half spinners and hide the sales/purchase spinner and
        // the sort row.
        pick(type, TaxQueryFragment.TYPE_QUERY_ANTICIPATION_TAX);
        assertShown(root, false, true, true, false);
        assertTrue(child(query) instanceof TaxQueryAnticipationTaxFragment);
        pick(type, TaxQueryFragment.TYPE_QUERY_FIXED_TAX);
        assertShown(root, false, true, true, false);
        assertTrue(child(query) instanceof TaxQueryFixedTaxFragment);
        pick(type, TaxQueryFragment.TYPE_QUERY_SALES_PURCHASE);
        assertShown(root, true, false, false, true);
        // Going back to sales/purchase keeps the down sort picked earlier.
        assertEquals("the sort choice is kept", R.drawable.tax_query_menu_sort_down_on, icon(root, R.id.tax_query_menu_sort_down_btn));
    }

    private static TaxManageFragment taxTab(String accId) throws Exception {
        MainActivity main = AppHost.behindTheCheck(AppHost.signUp(accId, "pw", "Tax"));
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The pump lets page 6 build its fragment's view before the fragment is read.
        pager.setCurrentItem(6);
        AppHost.pump(() -> false, 300);
        return (TaxManageFragment) ((MainPagerAdapter) pager.getAdapter()).getItem(6);
    }

    private static Fragment child(TaxQueryFragment query) {
        // Pending child transactions run first, or the fragment the spinner just swapped in might
        // not be in the container yet.
        query.getChildFragmentManager().executePendingTransactions();
        return query.getChildFragmentManager().findFragmentById(R.id.tax_query_container);
    }

    private static void assertShown(View root, boolean salesPurchase, boolean year, boolean half, boolean sort) {
        int[] ids = {R.id.tax_query_menu_sales_purchase_spinner_layout, R.id.tax_query_menu_year_spinner_layout,
                R.id.tax_query_menu_half_spinner_layout, R.id.tax_query_menu_sort_layout};
        boolean[] want = {salesPurchase, year, half, sort};
        for (int i = 0; i < ids.length; i++) {
            // The resource entry name is the failure message, naming the row that has the wrong
            // visibility.
            assertEquals(root.getResources().getResourceEntryName(ids[i]), want[i], root.findViewById(ids[i]).getVisibility() == View.VISIBLE);
        }
    }

    private static int icon(View root, int id) {
        // getCreatedFromResId gives the drawable resource the icon was set from, for comparing
        // with R.drawable ids.
        return Shadows.shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void pick(MaterialSpinner spinner, int index) {
        int selected = spinner.getSelectedIndex();
        // The spinner's list leaves out the selected item, so items after it shift up one row.
        // With index 0 selected, item 2 is clicked at row 1, while an item before the selection
        // keeps its index.
        spinner.getListView().performItemClick(null, index < selected ? index : index - 1, 0);
        AppHost.pump(() -> false, 200);
    }
}
