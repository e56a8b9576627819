package app.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;

public final class PullRefreshView extends LinearLayout {

    /** Pull-to-refresh listener. */
    private PullRefreshListener listener;

    /** Y-coordinate of the last body drag event sample. */
    private float lastY;

    /** Y-coordinate of the first body drag event sample. */
    private float initialY;

    /** X-coordinate of the down event. */
    private float downX;

    /** X-coordinate of the first body drag event sample. */
    private float initialX;

    /** Vertical distance a move must exceed before a drag starts. */
    private float touchSlop;

    /**
     * True while onTouchEvent(MotionEvent) tracks a drag of the content view.
     */
    private boolean dragging;

    /** The wrapped content view */
    private View contentView;

    /** Text of the top refresh view */
    private TextView topLabel;

    /** Text of the bottom refresh view */
    private TextView bottomLabel;

    private Context mContext;

    /** Pull-to-refresh top view */
    private LinearLayout topContainer;

    /** Pull-to-refresh bottom view */
    private LinearLayout bottomContainer;

    private boolean headerEnabled;  // for top
    private boolean footerEnabled;  // for bottom
    private static final int MODE_TOP = 1;   // top refresh only
    private static final int MODE_BOTTOM = 2;    // bottom refresh only
    private static final int MODE_BOTH = 3; // top and bottom refresh
    private static final int MODE_NONE = 0;     // neither refresh view shown

    private int mode = MODE_NONE;
    private int orientation = 0;
    // Pull-to-refresh height state
    private int topHeight;
    private int bottomHeight;
    final static int  RAISE_NORMAL 			= 0;      // Normal state, the "start" state
    final static int  RAISE_PULL_TO_REFRESH = 1;      // Pull the refresh type
    final static int  RAISE_PUSH_TO_REFRESH = 2;      // Push the refresh type
    private int mState;                               // The current state of the state
    private int pullDirection;

    // Pull and push status text
    private final String pullText = "Pull to refresh";      //下拉刷新
    private final String pushText = "Push to refresh";      //上推刷新
    private final String releaseText = "Release to refresh";
    private String topPullText = pullText;           //下拉刷新
    private String topReleaseText = releaseText;      //释放刷新
    private String bottomPushText = pushText;        //上推刷新
    private String bottomReleaseText = releaseText;     //释放刷新

