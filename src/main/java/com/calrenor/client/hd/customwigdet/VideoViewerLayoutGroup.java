/*
 * Holds no windows of its own. On each setCurrentItem it asks the adapter for the page's views,
 * and it adds them again only when the current children differ. Positions are global, counted as
 * page times views per page plus child index; every listener callback and pointToPosition use
 * them. Every touch goes first to a GestureDetector. A long press sets mDragPosition, and the
 * following up or cancel ends the drag in dispatchTouchEvent without reaching the children.
 * setmShowViews has to come before setCurrentItem, so that the page bounds and the grid use the
 * new count.
 */
package com.calrenor.client.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calrenor.client.customadapter.DragGridViewAdapter;

/**
 * The live windows' pager: it shows one page of the adapter's windows (views per page, laid out
 * as a square grid) at the page width it is given. A tap selects a window, a double tap zooms it,
 * a long press drags it onto another window, a fling turns the page.
 */
public class VideoViewerLayoutGroup extends ViewGroup {

    /**
     * Every callback takes global positions counted over all pages, not child indexes.
     */
    public interface OnDragMultiViewListener {
        void itemPositionClick(int position);

        void itemPositionDoubleClick(int position);

        void exchangePosition(int from, int to);

        void pageSelected(int page);
    }

    private DragGridViewAdapter mAdapter;
    private OnDragMultiViewListener mListener;
    /**
     * Views per page, used both for the grid and for page arithmetic. It is 4 until setmShowViews
     * changes it.
     */
    private int mShowViews = 4;
    private int mOldShowViews = 4;
    private int mCurrentItem = 0;
    /**
     * The multi-window page to return to. Only setmShowViews writes it.
     */
    private int mNormalViewPage = 0;
    /**
     * Captured by the first onSizeChanged and never changed afterwards.
     */
    private int mNormalViewPageWidth = 0;
    private int mFullViewPageWidth = 0;
    private boolean isScaledToFull = false;
    private boolean isScrollable = true;
    /**
     * The global position held by a long press, or -1 while no drag is under way. While it is set,
     * a fling does not turn the page.
     */
    private int mDragPosition = -1;
    private final GestureDetector mGestureDetector;

