/*
 * Watches a RecyclerView laid out by a LinearLayoutManager and asks the subclass for more data
 * when the list is scrolled near its end. onScrolled refreshes the visible, total and
 * first-visible counts, then calls onLoadMore with a page number that goes up by one on each call.
 * onScrollStateChanged passes the counts saved by the last onScrolled to onScroll.
 */
package app.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/*
 * Recycler Scrolling Event
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager layoutManager;

    private int visibleItemCount, totalItemCount, firstVisibleItem;
    private int threshold = 5;// This is the offset from the end that triggers loading
    private int currentPage = 1; // Incremented on each load request

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // These are the counts from the most recent onScrolled, or zero before any scroll has
        // happened.
        onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Example: 20 items, 6 visible, first visible 9 gives 20-6=14 <= 9+5=14, so it loads. The
        // check runs on every scroll callback near the end, so onLoadMore can fire many times in a
        // row, and the caller has to ignore extra calls.
        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) {
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);

    public abstract void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);

}