    /**
     * Constructs the pull-push refresh view.
     *
     * @param context The context of the current view.
     * @param topEnable Whether the top refresh view is shown.
     * @param bottomEnable Whether the bottom refresh view is shown.
     * @param layoutParams Not used.
     */
    public PullRefreshView(Context context, boolean topEnable, boolean bottomEnable, ViewGroup.LayoutParams layoutParams) {
        super(context);
        mContext = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerEnabled = topEnable;
        footerEnabled = bottomEnable;
        if(headerEnabled && footerEnabled) {
            mode = MODE_BOTH;
        }
        else if(headerEnabled) {
            mode = MODE_TOP;
        }
        else if(footerEnabled) {
            mode = MODE_BOTTOM;
        }
        else {
            mode = MODE_NONE;
        }

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Every event first stops the parent from intercepting. The block is lifted again only for a
     * mostly horizontal move or when the content is away from its edges.
     */
    @Override public final boolean onInterceptTouchEvent(MotionEvent event) {
        ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
        /*--pre-processing--*/
        // stop tracking on cancel, on up, or without a listener
        float curY;
        // A null listener never lets dragging become true. This keeps the listener calls in
        // onTouchEvent from running without one.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || listener == null) {
            dragging = false;
            return false;
        }
        switch (event.getAction()) {
            // Start collecting samples if not already
            case MotionEvent.ACTION_DOWN:
                if(isAtEdge()) {
                    initialY = lastY = event.getY();
                    initialX = downX = event.getX();
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // if already dragging, keep intercepting
                if (dragging) return true;
                if(isAtEdge()) {
                    curY = event.getY();
                    final float deltaY = curY - lastY;
                    final float absY = Math.abs(deltaY);
                    final float absX = Math.abs(event.getX() - downX);
                    if(absY > touchSlop && absY > absX) {
                        // At the top with a downward move of at least one pixel this is a pull
                        // (direction 1). Otherwise it is checked below as a push at the bottom
                        // (direction 2). MODE_NONE allows both.
                        if (!((this.mode == MODE_TOP || this.mode == MODE_BOTH || this.mode == MODE_NONE) && deltaY >= 1.f && isAtTop())) {
                            if (!((this.mode == MODE_BOTTOM || this.mode == MODE_BOTH || this.mode == MODE_NONE) && deltaY <= -1.f && isAtBottom())) {
                                // The move passed the slop but is not toward an open edge, so no
                                // drag starts and the samples stay as they were.
                                break;
                            }
                            lastY = curY;
                            dragging = true;
                            pullDirection = 2;
                            break;
                        }
                        lastY = curY;
                        dragging = true;
                        pullDirection = 1;
                    } else if (absX > absY) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                    }
                }
                else {
                    ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Events are only stolen from the content once a drag has started. Until then the content
        // scrolls normally.
        return isDragging();
    }

    /**
     * MODE_NONE is treated like MODE_BOTH, so edge detection still works with neither refresh view
     * shown.
     */
    private boolean isAtEdge() {
      switch (mode) {
	      case MODE_BOTTOM:
	          return isAtBottom();

	      case MODE_TOP:
	          return isAtTop();

	      case MODE_BOTH:
	          return isAtBottom() || isAtTop();

	      case MODE_NONE:
	          return isAtBottom() || isAtTop();

	      default:
	          return false;
      }
    }
    
    /**
     * This method is used to determine whether the current view has been to the top
     *
     * return true that has been to the top.
     */
    private boolean isAtTop() {
        // For adapter views the first row must be visible and not scrolled above the top
        // padding. setContent must have run first, or contentView is null.
        if(contentView instanceof AdapterView<?>) {
            AdapterView<?> adapter = (AdapterView<?>) contentView;
            return adapter.getFirstVisiblePosition() == 0
                    && (adapter.getChildCount() == 0 || adapter.getChildAt(0).getTop() >= adapter.getPaddingTop());
        }
        else {
            return contentView.getScrollY() == 0;
        }
    }

    /**
     * This method is used to determine whether the current view has been to the bottom
     *
     * return true that has been to the bottom.
     */
    private boolean isAtBottom() {
        if(contentView instanceof AdapterView<?>) {
        	int cnt = ((AdapterView<?>)contentView).getCount() - 1;
            final int lastVisiblePosition = ((AdapterView<?>)contentView).getLastVisiblePosition();
            // cnt is the last index: for example, 10 items give cnt 9, and this passes once
            // position 9 is visible.
            if(lastVisiblePosition >= cnt) {
                final int childIndex = lastVisiblePosition - ((AdapterView<?>)contentView).getFirstVisiblePosition();
                final View lastVisibleChild = ((ViewGroup)contentView).getChildAt(childIndex);
                // A missing child, such as an empty adapter, counts as not at the bottom.
                if(lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= contentView.getBottom();
                }
            }
        }
        else {
            // Non-adapter content must be a ViewGroup whose first child is the scrolled content.
            // For example, a child 2000 high in an 800-high view is at the bottom once scrollY
            // reaches 1200.
            View child = ((ViewGroup)contentView).getChildAt(0);
            if(child != null && contentView.getScrollY() >= (child.getHeight() - getHeight()))  {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a drag of the content view is being tracked.
     */
    private boolean isDragging() {
        return dragging;
    }

    @Override public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN at an edge keeps the following MOVE and UP events coming to this
                // view.
                if(isAtEdge()) {
                    initialY = lastY = event.getY();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if(isDragging()) {
                    lastY = event.getY();
                    int scrollTo = 0;
                    if(pullDirection == 2) {
                        if (listener.isPushToRefreshEnabled()) {
                            // Offsets are measured from the first sample and damped by 1.5. For
                            // example, pushing up 150 px scrolls 100 px. Only positive values are
                            // kept, so the bottom view is what gets revealed.
                            scrollTo = Math.round(Math.max(initialY - lastY, 0.0f) / 1.5f);
                            // Past the bottom view's height, releasing will trigger a refresh.
                            // Below it, the state falls back to normal.
                            if (bottomHeight < Math.abs(scrollTo)) {
                                bottomLabel.setText(bottomReleaseText);
                                mState = RAISE_PUSH_TO_REFRESH;
                            }
                            else {
                                bottomLabel.setText(bottomPushText);
                                mState = RAISE_NORMAL;
                            }
                        }
                    }
                    else {
                        if (listener.isPullToRefreshEnabled()) {
                            // Pulling down 90 px gives min(-90, 0) / 1.5 = -60. The negative
                            // scroll uncovers the top view that the negative padding hid.
                            scrollTo = Math.round(Math.min(initialY - lastY, 0.0f) / 1.5f);
                            if (topHeight < Math.abs(scrollTo)) {
                                topLabel.setText(topReleaseText);
                                mState = RAISE_PULL_TO_REFRESH;
                            }
                            else {
                                topLabel.setText(topPullText);
                                mState = RAISE_NORMAL;
                            }
                        }
                    }
                    // If refresh for this direction is disabled, scrollTo stays 0 and mState keeps
                    // its previous value.
                    scrollTo(0, scrollTo);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Fall through
            case MotionEvent.ACTION_UP:
                // CANCEL and UP are handled the same way. A cancelled drag still fires the reached
                // and refresh callbacks.
                if(isDragging()) {
                    dragging = false;
                    // Reached events depend only on the edge at release, not on how far it was
                    // dragged. Content that fits on screen can fire both.
                    if(isAtTop()) {
                        KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE REACHED TO TOP--------");
                        if(listener.isReachedTopEnabled()) {
                            listener.raiseReachedTop();
                        }
                    }
                    
                    if(isAtBottom()) {
                        KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE REACHED TO BOTTOM--------");
                        if(listener.isReachedBottomEnabled()) {
                            listener.raiseReachedBottom();
                        }
                    }
                    
                    // Refresh fires only if the last move crossed the height threshold. The
                    // enabled flag is checked again because it may have changed during the drag.
                    if(mState == RAISE_PULL_TO_REFRESH) {
                        KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PULL_TO_REFRESH--------");
                        if(listener.isPullToRefreshEnabled()) {
                            listener.raisePullToRefresh();
                        }
                    }
                    else if(mState == RAISE_PUSH_TO_REFRESH) {
                        KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
                        if(listener.isPushToRefreshEnabled()) {
                            listener.raisePushToRefresh();
                        }
                    }
                    // Reset state and hide the refresh views again
                    dragging = false;
                    mState = RAISE_NORMAL;
                    // From here on, thresholds and padding come from the labels' measured heights,
                    // not the containers'. They are 0 if setContent has not run.
                    topHeight = null != this.topLabel ? this.topLabel.getMeasuredHeight() : 0;
                    bottomHeight = null != this.bottomLabel ? this.bottomLabel.getMeasuredHeight() : 0;
                    setPadding(0, -topHeight, 0, -bottomHeight);
                    scrollTo(0, 0);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Needs a listener set first, because the listener is not checked for null.
     */
    public final void onTopReached() {
        if(listener.isReachedTopEnabled()) {
            listener.raiseReachedTop();
        }
    }

    public final void onBottomReached() {
        if(listener.isReachedBottomEnabled()) {
            listener.raiseReachedBottom();
        }
    }

    /**
     * Wraps the given content view with the top and bottom refresh views.
     * 
     * @param v The content view.
     */
    public final void setContent(View v) {
        // Both refresh views are always built, but only the enabled ones are added. Their labels
        // are still referenced in onTouchEvent.
        contentView = v;
        setOrientation(LinearLayout.VERTICAL);
        topContainer = new LinearLayout(mContext);
        topContainer.setOrientation(LinearLayout.VERTICAL);
        topContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout textContainer = new LinearLayout(mContext);
        textContainer.setBackgroundColor(Color.argb(0xFF, 234, 243, 248));
        textContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        /*--Text widget of the top--*/
        topLabel = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        topLabel.setLayoutParams(params);
        topLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        topLabel.setTextColor(getResources().getColor(android.R.color.black));
        topLabel.setText(topPullText);
        
        textContainer.addView(topLabel);        
        topContainer.addView(textContainer);
        
        bottomContainer = new LinearLayout(mContext);
        bottomContainer.setOrientation(LinearLayout.VERTICAL);
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textContainer = new LinearLayout(mContext);
        textContainer.setBackgroundColor(Color.argb(0xFF, 234, 243, 248));
        textContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Text widget of the bottom
        bottomLabel = new TextView(mContext);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        bottomLabel.setLayoutParams(params);
        bottomLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomLabel.setTextColor(getResources().getColor(android.R.color.black));
        bottomLabel.setText(bottomPushText);
       
        textContainer.addView(bottomLabel);
        bottomContainer.addView(textContainer);
        
        int topPadding;
        if(headerEnabled) {
            addView(topContainer, 0);
            // The view is not laid out yet, so it is measured by hand to get the height that the
            // negative padding must hide.
            measureView(topContainer);
            topPadding = topContainer.getMeasuredHeight();
            topHeight = topPadding;
        }
        else {
            topPadding = 0;
        }

        // Weight 1 lets the content take all space left between the two refresh views.
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        addView(contentView, bodyParams);
        
        int bottomPadding;
        if(footerEnabled) {
            // Index -1 appends the bottom view after the content.
            addView(bottomContainer, -1);
            measureView(bottomContainer);
            bottomPadding = bottomContainer.getMeasuredHeight();
            bottomHeight = bottomPadding;
        }
        else {
            bottomPadding = 0;
        }
        // Negative padding pushes the refresh views outside the visible area. A drag reveals them
        // by scrolling.
        setPadding(0, -topPadding, 0, -bottomPadding);
    }

    /**
     * Measures the given view, with an exact height only when its layout params give one.
     * 
     * @param child The view to measure.
     */
    private static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Nothing is laid out yet, so the parent spec is 0 and the width is left to the child's
        // own request.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // WRAP_CONTENT and FILL_PARENT are both negative, so they fall to UNSPECIFIED and the view
        // takes its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    // Pull-push refresh listener
    public final void setRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }
}