    public VideoViewerLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector tracking the gesture, so taps,
                // long presses and flings are reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // onSingleTapUp also fires on the first tap of a double tap, so a double tap
                // selects the window before it zooms it.
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (position >= 0 && mListener != null) {
                    mListener.itemPositionClick(position);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (position >= 0 && mListener != null) {
                    mListener.itemPositionDoubleClick(position);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mDragPosition = pointToPosition((int) e.getX(), (int) e.getY());
                // Turns the global position back into a child index. A press outside every window
                // gives -1, getChildAt then returns null, and nothing is dimmed.
                View child = getChildAt(mDragPosition - mCurrentItem * mShowViews);
                if (child != null) {
                    child.setAlpha(0.5f);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (isScrollable && mDragPosition < 0 && Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A leftward fling (negative velocityX) goes to the next page and a rightward
                    // one to the previous page. setCurrentItem clamps the result to the pages that
                    // exist.
                    setCurrentItem(mCurrentItem + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
    }

    public void setAdapter(DragGridViewAdapter adapter, OnDragMultiViewListener listener) {
        mAdapter = adapter;
        mListener = listener;
    }

    public int getmShowViews() {
        return mShowViews;
    }

    /**
     * Keeps the previous count and, when it showed several windows, the page it showed, for a
     * later return to them.
     */
    public void setmShowViews(int showViews) {
        mOldShowViews = mShowViews;
        // At one view per page the current page is a single window, so mNormalViewPage keeps the
        // last multi-window page instead.
        if (mShowViews > 1) {
            mNormalViewPage = mCurrentItem;
        }
        mShowViews = showViews;
    }

    public int getmOldShowViews() {
        return mOldShowViews;
    }

    public int getmNormalViewPage() {
        return mNormalViewPage;
    }

    public boolean isScaledToFull() {
        return isScaledToFull;
    }

    /**
     * True while one window is zoomed up to the whole page.
     */
    public void setScaledToFull(boolean scaledToFull) {
        isScaledToFull = scaledToFull;
    }

    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
    }

    public int getmNormalViewPageWidth() {
        return mNormalViewPageWidth;
    }

    public int getmFullViewPageWidth() {
        return mFullViewPageWidth;
    }

    public void setmFullViewPageWidth(int fullViewPageWidth) {
        mFullViewPageWidth = fullViewPageWidth;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Shows that page's windows; a page that changes is reported to the listener.
     */
    public void setCurrentItem(int page) {
        if (mAdapter == null) {
            return;
        }
        // Uses ceiling division: 9 windows at 4 a page give (9 + 3) / 4 = 3 pages. An empty
        // adapter gives 0 pages, and the clamp below then yields page 0 with no windows.
        int pageCount = (mAdapter.getCount() + mShowViews - 1) / mShowViews;
        page = Math.max(0, Math.min(page, pageCount - 1));
        boolean isChanged = page != mCurrentItem;
        mCurrentItem = page;
        int start = page * mShowViews;
        // The last page may be short. With 9 windows at 4 a page, page 2 holds only position 8.
        int end = Math.min(start + mShowViews, mAdapter.getCount());
        // The page's windows are added again only when others are shown.
        boolean isShown = getChildCount() == end - start;
        for (int i = start; isShown && i < end; i++) {
            // Children are compared with the adapter's items by identity, so a swap in the adapter
            // forces a rebuild even when the count has not changed.
            isShown = getChildAt(i - start) == mAdapter.getItem(i);
        }
        if (!isShown) {
            removeAllViews();
            for (int i = start; i < end; i++) {
                View child = mAdapter.getView(i, null, this);
                // addView throws for a view that still has a parent, so a view taken from another
                // container is detached first.
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                addView(child);
            }
        }
        // The listener is told after the children are in place, so it sees the new page's windows.
        if (isChanged && mListener != null) {
            mListener.pageSelected(page);
        }
    }

    /**
     * Shows that page laid out at that width.
     */
    public void setCurrentItem(int page, int width) {
        setCurrentItem(page);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A width of 0 or less keeps the current width. The layout params are set again only on a
        // real change, which requests a new layout.
        if (width > 0 && lp != null && lp.width != width) {
            lp.width = width;
            setLayoutParams(lp);
        }
    }

    /**
     * The position of the window at these coordinates of this view, or -1.
     */
    public int pointToPosition(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hit-tests against the laid-out child bounds in this view's coordinates. Right and
            // bottom are exclusive, so the edge between two cells matches only one of them.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return mCurrentItem * mShowViews + i;
            }
        }
        return -1;
    }

    /**
     * The position of a window shown on this page, or -1.
     */
    public int getPosition(View child) {
        int index = indexOfChild(child);
        return index < 0 ? -1 : mCurrentItem * mShowViews + index;
    }

    public int pointToPositionOnScreen(int rawX, int rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Raw screen coordinates are shifted by this view's screen origin before the hit test.
        return pointToPosition(rawX - location[0], rawY - location[1]);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detector first, so a long press can start a drag whatever the
        // children do with the event.
        mGestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // An up or a cancel ends a drag and restores the dimmed window. Only an up over a window
        // asks for a swap; a cancel or a drop outside the windows leaves the order unchanged. The
        // event is consumed here and not passed on to the children.
        if (mDragPosition >= 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = mDragPosition;
            mDragPosition = -1;
            // The index is computed against the page still shown; flings are blocked during the
            // drag, so the dragged window is on it.
            View child = getChildAt(from - mCurrentItem * mShowViews);
            if (child != null) {
                child.setAlpha(1f);
            }
            if (action == MotionEvent.ACTION_UP && target >= 0 && mListener != null) {
                mListener.exchangePosition(from, target);
            }
            return true;
        }
        super.dispatchTouchEvent(ev);
        // True is returned whatever the children do, so this view keeps receiving the rest of each
        // gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first width is the page width beside the device list and the menu.
        if (mNormalViewPageWidth == 0) {
            mNormalViewPageWidth = w;
        }
    }

    private int getColumns() {
        // The side of a square grid: 4 views give 2 columns, 9 give 3, and a count such as 6
        // rounds up to 3.
        return (int) Math.ceil(Math.sqrt(mShowViews));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int columns = getColumns();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets an exact cell. Integer division drops the remainder, so a width of
            // 1001 split into 2 columns gives 500 px cells.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / columns, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / columns, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = getColumns();
        int cellWidth = (r - l) / columns;
        int cellHeight = (b - t) / columns;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i goes to column i % columns and row i / columns. With 3 columns, child 5 sits
            // in row 1, column 2.
            int left = (i % columns) * cellWidth;
            int top = (i / columns) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
