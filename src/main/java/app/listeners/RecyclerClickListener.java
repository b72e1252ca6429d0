/*
 * Turns touches on a RecyclerView into item click and long-click callbacks that carry the touched
 * child view and its adapter position. The GestureDetector made in the constructor classifies the
 * gestures. Its onSingleTapUp returns true, so onInterceptTouchEvent reports a click on the up
 * event of a tap. Its onLongPress finds the child under the press and calls the long-click
 * callback itself.
 */
package app.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/*
 * Recycler Click Event
 */
public class RecyclerClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private ItemClickCallback listener;
    private GestureDetector gestureDetector;

    public RecyclerClickListener(Context context, final RecyclerView recyclerView, ItemClickCallback listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && RecyclerClickListener.this.listener != null) {
                    // getChildAdapterPosition can return NO_POSITION (-1) for a child that is
                    // being removed, and that value is passed on as it is.
                    RecyclerClickListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }


            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());

        // Because && stops early, the detector sees the event only when a child is under it and a
        // listener is set. Returning true consumes the tap, so the RecyclerView does not handle it
        // as well.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    public interface ItemClickCallback {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }
}
