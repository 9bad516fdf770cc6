/*
 * A touch listener and the scroll listener from makeScrollListener share the paused flag. The
 * touch listener follows one gesture at a time through downView, downPosition, the start
 * coordinates and a VelocityTracker. ACTION_DOWN sets these on a swipeable row, and reset clears
 * them on UP or CANCEL. A move turns into a swipe only once the finger passes the touch slop
 * mostly sideways. From then on the listener consumes the moves. Removal is reported only when the
 * slide-out animation ends, using whatever list and callbacks are set at that moment.
 */
package swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe a list row sideways to remove it. A row whose position the callbacks allow follows the
 * finger and fades; released beyond half the list width, or flung sideways, it slides out and
 * the callbacks are asked to remove it; otherwise it slides back. Swiping is paused while the list
 * scrolls (see makeScrollListener). Every touch is also passed to the callbacks' onTouch.
 */
public final class ListSwipeTouchListener implements View.OnTouchListener {

    /**
     * isSwipeEnabled is asked with the adapter position under the finger, and only on ACTION_DOWN.
     */
    public interface ListTouchCallback {
        boolean isSwipeEnabled(int position);

        /**
         * Remove the rows at these positions, given from the highest down.
         */
        void onSwipeRemove(ListView listView, int[] reverseSortedPositions);

        void onTouch(View view, MotionEvent event);
    }

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private ListView listView;
    private ListTouchCallback callbacks;
    /**
     * Only the listener from makeScrollListener sets this; if that listener is never installed on
     * the list, swiping is never paused.
     */
    private boolean paused;

    private float downX;
    private float downY;
    private int downPosition = AbsListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;
    /**
     * Not null exactly while a gesture on a swipeable row is being tracked; MOVE, UP and CANCEL do
     * nothing without it.
     */
    private VelocityTracker velocityTracker;

    public ListSwipeTouchListener(ListView listView, ListTouchCallback callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform minimum, so a row swiped less than
        // half the width goes only on a fast flick.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The platform's short animation duration in milliseconds, used for both sliding back and
        // sliding out.
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setCallbacks(ListTouchCallback callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * A scroll listener for the same list: while the finger scrolls the list, no row can be
     * swiped.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses swiping; idle and fling states clear the
                // flag.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The callbacks see every event before any other check, even when no list is set or the
        // gesture is not a swipe.
        if (callbacks != null) {
            callbacks.onTouch(view, event);
        }
        if (listView == null || callbacks == null) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                downView = null;
                // pointToPosition gives an adapter position, but getChildAt takes an index among
                // the visible children. For example, position 12 with first visible position 10 is
                // child 2.
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != AbsListView.INVALID_POSITION && callbacks.isSwipeEnabled(position)) {
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                }
                if (downView != null) {
                    downPosition = position;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // The list still gets the touch, for taps and scrolling.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Example with a touch slop of 16: deltaX 40 and deltaY 15 start a swipe, since 40
                // > 16 and 15 < 20; with deltaY 25 the move is left to the list.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Parents of the list stop intercepting, so a scrolling container cannot take
                    // the gesture over mid-swipe.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list drops its own press and long-press handling of this touch.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    // At least 1, so the division below cannot be by zero before layout.
                    float width = Math.max(1, listView.getWidth());
                    downView.setTranslationX(deltaX);
                    // Opacity falls linearly and reaches zero at half the width. With a width of
                    // 1000, deltaX 250 gives 0.5 and deltaX 500 or more gives 0.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                // Captured here because reset clears swiping before the return.
                boolean handled = swiping;
                if (swiping) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float deltaX = event.getRawX() - downX;
                    float velocityX = velocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                    int width = Math.max(1, listView.getWidth());
                    boolean remove = false;
                    boolean toRight = deltaX > 0;
                    // With a width of 1000, a release at deltaX 600 removes the row at any speed;
                    // one at deltaX 300 removes it only on a fling.
                    if (Math.abs(deltaX) > width / 2f) {
                        remove = true;
                    } else if (absVelocityX >= minFlingVelocity && absVelocityX <= maxFlingVelocity
                            && absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
                        // A fling needs a speed within the platform limits, more sideways than
                        // vertical, and in the same direction as the drag so far. The slide
                        // direction then follows the velocity.
                        remove = true;
                        toRight = velocityX > 0;
                    }
                    if (remove) {
                        // Sliding a full list width moves the row entirely off screen before it is
                        // removed.
                        slideOut(downView, downPosition, toRight ? width : -width);
                    } else {
                        slideBack(downView);
                    }
                }
                reset();
                if (handled) {
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    slideBack(downView);
                }
                reset();
                break;
            }

            default:
                break;
        }
        return false;
    }

    private void slideBack(View row) {
        // Clearing the listener drops any listener left on this reused view by an earlier
        // animation.
        row.animate().translationX(0).alpha(1f).setDuration(animationTime).setListener(null);
    }

    private void slideOut(final View row, final int position, int distance) {
        row.animate().translationX(distance).alpha(0f).setDuration(animationTime).setListener(null)
                .withEndAction(() -> {
                    // The list and callbacks are read when the animation ends, so ones replaced
                    // meanwhile are used; if either has become null, no removal is reported.
                    ListTouchCallback current = callbacks;
                    ListView list = listView;
                    if (current != null && list != null) {
                        // Each swipe removes one row, so the array always holds a single position.
                        current.onSwipeRemove(list, new int[]{position});
                    }
                    // The row view is reused for other items, so it is put back in place.
                    row.setTranslationX(0);
                    row.setAlpha(1f);
                });
    }

    /**
     * Ends the gesture and returns the tracker to the platform pool. Afterwards the next MOVE or
     * UP is ignored until a new ACTION_DOWN on a swipeable row.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = AbsListView.INVALID_POSITION;
        swiping = false;
    }
}
