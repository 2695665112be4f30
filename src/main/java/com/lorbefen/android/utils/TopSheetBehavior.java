/*
 * Lets a CoordinatorLayout child act as a sheet anchored to the top edge. The user drags it down
 * to expand, up to collapse to a strip of peekHeight pixels, and, when it is hideable, further up
 * to hide it off screen. onLayoutChild computes the resting offsets, places the sheet for the
 * current state and finds the first nested scrolling descendant. Direct touches go through the
 * ViewDragHelper and dragCallback, while scrolls of that descendant arrive through
 * onNestedPreScroll and onStopNestedScroll. Both paths settle through SettleRunnable and report
 * through setStateInternal and dispatchOnSlide to one optional StateChangeCallback.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.lorbefen.android.R;

import java.lang.ref.WeakReference;

public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

  /**
   * The fraction of peekHeight that the projected top must pass beyond collapsedOffset before
   * shouldHide chooses to hide.
   */
  private static final float HIDE_THRESHOLD = 0.5f;

  /**
   * The seconds of velocity that shouldHide projects: a fling of -400 px/s adds 40 pixels of
   * travel upward.
   */
  private static final float HIDE_FRICTION = 0.1f;

  /**
   * These codes go unchanged to StateChangeCallback.onStateChanged, so callers see only the
   * integers.
   */
  private static final int STATE_DRAGGING = 1;

  private static final int STATE_SETTLING = 2;

  private static final int STATE_EXPANDED = 3;

  private static final int STATE_COLLAPSED = 4;

  private static final int STATE_HIDDEN = 5;

  private float maxVelocity;

  private int state = STATE_COLLAPSED;

  /**
   * Holds only expanded or collapsed, the last resting state, and is sent to onSlide as its
   * collapsed flag.
   */
  int lastStableState = STATE_COLLAPSED;

  private boolean hideable;

  private boolean touchingScrollingChild;

  /**
   * Set when a gesture starts outside both the sheet and its scrolling child, and cleared at the
   * next UP or CANCEL.
   */
  private boolean touchIgnored;

  private int peekHeight;

  private int expandedOffset;

  /**
   * The top when collapsed, negative so that only the bottom peekHeight pixels show: a height of
   * 600 and a peek of 100 give -500.
   */
  private int collapsedOffset;

  /**
   * The pointer that went down on the scrolling child, or INVALID_POINTER_ID.
   */
  private int activePointerId;

  private int initialY;

  /**
   * Together with lastNestedScrollDy, this lets onStopNestedScroll know whether the nested scroll
   * moved anything and in which direction it last went.
   */
  private boolean nestedScrolled;

  private int lastNestedScrollDy;

  /**
   * Weak so that the behavior does not keep a detached sheet alive; it is reset on each layout.
   */
  private WeakReference<V> viewRef;

  private WeakReference<View> nestedScrollingChildRef;

  private ViewDragHelper viewDragHelper;

  private VelocityTracker velocityTracker;

  private StateChangeCallback callback;

  private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

    @Override
    public boolean tryCaptureView(@NonNull View child, int pointerId) {
      // Refuses a new capture while a drag is running, and refuses any capture when the gesture
      // began on the scrolling child.
      if (state == STATE_DRAGGING) {
        return false;
      }
      if (touchingScrollingChild) {
        return false;
      }
      if (state == STATE_EXPANDED && activePointerId == pointerId) {
        View scroll = nestedScrollingChildRef.get();
        if (scroll != null && ViewCompat.canScrollVertically(scroll, -1)) {
          // Let the content scroll up
          return false;
        }
      }
      return viewRef != null && viewRef.get() == child;
    }

    @Override
    public void onViewReleased(@NonNull View releasedChild, float xVelocity, float yVelocity) {
      int top;
      int targetState;
      // A positive y velocity is a downward fling, which pulls the sheet open.
      if (yVelocity > 0) {
        top = expandedOffset;
        targetState = STATE_EXPANDED;
      } else if (hideable && shouldHide(releasedChild, yVelocity)) {
        top = -viewRef.get().getHeight();
        targetState = STATE_HIDDEN;
      } else if (yVelocity == 0.f) {
        int currentTop = releasedChild.getTop();
        if (Math.abs(currentTop - collapsedOffset) > Math.abs(currentTop - expandedOffset)) {
          top = expandedOffset;
          targetState = STATE_EXPANDED;
        } else {
          top = collapsedOffset;
          targetState = STATE_COLLAPSED;
        }
      } else {
        // Any remaining upward fling collapses the sheet.
        top = collapsedOffset;
        targetState = STATE_COLLAPSED;
      }
      // settleCapturedViewAt returns true while motion remains; SettleRunnable then steps it each
      // animation frame and applies targetState once it stops.
      if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
        setStateInternal(STATE_SETTLING);
        ViewCompat.postOnAnimation(releasedChild,
            new SettleRunnable(releasedChild, targetState));
      } else {
        setStateInternal(targetState);
      }
    }

    @Override
    public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
      dispatchOnSlide(top);
    }

    @Override
    public int clampViewPositionHorizontal(@NonNull View child, int top, int dy) {
      return child.getLeft();
    }

    @Override
    public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
      // A hideable sheet may rise to minus its own height, fully off screen; otherwise the
      // collapsed position is the upper limit.
      int min = hideable ? -child.getHeight() : collapsedOffset;
      int max = expandedOffset;
      return clamp(top, min, max);
    }

    @Override
    public int getViewVerticalDragRange(@NonNull View child) {
      // The helper needs a nonzero range to allow vertical capture, and it uses the range to scale
      // settle durations.
      if (hideable) {
        return child.getHeight();
      } else {
        return expandedOffset - collapsedOffset;
      }
    }

    @Override
    public void onViewDragStateChanged(int state) {
      // Here state is the helper's parameter, not the field; only the start of a drag is mapped,
      // because the release and settle paths set the other states.
      if (state == ViewDragHelper.STATE_DRAGGING) {
        setStateInternal(STATE_DRAGGING);
      }
    }
  };

  public TopSheetBehavior() {
  }

  /**
   * Attributes are read from material's BottomSheetBehavior_Layout by its named indices.
   */
  public TopSheetBehavior(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.BottomSheetBehavior_Layout);

    setPeekHeight(a.getDimensionPixelSize(R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, 0));
    setHideable(a.getBoolean(R.styleable.BottomSheetBehavior_Layout_behavior_hideable, false));
    setSkipCollapsed(a.getBoolean(R.styleable.BottomSheetBehavior_Layout_behavior_skipCollapsed, false));
    a.recycle();

    final ViewConfiguration configuration = ViewConfiguration.get(context);
    // Caps the speeds computed in getYVelocity.
    maxVelocity = configuration.getScaledMaximumFlingVelocity();
  }

  @Override
  public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child,
      int layoutDirection) {
    if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
      ViewCompat.setFitsSystemWindows(child, true);
    }
    // The top before the parent's layout, kept so that a drag or settle in progress is restored
    // instead of jumping.
    int savedTop = child.getTop();
    // First let the parent lay it out
    parent.onLayoutChild(child, layoutDirection);
    // Offset the sheet
    parent.getHeight();
    // Recomputed on every layout because the sheet's height may change; with a peekHeight of 0
    // both terms equal minus the height.
    collapsedOffset = Math.max(-child.getHeight(), -(child.getHeight() - peekHeight));
    expandedOffset = 0;

    // Each offset is applied relative to where the parent has just placed the child.
    if (state == STATE_EXPANDED) {
      ViewCompat.offsetTopAndBottom(child, expandedOffset);
    } else if (hideable && state == STATE_HIDDEN) {
      ViewCompat.offsetTopAndBottom(child, -child.getHeight());
    } else if (state == STATE_COLLAPSED) {
      ViewCompat.offsetTopAndBottom(child, collapsedOffset);
    } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
      ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
    }
    // Prepare supporting helper classes.
    if (viewDragHelper == null) {
      viewDragHelper = ViewDragHelper.create(parent, dragCallback);
    }
    viewRef = new WeakReference<>(child);
    // Looked up again on every layout because the content may change; it holds null when no
    // descendant is a NestedScrollingChild.
    nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
    return true;
  }

  /**
   * Takes the gesture when the helper does, or on a MOVE off the scrolling child whose travel
   * since ACTION_DOWN exceeds viewDragHelper.getTouchSlop().
   */
  @Override
  public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child,
      @NonNull MotionEvent event) {
    if (!child.isShown()) {
      return false;
    }
    int action = MotionEventCompat.getActionMasked(event);
    if (action == MotionEvent.ACTION_DOWN) {
      // releaseVelocityTracker also resets activePointerId, so at DOWN the pointer becomes valid
      // only if the touch lands on the scrolling child.
      releaseVelocityTracker();
    }
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    switch (action) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        touchingScrollingChild = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        // Reset the ignore flag
        if (touchIgnored) {
          touchIgnored = false;
          return false;
        }
        break;
      case MotionEvent.ACTION_DOWN:
        int initialX = (int) event.getX();
        initialY = (int) event.getY();
        View scroll = nestedScrollingChildRef.get();
        if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialY)) {
          activePointerId = event.getPointerId(event.getActionIndex());
          touchingScrollingChild = true;
        }
        // The gesture is ignored when it is neither on the scrolling child nor inside the sheet.
        touchIgnored = activePointerId == MotionEvent.INVALID_POINTER_ID &&
            !parent.isPointInChildBounds(child, initialX, initialY);
        break;
    }
    if (!touchIgnored && viewDragHelper.shouldInterceptTouchEvent(event)) {
      return true;
    }
    View scroll = nestedScrollingChildRef.get();
    return (action == MotionEvent.ACTION_MOVE && scroll != null
        && !touchIgnored && state != STATE_DRAGGING
        && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
        && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop());
  }

  @Override
  public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
    if (!child.isShown()) {
      return false;
    }
    int action = MotionEventCompat.getActionMasked(event);
    // A new finger during a drag is consumed so that the event stream stays with the sheet.
    if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
      return true;
    }
    if (viewDragHelper != null) {
      viewDragHelper.processTouchEvent(event);
      // Record the velocity
      if (action == MotionEvent.ACTION_DOWN) {
        releaseVelocityTracker();
      }
      if (velocityTracker == null) {
        velocityTracker = VelocityTracker.obtain();
      }
      velocityTracker.addMovement(event);
      // The ViewDragHelper tries to capture only the top-most View. We have to explicitly tell it
      // to capture the sheet in case it is not captured and the touch slop is passed.
      if (action == MotionEvent.ACTION_MOVE && !touchIgnored) {
        if (Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop()) {
          viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
      }
    }
    // Claims every event of a gesture that was not ignored.
    return !touchIgnored;
  }

  @Override
  public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
      @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
    // Only the scrolling child found at layout can move the sheet.
    if (target != nestedScrollingChildRef.get()) {
      return;
    }
    int currentTop = child.getTop();
    int newTop = currentTop - dy;
    if (dy > 0) { // Upward
      // Upward moves reach the sheet only once the content can no longer scroll down, so the
      // content scrolls first.
      if (!ViewCompat.canScrollVertically(target, 1)) {
        if (newTop >= collapsedOffset || hideable) {
          consumed[1] = dy;
          ViewCompat.offsetTopAndBottom(child, -dy);
          setStateInternal(STATE_DRAGGING);
        } else {
          // A partial step that stops at collapsedOffset: a top of -450 and a dy of 80 give a
          // newTop of -530, so 50 is consumed and the sheet rests at -500.
          consumed[1] = currentTop - collapsedOffset;
          ViewCompat.offsetTopAndBottom(child, -consumed[1]);
          setStateInternal(STATE_COLLAPSED);
        }
      }
    } else if (dy < 0) { // Downward
      // Until the sheet is expanded, downward moves go to it first: a top of -30 and a dy of -50
      // give a newTop of 20, so -30 is consumed and the sheet stops at 0.
      if (newTop >= expandedOffset) {
        consumed[1] = currentTop - expandedOffset;
        ViewCompat.offsetTopAndBottom(child, -consumed[1]);
        setStateInternal(STATE_EXPANDED);
      } else {
        consumed[1] = dy;
        ViewCompat.offsetTopAndBottom(child, -dy);
        setStateInternal(STATE_DRAGGING);
      }
    }
    dispatchOnSlide(child.getTop());
    // Recorded even when this move consumed nothing.
    lastNestedScrollDy = dy;
    nestedScrolled = true;
  }

  @Override
  public void onRestoreInstanceState(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
      Parcelable state) {
    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(coordinatorLayout, child, ss.getSuperState());
    // Intermediate states are restored as collapsed state
    if (ss.state == STATE_DRAGGING || ss.state == STATE_SETTLING) {
      this.state = STATE_COLLAPSED;
    } else {
      this.state = ss.state;
    }
  }

  @NonNull
  @Override
  public Parcelable onSaveInstanceState(@NonNull CoordinatorLayout parent, @NonNull V child) {
    // Only the state is saved; the offsets are rebuilt by the next onLayoutChild.
    return new SavedState(super.onSaveInstanceState(parent, child), state);
  }

  @Override
  public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
      @NonNull View directTargetChild, @NonNull View target, int axes) {
    // Tracking is reset at the start of each scroll, and only vertical scrolls are accepted.
    lastNestedScrollDy = 0;
    nestedScrolled = false;
    boolean started = (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    return started;
  }

  @Override
  public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
      @NonNull View target) {
    int top;
    int targetState;
    // If the sheet is already fully expanded, the state is recorded and settling is skipped,
    // whatever the target.
    if (child.getTop() == expandedOffset) {
      setStateInternal(STATE_EXPANDED);
      return;
    }
    if (target != nestedScrollingChildRef.get() || !nestedScrolled) {
      return;
    }
    // The last dy stands in for a release velocity: a final downward move expands, zero picks the
    // nearer rest position, and an upward move collapses.
    if (lastNestedScrollDy < 0) {
      top = expandedOffset;
      targetState = STATE_EXPANDED;
    } else if (hideable && shouldHide(child, getYVelocity())) {
      top = -child.getHeight();
      targetState = STATE_HIDDEN;
    } else if (lastNestedScrollDy == 0) {
      int currentTop = child.getTop();
      if (Math.abs(currentTop - collapsedOffset) > Math.abs(currentTop - expandedOffset)) {
        top = expandedOffset;
        targetState = STATE_EXPANDED;
      } else {
        top = collapsedOffset;
        targetState = STATE_COLLAPSED;
      }
    } else {
      top = collapsedOffset;
      targetState = STATE_COLLAPSED;
    }
    // smoothSlideViewTo animates without a captured view, and SettleRunnable finishes the motion
    // as it does after a release.
    if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
      setStateInternal(STATE_SETTLING);
      ViewCompat.postOnAnimation(child,
          new SettleRunnable(child, targetState));
    } else {
      setStateInternal(targetState);
    }
    nestedScrolled = false;
  }

  @Override
  public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout,
      @NonNull V child, @NonNull View target, float velocityX, float velocityY) {
    // Consumes the fling while the sheet is not expanded, so the content does not fling under a
    // partly shown sheet; once the sheet is expanded, the base Behavior, which returns false by
    // default, lets the fling through.
    return target == nestedScrollingChildRef.get()
        && (state != STATE_EXPANDED || super.onNestedPreFling(coordinatorLayout, child, target,
            velocityX, velocityY));
  }

  public final void setPeekHeight(int peekHeight) {
    // Negative heights become 0. Without a laid-out sheet the offset waits for onLayoutChild, and
    // the sheet is never moved here.
    this.peekHeight = Math.max(0, peekHeight);
    if (viewRef != null && viewRef.get() != null) {
      collapsedOffset =
          Math.max(-viewRef.get().getHeight(), -(viewRef.get().getHeight() - this.peekHeight));
    }
  }

  public void setHideable(boolean hideable) {
    this.hideable = hideable;
  }

  public void setSkipCollapsed(boolean skipCollapsed) {
    // Ignored for Top Sheet
  }

  /**
   * Sets the listener for state and slide notifications; null clears it.
   */
  public void setStateChangeCallback(@Nullable StateChangeCallback callback) {
    this.callback = callback;
  }

  /**
   * Reposted every animation frame while the helper is still settling; once the motion ends, it
   * applies the state chosen at release.
   */
  private class SettleRunnable implements Runnable {

    private final View settleView;

    private final int targetState;

    SettleRunnable(View view, int targetState) {
      settleView = view;
      this.targetState = targetState;
    }

    @Override
    public void run() {
      if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
        ViewCompat.postOnAnimation(settleView, this);
      } else {
        setStateInternal(targetState);
      }
    }
  }

  /**
   * The parcel holds the parent's state followed by one int, and the reading constructor must keep
   * that order.
   */
  protected static class SavedState extends AbsSavedState {
    final int state;

    public SavedState(@NonNull Parcelable superState, int state) {
      super(superState);
      this.state = state;
    }

    public SavedState(@NonNull Parcel source, ClassLoader loader) {
      super(source, loader);
      state = source.readInt();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(state);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(
        new ParcelableCompatCreatorCallbacks<SavedState>() {
          @Override
          public SavedState createFromParcel(
              @NonNull Parcel in, ClassLoader loader) {
            return new SavedState(in, loader);
          }

          @Override
          @NonNull
          public SavedState[] newArray(int size) {
            return new SavedState[size];
          }
        });
  }

  static int clamp(int value, int min, int max) {
    // Bounds the value to the range min to max: clamp(-700, -600, 0) returns -600.
    return value < min ? min : value > max ? max : value;
  }

  private float getYVelocity() {
    // Units of 1000 give pixels per second, capped at maxVelocity, for the pointer in
    // activePointerId.
    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
    return VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
  }

  private void releaseVelocityTracker() {
    activePointerId = MotionEvent.INVALID_POINTER_ID;
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  private void dispatchOnSlide(int top) {
    View topSheet = viewRef.get();
    if (topSheet != null && callback != null) {
      // Reports the last resting state, not the current one.
      Boolean collapsed = lastStableState == STATE_COLLAPSED;
      if (top < collapsedOffset) {
        // Above collapsedOffset the offset turns negative, scaled by peekHeight: with collapsed at
        // -500 and a peek of 100, a top of -600 gives -1.
        callback.onSlide(topSheet, (float) (top - collapsedOffset) / peekHeight, collapsed);
      } else {
        // Between the rest positions the offset runs from 0 to 1: a top of -250 with collapsed at
        // -500 and expanded at 0 gives 0.5.
        callback.onSlide(topSheet, (float) (top - collapsedOffset)
            / (expandedOffset - collapsedOffset), collapsed);
      }
    }
  }

  private View findScrollingChild(View view) {
    // Searches depth-first in child order; the view itself counts, and the first match wins.
    if (view instanceof NestedScrollingChild) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0, count = group.getChildCount(); i < count; i++) {
        View scrollingChild = findScrollingChild(group.getChildAt(i));
        if (scrollingChild != null) {
          return scrollingChild;
        }
      }
    }
    return null;
  }

  private void setStateInternal(int newState) {
    // lastStableState updates even when the state is unchanged, but the callback fires only on a
    // real change.
    if (newState == STATE_EXPANDED || newState == STATE_COLLAPSED) {
      lastStableState = newState;
    }
    if (state == newState) {
      return;
    }
    state = newState;
    View topSheet = viewRef.get();
    if (topSheet != null && callback != null) {
      callback.onStateChanged(topSheet, newState);
    }
  }

  private boolean shouldHide(View child, float yVelocity) {
    // A sheet lower than its collapsed position, showing more than the peek, never hides.
    if (child.getTop() > collapsedOffset) {
      // It should not hide, but collapse.
      return false;
    }
    // With collapsed at -500, a peek of 100, a top of -520 and a velocity of -400, the projected
    // top is -560, and 60/100 = 0.6 > 0.5, so the sheet hides.
    final float newTop = child.getTop() + yVelocity * HIDE_FRICTION;
    return Math.abs(newTop - collapsedOffset) / (float) peekHeight > HIDE_THRESHOLD;
  }

  /**
   * newState carries the integer codes 1 to 5 declared above, and slideOffset follows the scaling
   * in dispatchOnSlide.
   */
  public abstract static class StateChangeCallback {

    public abstract void onStateChanged(@NonNull View topSheet, int newState);

    public abstract void onSlide(@NonNull View topSheet, float slideOffset, Boolean collapsed);
  }
}
