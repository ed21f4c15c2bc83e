/*
 * The wrapper is a vertical LinearLayout holding a header text, the wrapped view and a footer
 * text. Subclasses create the view and answer the two readiness checks. A gesture runs through
 * onInterceptTouchEvent, which records the down point and calls checkPullStart on each move. Once
 * a pull in an allowed direction passes the touch slop, the rest of the gesture comes to
 * onTouchEvent. That method updates the indicator and, on release, either calls startRefresh or
 * hides the indicator. While refreshing, touch handling stays off until the caller calls
 * onRefreshComplete.
 */
package com.zenmemex.travel.android.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrollable view. Pulling it down at its start or up at its end (as the mode allows) past
 * a threshold starts a refresh; a text line above or below the view shows the state. The listener
 * is called when a refresh starts, and the caller ends it with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Defaults to PULL_FROM_START. DISABLED makes both touch methods return false, so the wrapped
     * view gets every gesture.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * One callback for either direction. Only one listener kind is held at a time, because each
     * setter clears the other.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    /**
     * Still false while the constructor adds the wrapper's own three children, so addView puts
     * them on this layout. It becomes true once they are in place.
     */
    private final boolean built;
    private final int touchSlop;
    /**
     * The pull distance, in pixels, that a release must exceed to start a refresh. It also sets
     * the indicator padding.
     */
    private final int pullThreshold;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;
    private OnRefreshListener2<T> refreshListener2;
    /**
     * True from startRefresh until onRefreshComplete. While set, touch events are ignored.
     */
    private boolean refreshing;
    /**
     * Set by checkPullStart once a pull has begun, and cleared on each new down event and on
     * release.
     */
    private boolean pulling;
    /**
     * Which indicator and direction the current pull uses. It only means something while pulling
     * is true.
     */
    private boolean pullingFromStart;
    /**
     * The y of the last down event. Every dy is measured from it, positive when the finger moved
     * down.
     */
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The distance a finger must move before a gesture counts as a pull rather than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Sixty dp in pixels, for example 120 px at density 2. It must be set before the
        // indicators are created, because createIndicator reads it.
        pullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        headerView = createIndicator(context);
        footerView = createIndicator(context);
        // The layout's attributes (divider, selector...) are meant for the wrapped view, but not
        // its id, padding and visibility, which stay on this wrapper.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        refreshableView.setPadding(0, 0, 0, 0);
        refreshableView.setVisibility(VISIBLE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the wrapped view all the height left after the two
        // wrap-content indicators.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // From here on, children inflated from the layout go to the wrapped view instead of this
        // wrapper.
        built = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Padding is a fifth of the threshold (24 px when the threshold is 120 px). The indicator
     * starts GONE so it takes no space until a pull.
     */
    private TextView createIndicator(Context context) {
        TextView view = new TextView(context);
        int padding = pullThreshold / 5;
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    /**
     * Children declared inside this view in a layout belong to the wrapped view (a ScrollView's
     * content).
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup routes its other addView overloads here, which is why this check sees both the
        // constructor's calls and the inflater's. When layout children are present, T must be a
        // ViewGroup, or the cast throws ClassCastException.
        if (built) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
        refreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener2 = listener;
        refreshListener = null;
    }

    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        // Only changes the wrapped view's over-scroll mode; pull detection does not read it.
        refreshableView.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public void onRefreshComplete() {
        // Also used after a pull released short of the threshold, to hide the indicator without
        // any refresh having started.
        refreshing = false;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        TextView indicator = fromStart ? headerView : footerView;
        (fromStart ? footerView : headerView).setVisibility(GONE);
        indicator.setText("正在加载...");
        indicator.setVisibility(VISIBLE);
        // Set before the call, so a listener may end the refresh at once.
        if (refreshListener != null) {
            // The simple listener is told for both directions. The two-callback listener is told
            // which one happened.
            refreshListener.onRefresh(this);
        } else if (refreshListener2 != null) {
            if (fromStart) {
                refreshListener2.onPullDownToRefresh(this);
            } else {
                refreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, or when disabled, the gesture is never taken from the wrapped view.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            checkPullStart(event.getY() - downY);
        }
        // Returning true takes the gesture. The wrapped view gets a cancel, and the following
        // events arrive in onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        // Computed before the switch. On a down event it is discarded, because downY is reset.
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                // Returning true keeps the later events of this gesture when no child consumed the
                // down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    checkPullStart(dy);
                }
                if (pulling) {
                    boolean farEnough = Math.abs(dy) > pullThreshold;
                    TextView indicator = pullingFromStart ? headerView : footerView;
                    // The label switches to the same release text for both directions once past
                    // the threshold. Below it, each direction shows its own pull text.
                    indicator.setText(farEnough ? "松开刷新" : (pullingFromStart ? "下拉刷新" : "上拉加载更多"));
                    indicator.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Example with a 120 px threshold: a pull from the start pressed at y 300 and
                    // released at 450 gives dy 150, which is positive and greater than 120, so a
                    // refresh starts. A release at 400 gives dy 100, so the indicator is just
                    // hidden.
                    boolean towardsPull = pullingFromStart ? dy > 0 : dy < 0;
                    // A cancel never starts a refresh, however far the finger travelled.
                    if (event.getAction() == MotionEvent.ACTION_UP && towardsPull && Math.abs(dy) > pullThreshold) {
                        startRefresh(pullingFromStart);
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
        }
        return false;
    }

    private void checkPullStart(float dy) {
        // Example with a 16 px slop in PULL_FROM_START mode: dy 20 with the wrapped view at its
        // start begins a pull from the start. dy -20 changes nothing, because the end direction is
        // not allowed.
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            pulling = true;
            pullingFromStart = true;
        } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            pulling = true;
            pullingFromStart = false;
        }
    }
}
