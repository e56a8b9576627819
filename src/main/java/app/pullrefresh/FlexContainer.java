/*
 * Wraps a script-side widget table in an Android FlexLayoutView container. At construction, known
 * keys from the basic, layout and platform-specific tables are copied into the widget's own table,
 * and no view is touched. getWidget builds the FlexLayoutView lazily, and applyTableConfig replays
 * every stored property onto it, along with the child views, any pending scroll request and the
 * gesture detectors. It then moves afT from the backup to the restore state. In the restore state,
 * setTable also hands changes to k, and e applies property changes to the view; in the backup
 * state they are only stored, until cleanup and a later rebuild replay them. Child add, insert,
 * remove and replace update the child lists, text-box counts and ancestor registrations at once,
 * and queue view work as tasks only when a view exists. Lifecycle callbacks run in tree order, and
 * containers with addWidgets or init callbacks step through the idle, widgets-added and
 * initialized master states.
 */
package app.pullrefresh;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.lc;
import com.solvavo.api.ui.nf;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the flex touch and callback listener interfaces so that the FlexLayoutView it creates
 * can report back to this widget. applyTableConfig registers this object as the view's layout
 * listener, flex touch listener and, for scroll containers, scroll callback listener. Overrides
 * such as setDragging, setTracking, onScrollEvent and onLayoutEnd then receive the view's reports.
 * The view exists only between getWidget and cleanup, so view-facing methods test afT or
 * flexLayout first.
 */
public final class FlexContainer extends com.solvavo.api.ui.gq implements com.solvavo.api.util.ah.a, com.solvavo.api.util.u.a, FlexLayoutView.FlexTouchListener, FlexLayoutView.FlexCallbackListener {
	protected FlexLayoutView flexLayout = null;
	/**
	 * Property keys are string literals, which Java interns, so getTable, setTable and e can
	 * compare an intern()ed key against them with == rather than equals. A key built at run time
	 * works the same way only because those methods intern it first.
	 */
	private static String contentSizeKey = "contentSize";
	public static String onScrollStartKey = "onScrollStart";
	public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
	public static String onScrollingKey = "onScrolling";
	public static String onScrollEndKey = "onScrollEnd";
	private static String onDecelerationStartedKey = "onDecelerationStarted";
	public static String layoutTypeKey = "layoutType";
	private static String contextMenuKey = "contextMenu";
	public static String clipBoundsKey = "clipBounds";
	private static String contentSizeMeasuredKey = "contentSizeMeasured";
	public static String contentMeasuredWidthKey = "contentMeasuredWidth";
	public static String contentMeasuredHeightKey = "contentMeasuredHeight";
	public static String contentOffsetMeasuredKey = "contentOffsetMeasured";
	private static String doLayoutEndKey = "doLayoutEnd";
	public static String onClickKey =  "onClick";
	private static String setFadingEdgeLengthKey = "setFadingEdgeLength";
	private static String showFadingEdgesKey = "showFadingEdges";
	private static String autogrowModeKey = "autogrowMode";
	private static String addWidgetsKey = "addWidgets";
	private static String initKey = "init";
    private static String preShowKey = "preShow";
    private static String postShowKey = "postShow";
    private static String onHideKey = "onHide";
    private static String onDestroyKey = "onDestroy";
    private static String rippleBackgroundKey = "rippleBackground";
    private static String isMasterKey = "isMaster";
    public static String isScrollContainerKey = "isScrollContainer";
    public static String scrollDirectionKey = "scrollDirection";
    public static String enableScrollingKey = "enableScrolling";
    private static String contentOffsetKey = "contentOffset";
    public static String horizontalScrollIndicatorKey = "horizontalScrollIndicator";
    public static String verticalScrollIndicatorKey = "verticalScrollIndicator";
    private static String pagingEnabledKey = "pagingEnabled";
    private static String draggingKey = "dragging";
    private static String trackingKey = "tracking";
    private static String deceleratingKey = "decelerating";
    private static String layerTypeKey = "layerType";
    private static String reverseLayoutDirectionKey = "reverseLayoutDirection";
    private static String retainFlowHorizontalAlignmentKey = "retainFlowHorizontalAlignment";
    public static String enableOnScrollWidgetPositionForSubwidgetsKey = "enableOnScrollWidgetPositionForSubwidgets";
    private static String blurKey = "blur";
    private static String isModalContainerKey = "isModalContainer";
    public static String scrollingEventsKey ="scrollingEvents";
    public static String onReachingBeginingKey = "onReachingBegining";
    public static String onReachingEndKey = "onReachingEnd";
    public static String onPullKey = "onPull";
    public static String onPushKey = "onPush";

    private static String pullToRefreshI18NKeyKey = "pullToRefreshI18NKey";
	private static String releaseToPullRefreshI18NKeyKey = "releaseToPullRefreshI18NKey";
	private static String pushToRefreshI18NKeyKey = "pushToRefreshI18NKey";
	private static String releaseToPushRefreshI18NKeyKey = "releaseToPushRefreshI18NKey";
	private static String pullToRefreshSkinKey = "pullToRefreshSkin";
	private static String pushToRefreshSkinKey = "pushToRefreshSkin";
	private static String pullToRefreshIconKey = "pullToRefreshIcon";
	private static String pushToRefreshIconKey = "pushToRefreshIcon";
	private static String animateIconsKey = "animateIcons";
	private static String bouncesKey = "bounces";
	private static String allowHorizontalBounceKey = "allowHorizontalBounce";
	private static String allowVerticalBounceKey = "allowVerticalBounce";
    private static String overScrollXKey = "overScrollX";
    private static String overScrollYKey = "overScrollY";

	/**
	 * Records the scroll request waiting for a view: 0 means none, 1 scrollToStart, 2 scrollToEnd
	 * and 3 scrollToWidget. pendingCallArg holds the duration for the first two and pendingWidget
	 * the target for the third. Only the latest request survives, and applyTableConfig resets the
	 * type to 0 after replaying it.
	 */
	private int pendingCallType;
	private int pendingCallArg;
	/**
	 * Last animate flag given to scrollToWidget or setContentOffset; an animate argument that does
	 * not convert stores false.
	 */
	private boolean animateScroll;
	/**
	 * Set only in applyTableConfig from the isScrollContainer key, so it reads false before the
	 * first view build. getType, the focus skin, the scroll position listener, fading edges,
	 * bounces, overscroll and pull-to-refresh handling all test it.
	 */
	private boolean isScrollContainer;
	private LuaWidget pendingWidget;
	// Number of tracked TextBox2 widgets in this container and its flex children
	private int trackedTextBoxCount;
    /**
     * Last scrollDirection value pushed to the view, kept as an int after conversion.
     */
    private int scrollDirectionValue;
	private boolean retainFlowAlignment = false;
	/**
	 * True while the view carries the opposite of reverseLayout because applyTableConfig inverted
	 * it for layout types 2 or 4. applyTableConfig toggles it on each flip, the copy constructor
	 * carries it over, and cleanup resets it to false.
	 */
	private boolean layoutFlipped = false;
	/**
	 * After a valid blur table, mBlurValue lies between 0 and 100, and mBlurEnabled holds that
	 * table's enabled flag.
	 */
	private boolean mBlurEnabled = false;
	private float mBlurValue = 0;
	/**
	 * True when the config held addWidgets or init. getWidget and getTable then call CommonUtil.C
	 * on this first, and a parent adding such a child records it in flexChildContainers.
	 */
	private boolean hasMasterCallbacks = false;
	/**
	 * Children carrying master callbacks, appended by addChildren and insertChild and emptied by
	 * destroy; getFlexChildContainers returns this same vector, not a copy.
	 */
	private Vector<FlexContainer> flexChildContainers = new Vector<FlexContainer>(10);
	/**
	 * Read from isMaster at construction. While true, addChildren and insertChild skip b, so new
	 * children are not registered with agf or ancestors, and canPropagateChildrenToParent returns
	 * false.
	 */
	private boolean masterMode = false;
	private boolean reverseLayout = false;
    /**
     * Each flag is recomputed by parseScrollingEvents from one of the four scrollingEvents keys;
     * the pull-refresh listener is handed to the view only when at least one is true.
     */
    boolean hasPullListener = false;
    boolean hasPushListener = false;
    boolean hasReachBeginListener = false;
    boolean hasReachEndListener = false;

    /**
     * Moves only forward through the MasterState values, via runAddWidgetsCallback then init, and
     * destroy sets it back to idle for masters.
     */
    private int masterState = MasterState.STATE_IDLE;

	public static final class MasterState
	{
		public static final int STATE_IDLE = 1;
		public static final int STATE_WIDGETS_ADDED = 2;
		public static final int STATE_INITIALIZED = 3;
	}

	/**
	 * These listener objects are created once per widget and reused across view rebuilds;
	 * applyTableConfig and e pass them to each new flexLayout.
	 */
	private View.OnClickListener clickListener = new ClickListenerAdapter(this);
	MessageQueue.IdleHandler idleHandler = new IdleHandlerImpl(this);
    /**
     * Stays null until setupTouchListeners installs a handler; cleanup nulls it so the next view
     * gets its own handler.
     */
    private IdleTouchHandler touchHandler = null;
	private FlexLayoutView.ScrollPositionListener scrollListener = new ScrollListenerImpl(this);
    private PullRefreshListener scrollEventsListener = new ScrollEventsAdapter(this);

	/**
	 * Static bridge to superGetTable, which reads the inherited table directly and so skips this
	 * class's getTable override, with its CommonUtil.C call and its special keys.
	 */
	static Object getSuperTable(FlexContainer container, Object key) {
		return container.superGetTable(key);
	}

	/**
	 * Static bridge to the private setChildLayoutParams, so code outside the instance can attach a
	 * child's view at an index already clamped by insertChild.
	 */
	static void attachChildAt(FlexContainer container, Object child, int index) {
		container.setChildLayoutParams(child, index);
	}

	/**
	 * basicConfig must be non-null, since it is read unconditionally below. The superclass
	 * capacity is the total entry count of the three tables: 12 basic entries, 5 layout entries
	 * and a null pspConfig give 17. Most keys are copied only when present, so absent keys stay
	 * unset.
	 */
	public FlexContainer(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
		super(0, (basicConfig != null ? basicConfig.map.size() : 0)
				+ (layoutConfig != null ? layoutConfig.map.size() : 0)
				+ (pspConfig != null ? pspConfig.map.size() : 0), 1.0F, true);
		this.mBasicConfig = basicConfig;
		this.mLayoutConfig = layoutConfig;
		this.mPspConfig = pspConfig;
		super.init(basicConfig, layoutConfig, pspConfig);
		super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
		Object val = basicConfig.getTable(ATTR_WIDGET_SKIN);
		if (val != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_SKIN, val);
		}
		val = basicConfig.getTable(ATTR_WIDGET_FOCUS_SKIN);
		if (val != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_FOCUS_SKIN, val);
		}
		val = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE);
		if (val != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, val);
		}
        val = basicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (val != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, val);
        }

        // Uu is set here as well as stored, so the child-type check in addChildren and insertChild
        // works before any view exists. A value that does not convert leaves Uu at its prior
        // value.
        val = basicConfig.getTable(layoutTypeKey);
        if (val != LuaNil.nil) {
        	super.setTable(layoutTypeKey, val);
            val = CommonUtil.convertToType(val, 1);
            if (val != null) {
                this.Uu = ((Double)val).intValue();
            }
        }
        val = basicConfig.getTable(clipBoundsKey);
        if (val != LuaNil.nil) {
        	super.setTable(clipBoundsKey, val);
        }
        val = basicConfig.getTable(enableScrollingKey);
        if (val != LuaNil.nil) {
        	super.setTable(enableScrollingKey, val);
        }
        val = basicConfig.getTable(isScrollContainerKey);
        if (val != LuaNil.nil) {
        	super.setTable(isScrollContainerKey, val);
        }
        val = basicConfig.getTable(scrollDirectionKey);
        if (val != LuaNil.nil) {
        	super.setTable(scrollDirectionKey, val);
        }
        val = basicConfig.getTable(contentOffsetKey);
        if (val != LuaNil.nil) {
        	super.setTable(contentOffsetKey, val);
        }
        val = basicConfig.getTable(horizontalScrollIndicatorKey);
        if (val != LuaNil.nil) {
            super.setTable(horizontalScrollIndicatorKey, val);
        }
        val = basicConfig.getTable(verticalScrollIndicatorKey);
        if (val != LuaNil.nil) {
            super.setTable(verticalScrollIndicatorKey, val);
        }
        val = basicConfig.getTable(pagingEnabledKey);
        if (val != LuaNil.nil) {
            super.setTable(pagingEnabledKey, val);
        }
        val = basicConfig.getTable(draggingKey);
        if (val != LuaNil.nil) {
            super.setTable(draggingKey, val);
        }
        val = basicConfig.getTable(trackingKey);
        if (val != LuaNil.nil) {
            super.setTable(trackingKey, val);
        }
        val = basicConfig.getTable(deceleratingKey);
        if (val != LuaNil.nil) {
            super.setTable(deceleratingKey, val);
        }
        val = basicConfig.getTable(contentSizeKey);
        if (val != LuaNil.nil) {
        	super.setTable(contentSizeKey, val);

        }
        val = basicConfig.getTable(onScrollStartKey);
        if (val != LuaNil.nil) {
        	super.setTable(onScrollStartKey, val);
        }
        val = basicConfig.getTable(onScrollTouchReleasedKey);
        if (val != LuaNil.nil) {
        	super.setTable(onScrollTouchReleasedKey, val);
        }
        val = basicConfig.getTable(onScrollingKey);
        if (val != LuaNil.nil) {
        	super.setTable(onScrollingKey, val);
        }
        val = basicConfig.getTable(onScrollEndKey);
        if (val != LuaNil.nil) {
        	super.setTable(onScrollEndKey, val);
        }
        val = basicConfig.getTable(onDecelerationStartedKey);
        if (val != LuaNil.nil) {
        	super.setTable(onDecelerationStartedKey, val);
        }
        val = basicConfig.getTable(onClickKey);
        if (val != LuaNil.nil) {
        	super.setTable(onClickKey, val);
        }
        val = basicConfig.getTable(autogrowModeKey);
        if (val != LuaNil.nil) {
        	super.setTable(autogrowModeKey, val);
        }
        // addWidgets and init are accepted only here, because setTable drops both keys afterwards;
        // a master's callbacks are therefore fixed at construction.
        val = basicConfig.getTable(addWidgetsKey);
        if (val != LuaNil.nil) {
        	super.setTable(addWidgetsKey, val);
        	hasMasterCallbacks = true;
        }
        val = basicConfig.getTable(initKey);
        if (val != LuaNil.nil) {
            if (masterState == MasterState.STATE_IDLE) {
                super.setTable(initKey, val);
                hasMasterCallbacks = true;
            }
        }
        val = basicConfig.getTable(isMasterKey);
        if (val != LuaNil.nil) {
        	super.setTable(isMasterKey, val);
        	// isMaster is cast straight to Boolean, so a non-Boolean value throws
        	// ClassCastException during construction.
        	masterMode = ((Boolean)val).booleanValue();
        }
        val = basicConfig.getTable("clipView");
        if (val != LuaNil.nil) {
        	super.setTable("clipView", val);
        }
        val = basicConfig.getTable("shadowDepth");
        if (val != LuaNil.nil) {
        	super.setTable("shadowDepth", val);
        }
        val = basicConfig.getTable("shadowType");
        if (val != LuaNil.nil) {
        	super.setTable("shadowType", val);
        }
        val = basicConfig.getTable(rippleBackgroundKey);
        if (val != LuaNil.nil) {
            super.setTable(rippleBackgroundKey, val);
        }
        // reverseLayoutDirection is always stored, defaulting to false, so applyTableConfig
        // reaches its direction logic for every container.
        val = basicConfig.getTable(reverseLayoutDirectionKey);
        if (val != LuaNil.nil) {
            super.setTable(reverseLayoutDirectionKey, val);
        } else {
            super.setTable(reverseLayoutDirectionKey, Boolean.FALSE);
        }

        val = basicConfig.getTable(enableOnScrollWidgetPositionForSubwidgetsKey);
        if(val != LuaNil.nil){
            super.setTable(enableOnScrollWidgetPositionForSubwidgetsKey, val);
        }
        val = basicConfig.getTable(blurKey);
        if(val != LuaNil.nil){
            super.setTable(blurKey, val);
        }

        val = basicConfig.getTable(isModalContainerKey);
        if(val != LuaNil.nil){
            super.setTable(isModalContainerKey, val);
        }

        // Implementing HapticFeedback
        val = basicConfig.getTable("enableHapticFeedback");
        if (val != LuaNil.nil) {
            super.setTable("enableHapticFeedback", val);
        }

        val = basicConfig.getTable(ATTR_WIDGET_ENABLE);
        if (val != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, val);
        }
        val = basicConfig.getTable(LuaWidget.ATTR_WIDGET_RESPONSE_CONFIG);
        if (val != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_RESPONSE_CONFIG, val);
        }
        val = basicConfig.getTable(preShowKey);
        if (val != LuaNil.nil) {
            super.setTable(preShowKey, val);
        }
        val = basicConfig.getTable(postShowKey);
        if (val != LuaNil.nil) {
            super.setTable(postShowKey, val);
        }
        val = basicConfig.getTable(onHideKey);
        if (val != LuaNil.nil) {
            super.setTable(onHideKey, val);
        }
        val = basicConfig.getTable(onDestroyKey);
        if (val != LuaNil.nil) {
            super.setTable(onDestroyKey, val);
        }

        val = basicConfig.getTable(scrollingEventsKey);
        if(val != LuaNil.nil)
        {
            super.setTable(scrollingEventsKey, val);
        }

        val = basicConfig.getTable(pullToRefreshI18NKeyKey);
		if(val != LuaNil.nil)
		{
			super.setTable(pullToRefreshI18NKeyKey,val);
		}

		val = basicConfig.getTable(releaseToPullRefreshI18NKeyKey);
		if(val != LuaNil.nil)
		{
			super.setTable(releaseToPullRefreshI18NKeyKey,val);
		}

		val = basicConfig.getTable(pushToRefreshI18NKeyKey);
		if(val != LuaNil.nil)
		{
			super.setTable(pushToRefreshI18NKeyKey,val);
		}

		val = basicConfig.getTable(releaseToPushRefreshI18NKeyKey);
		if(val != LuaNil.nil)
		{
			super.setTable(releaseToPushRefreshI18NKeyKey,val);
		}

		val = basicConfig.getTable(pullToRefreshSkinKey);
		if(val != LuaNil.nil)
		{
			super.setTable(pullToRefreshSkinKey,val);
		}

		val = basicConfig.getTable(pushToRefreshSkinKey);
		if(val != LuaNil.nil)
		{
			super.setTable(pushToRefreshSkinKey,val);
		}

		val = basicConfig.getTable(pullToRefreshIconKey);
		if(val!= LuaNil.nil)
		{
			super.setTable(pullToRefreshIconKey,val);
		}

		val = basicConfig.getTable(pushToRefreshIconKey);
		if(val!= LuaNil.nil)
		{
			super.setTable(pushToRefreshIconKey,val);
		}

		val = basicConfig.getTable(animateIconsKey);
		if(val != LuaNil.nil)
		{
			super.setTable(animateIconsKey,val);
		}
		val = basicConfig.getTable(bouncesKey);
		if(val != LuaNil.nil)
		{
			super.setTable(bouncesKey,val);
		}
		val = basicConfig.getTable(allowHorizontalBounceKey);
		if(val != LuaNil.nil)
		{
			super.setTable(allowHorizontalBounceKey,val);
		}
        val = basicConfig.getTable(allowVerticalBounceKey);
        if(val != LuaNil.nil)
        {
            super.setTable(allowVerticalBounceKey,val);
        }
        val = basicConfig.getTable(overScrollXKey);
        if(val != LuaNil.nil)
        {
            super.setTable(overScrollXKey,val);
        }
        val = basicConfig.getTable(overScrollYKey);
        if(val != LuaNil.nil)
        {
            super.setTable(overScrollYKey,val);
        }


		// Layout keys are read only when a layoutConfig is given; without one,
		// retainFlowHorizontalAlignment stays unset and applyTableConfig keeps retainFlowAlignment
		// false.
		if (layoutConfig != null) {
			val = layoutConfig.getTable(ATTR_WIDGET_ALIGNMENT);
			if (val != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ALIGNMENT, val);
			}

			val = layoutConfig.getTable(ATTR_WIDGET_PADDING);
			if (val != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING, val);
			}
			val = layoutConfig.getTable(ATTR_WIDGET_MARGIN);
			if (val != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN, val);
			}
			val = layoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
			if (val != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, val);
			}
			val = layoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
			if (val != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, val);
			}
			val = layoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
			if (val != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, val);
			}
			val = layoutConfig.getTable(ATTR_WIDGET_HEXPAND);
			if (val != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_HEXPAND, val);
			}
			val = layoutConfig.getTable(ATTR_WIDGET_VEXPAND);
			if (val != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_VEXPAND, val);
			}
            val = layoutConfig.getTable(retainFlowHorizontalAlignmentKey);
            if (val != LuaNil.nil) {
                super.setTable(retainFlowHorizontalAlignmentKey, val);
            } else {
                super.setTable(retainFlowHorizontalAlignmentKey, Boolean.FALSE);
            }
		}
		if (pspConfig != null) {
			val = pspConfig.getTable(contextMenuKey);
			if (val != LuaNil.nil) {
				super.setTable(contextMenuKey, val);
			}
		    val = pspConfig.getTable(ATTR_WIDGET_ANIMATION);
		    if (val != LuaNil.nil) {
		    	super.setTable(ATTR_WIDGET_ANIMATION, val);
		    }
		    val = pspConfig.getTable(setFadingEdgeLengthKey);
		    if (val != LuaNil.nil) {
		    	super.setTable(setFadingEdgeLengthKey, val);
		    }
		    val = pspConfig.getTable(showFadingEdgesKey);
		    if (val != LuaNil.nil) {
		    	super.setTable(showFadingEdgesKey, val);
		    }
		    // The whole platform-specific table is kept under its own key, in addition to the
		    // individual keys copied from it above.
		    super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, pspConfig);
		}
	}
	
	/**
	 * Builds from an existing widget table. The superclass receives the table and a value chosen
	 * by needFlexLayoutView; this constructor itself only derives hasMasterCallbacks from the
	 * presence of addWidgets or init.
	 */
	public FlexContainer(LuaTable cloneWidget, boolean needFlexLayoutView)
	{
		super(cloneWidget, needFlexLayoutView ? nf.nV() : nf.nU());
		Object val = cloneWidget.getTable(addWidgetsKey);
        if (val != LuaNil.nil) {
        	hasMasterCallbacks = true;
        }
        val = cloneWidget.getTable(initKey);
        if (val != LuaNil.nil) {
            if (masterState == MasterState.STATE_IDLE) {
            	hasMasterCallbacks = true;
            }
        }
	}

	/**
	 * Shallow copy used by clone and a. list and map go into new collections holding the same
	 * element references, along with the master flags and flip state. Every other field, such as
	 * masterMode, flexLayout or trackedTextBoxCount, keeps its declared default until
	 * copyProperties and addChildren fill things in.
	 */
	private FlexContainer(FlexContainer cloneFrom)
	{
		this.list = new Vector<Object>(cloneFrom.list);
		this.map = new Hashtable<Object, Object>(cloneFrom.map);
		this.hasMasterCallbacks = cloneFrom.hasMasterCallbacks;
		this.masterState = cloneFrom.masterState;
        this.retainFlowAlignment = cloneFrom.retainFlowAlignment;
        this.layoutFlipped = cloneFrom.layoutFlipped;
	}

	public final boolean hasMasterCallbacks() {
		return hasMasterCallbacks;
	}
	
	public final boolean isMaster() {
		return masterMode;
	}
	
	/**
	 * Replays the stored table onto a freshly created flexLayout; getWidget calls it only in the
	 * backup state. isScrollContainer is read first because many later blocks test it. afT
	 * switches to the restore state before the children are attached, so setEnabled, scrollToStart
	 * and the other setters called afterwards act on the view instead of recording.
	 */
	private void applyTableConfig() {
		Object val = super.getTable(isScrollContainerKey);
		if (val != LuaNil.nil)
		{
			val = CommonUtil.convertToType(val, 0);
			if (val != null) {
				this.isScrollContainer = ((Boolean)val).booleanValue();
				this.flexLayout.setScrollContainer(this.isScrollContainer);
			}
		}
        val = super.getTable(rippleBackgroundKey);
	    // From Lollipop on, a ripple background replaces both skins; the skin keys are cleared to
	    // nil so later reads of the table do not reapply them over the ripple.
	    if (val != LuaNil.nil && KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
            applyBackgroundSkin((LuaTable) val);
            super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
        } else {
            val = super.getTable(ATTR_WIDGET_SKIN);
            if (val != LuaNil.nil) {
                com.solvavo.api.ui.dz skin = getSkin();
                if(!lI() && skin != null)
                    this.flexLayout.applySkin(skin);
            }
            val = super.getTable(ATTR_WIDGET_FOCUS_SKIN);
            if (val != LuaNil.nil) {
                // A focus skin is applied only when lI() is false and the container does not
                // scroll.
                if(!lI() && !this.isScrollContainer) {
                    com.solvavo.api.ui.dz focusSkin = com.solvavo.api.util.ak.aZ(val);
                    if(focusSkin != null)
                        this.flexLayout.applyFocusSkin(focusSkin);
                }
            }
        }

		val = super.getTable(layoutTypeKey);
        if (val != LuaNil.nil) {
            val = CommonUtil.convertToType(val, 1);
            if (val != null) {
                this.Uu = ((Double)val).intValue();
                this.flexLayout.setLayoutType(this.Uu);
            }
        }
        val = super.getTable(layerTypeKey);
        if (val != LuaNil.nil) {
            val = CommonUtil.convertToType(val, 1);
            if (val != null) {
                int layerType = ((Double)val).intValue();
                this.flexLayout.setLayerType(layerType);
            }
        }
        val = super.getTable(retainFlowHorizontalAlignmentKey);
        if (val != LuaNil.nil) {
            val = CommonUtil.convertToType(val, 0);
            if (val != null) {
                this.retainFlowAlignment = ((Boolean)val).booleanValue();
            }
        }
        // The direction is set on every build, because the view is new each time and layoutFlipped
        // tracks whether the previous view was inverted.
        val = super.getTable(reverseLayoutDirectionKey);
        if (val != LuaNil.nil) {
            val = CommonUtil.convertToType(val, 0);
            if (val != null) {
                reverseLayout = (Boolean) val;
                int layoutType = this.flexLayout.getLayoutType();
                // For layout types 2 and 4 the applied direction can be inverted. When the static
                // cI flag is false, flip equals layoutFlipped, which is false on a first build.
                // When cI is true, flip is mirrorFlowLayout && !retainFlowAlignment, then inverted
                // if layoutFlipped is set. For example, with cI true, mirroring on, retain off and
                // layoutFlipped false, flip is true: reverseLayout false is applied as true, and
                // layoutFlipped becomes true.
                if (layoutType == 2 || layoutType == 4) {
                    boolean flip = this.retainFlowAlignment;
                    if(!KonyMain.cI)
                        flip = layoutFlipped;
                    else {
                    	if (KonyFlags.mirrorFlowLayout && !flip)
							flip = true;
						else
                    	    flip = false;
						if (layoutFlipped) {
							if (flip)
								flip = false;
							else
								flip = true;
						}
                    }
                    if(flip) {
                        this.flexLayout.setReverseLayoutDirection(!reverseLayout);
                        layoutFlipped = !layoutFlipped;
                    } else {
                        this.flexLayout.setReverseLayoutDirection(reverseLayout);
                    }
                }
                else
                    this.flexLayout.setReverseLayoutDirection(reverseLayout);
            }
        }

        // The per-subwidget scroll position listener is installed only on scroll containers; on a
        // plain container the key is ignored here.
        val = super.getTable(enableOnScrollWidgetPositionForSubwidgetsKey);

        if(val != LuaNil.nil){
            val = CommonUtil.convertToType(val, 0);
            if(val != null && isScrollContainer)
                this.flexLayout.setScrollPositionListener(((Boolean)val).booleanValue(), scrollListener);
        }

		val = super.getTable(ATTR_WIDGET_ISVISIBLE);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 0);
			if (val != null) {
				boolean visibility = ((Boolean)val).booleanValue();
				visibility = ba(visibility);
				this.flexLayout.setWidgetVisibility(visibility);
			}
		}
		val = super.getTable(ATTR_WIDGET_MARGIN);
		if (val != LuaNil.nil) {
			this.flexLayout.setMargins(convertMarginsToPixels(val, this.agf));
		}
		val = super.getTable(ATTR_WIDGET_PADDING);
		if (val != LuaNil.nil) {
			this.flexLayout.setPaddings(convertPaddingToPixels(val, this.agf));
		}
		
		// Values 1 to 9 walk a 3x3 grid row by row: 1 to 3 are top left, center and right, 4 to 6
		// are vertically centered, and 7 to 9 are bottom. For example, 6 gives
		// RIGHT|CENTER_VERTICAL. Any other number centers both ways, and a non-Double value throws
		// on the cast.
		val = super.getTable(ATTR_WIDGET_ALIGNMENT);
		if (val != LuaNil.nil) {
			switch(((Double)val).intValue()) {
			case 1: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.LEFT|Gravity.TOP);
			        break;
			case 2: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			        break;
			case 3: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.RIGHT|Gravity.TOP);
			        break;
			case 4: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.LEFT|Gravity.CENTER_VERTICAL);
			        break;
			case 5: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			      	break;
			case 6: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			        break;
			case 7: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.LEFT|Gravity.BOTTOM);
			      	break;
			case 8: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			        break;
			case 9: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.RIGHT|Gravity.BOTTOM);
			        break;
            default: this.flexLayout.setContentGravity(Gravity.NO_GRAVITY|Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			} 
		}
		// Horizontal expand needs both a non-zero container weight and hExpand true. A weight of 0
		// ignores hExpand entirely, and nothing here ever turns expand off.
		val = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 1);
            if(val != null && ((Double)val).intValue() != 0) {
                val = super.getTable(ATTR_WIDGET_HEXPAND);
                if (val != LuaNil.nil) {
                    if ((Boolean)val == true) {
                        this.flexLayout.setHorizontalExpand(true);
                    }
                }
            }

		}
		val = super.getTable(ATTR_WIDGET_VEXPAND);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 0);
			if (val != null && ((Boolean)val).booleanValue())
			{
				this.flexLayout.setVerticalExpand(true);
			}
		}
		val = super.getTable(scrollDirectionKey);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 1);
			if (val != null) {
				this.scrollDirectionValue = ((Double)val).intValue();
				this.flexLayout.setScrollDirection(this.scrollDirectionValue);
			}
		}
		val = super.getTable(enableScrollingKey);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 0);
			if (val != null) {
				this.flexLayout.setScrollingEnabled(((Boolean)val).booleanValue());
			}
		}
		val = super.getTable(horizontalScrollIndicatorKey);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 0);
			if (val != null) {
				this.flexLayout.setHorizontalScrollIndicatorEnabled(((Boolean)val).booleanValue());
			}
		}
		val = super.getTable(verticalScrollIndicatorKey);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 0);
			if (val != null) {
				this.flexLayout.setVerticalScrollIndicatorEnabled(((Boolean)val).booleanValue());
			}
		}
		val = super.getTable(pagingEnabledKey);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 0);
			if (val != null) {
				this.flexLayout.setPagingEnabled(((Boolean)val).booleanValue());
			}
		}
		// A stored content offset is replayed without animation; x and y go through
		// FlexValues.parse like the other flex dimensions.
		val = super.getTable(contentOffsetKey);
        if (val != LuaNil.nil && val instanceof LuaTable) {
        	LuaTable t = (LuaTable) val;
            long x = FlexLayoutView.FlexValues.parse(t.getTable("x"));
            long y = FlexLayoutView.FlexValues.parse(t.getTable("y"));
    		if (this.flexLayout != null) {
    			this.flexLayout.setContentOffset(x, y, false);
    		}
        }

        // Content size goes into flexParams, not into the view, so it takes effect through the
        // layout pass that reads those params.
        val = super.getTable(contentSizeKey);
        if(val != LuaNil.nil && val instanceof LuaTable)
        {
            LuaTable t = (LuaTable) val;
            this.flexParams.contentWidth = FlexLayoutView.FlexValues.parse(t.getTable("width"));
            this.flexParams.contentHeight = FlexLayoutView.FlexValues.parse(t.getTable("height"));
        }
        // Only the value 1 enables autogrow here; any other value leaves the fresh view's default,
        // whereas e sets the flag both ways.
        val = super.getTable(autogrowModeKey);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 1);
			if (val != null) {
				if (1 == ((Double)val).intValue())
				{
					this.flexLayout.setAutogrow(true);
				}
				
            } 
		}
		// Everything in this block applies only to scroll containers, which also get this object
		// as their scroll callback listener.
		if (isScrollContainer) {
        	this.flexLayout.setScrollCallbackListener(this);
			val = super.getTable(setFadingEdgeLengthKey);
			if (val != LuaNil.nil) {
				this.flexLayout.applyFadingEdgeLength(((Double)val).intValue());
			}
			val = super.getTable(showFadingEdgesKey);
			if (val != LuaNil.nil) {
				this.flexLayout.setShowFadingEdges(((Boolean)val).booleanValue());
			}

            val = super.getTable(scrollingEventsKey);
			if(val != LuaNil.nil)
            {
				LuaTable table = (LuaTable)val;
				parseScrollingEvents(table);
				if(hasReachBeginListener || hasReachEndListener || hasPullListener || hasPushListener)
                	this.flexLayout.setPullRefreshListener(scrollEventsListener);
            }

			val = super.getTable(bouncesKey);
			if(val != LuaNil.nil)
			{
				val = CommonUtil.convertToType(val, 0);
				if(val != null) {
					this.flexLayout.setBounces(((Boolean) val).booleanValue());
				}
			}

			val = super.getTable(allowHorizontalBounceKey);
			if(val != LuaNil.nil)
			{
				val = CommonUtil.convertToType(val, 0);
				if(val != null) {
					this.flexLayout.setHorizontalBounce(((Boolean) val).booleanValue());
				}
			}

			val = super.getTable(allowVerticalBounceKey);
			if(val != LuaNil.nil)
			{
				val = CommonUtil.convertToType(val, 0);
				if(val != null) {
					this.flexLayout.setVerticalBounce(((Boolean) val).booleanValue());
				}
			}
            val = super.getTable(overScrollXKey);
            if(val != LuaNil.nil)
            {
                CommonUtil.d(val, 1, 1);
                if(val != null) {
                    this.flexLayout.setOverScrollX(((Double) val).intValue());
                }
            }

            val = super.getTable(overScrollYKey);
            if(val != LuaNil.nil)
            {
                CommonUtil.d(val, 1, 1);
                if(val != null) {
                    this.flexLayout.setOverScrollY(((Double) val).intValue());
                }
            }

		}
        this.flexLayout.setLayoutListener((com.solvavo.api.ui.fj)this);
        this.flexLayout.setFlexTouchListener(this);
		// Holds the same monitor as the synchronized child methods, so Uk cannot change while each
		// child's view is attached. afT is set to the restore state first, so the children added
		// during this loop see this container as restored.
		synchronized (this) {
			this.afT = KONY_WIDGET_RESTORE;
			for (int i = 0; i < Uk.size(); i++) {
				LuaWidget lw = Uk.get(i);
				lw.setFlexLayoutParams();
				// com.solvavo.api.ui.es children are attached with Po's flexParams, not their
				// own.
				if(lw instanceof com.solvavo.api.ui.es) {
                    this.flexLayout.addChildView(lw.getWidget(), (ViewGroup.LayoutParams) ((com.solvavo.api.ui.es) lw).Po.flexParams);
                }else{
                    this.flexLayout.addChildView(lw.getWidget(), (ViewGroup.LayoutParams) lw.flexParams);
                }
				// Blur on plain children is applied here, while a FlexContainer child applies its
				// own blurKey when its own applyTableConfig runs.
				val = lw.getTable(blurKey);
				if(val != LuaNil.nil && !(lw instanceof FlexContainer))
				    lw.applyBlurOnView(val);
			}
		}

		val = super.getTable(ATTR_WIDGET_ENABLE);
		if (val != LuaNil.nil) {
			this.setEnabled(((Boolean) val).booleanValue());
		}

		val = super.getTable("defaultUnitSize");
		if (val != LuaNil.nil)
		{
			setDefaultUnitSize(val);
		}

		val = super.getTable(clipBoundsKey);
		if (val != LuaNil.nil) {
			val = CommonUtil.convertToType(val, 0);
			if (val != null) {
				boolean clipBounds = ((Boolean)val).booleanValue();
				this.flexLayout.setClipToBounds(clipBounds);
			}
		}

		if (super.getTable(onClickKey) != LuaNil.nil) {
			this.flexLayout.setClickable(true);
			this.flexLayout.setOnClickListener(this.clickListener);
		}
		setWidgetEvents();

		// Replays, once, the single scroll request recorded while no view existed; a later request
		// overwrites an earlier one. scrollToWidget is replayed with animation off.
		if (this.pendingCallType == 1) {
			scrollToStart(this.pendingCallArg);
		} else if (this.pendingCallType == 2) {
			scrollToEnd(this.pendingCallArg);
		} else if (this.pendingCallType == 3) {
			scrollToWidget(this.pendingWidget, Boolean.valueOf(false));
		}
		this.pendingCallType = 0;
		// Bt records an earlier setWeight call, and afU records the last setEnabled value; both
		// are replayed now that a view exists. The view is disabled only when afU is false.
		if (Bt)
			setWeight();
		if (!afU)
			this.setEnabled(afU);

		// Uw and Ux are nested sparse arrays of registered gesture entries; every entry's detector
		// is added to the new view, since the detectors registered on a previous view are gone.
		int count = Uw.size();
		for(int i = 0 ; i < count ; i++)
		{
			SparseArray<com.solvavo.api.ui.bq> arry = Uw.valueAt(i);
			for(int j = 0 ; j < arry.size() ; j++)
			{
				com.solvavo.api.ui.bq evtCls = arry.valueAt(j);
				this.flexLayout.addGestureDetector(evtCls.us, evtCls.DL);
			}
		}

		count = Ux.size();
		for(int i = 0 ; i < count ; i++)
		{
			SparseArray<com.solvavo.api.ui.dx> arry = Ux.valueAt(i);
			for(int j = 0 ; j < arry.size() ; j++)
			{
				com.solvavo.api.ui.dx evtCls = arry.valueAt(j);
				this.flexLayout.addGestureDetector(evtCls.LI, evtCls.DL);
			}
		}

        // The accessibility hidden flag defaults to false when the config table lacks it.
        val = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if(val != LuaNil.nil && val instanceof LuaTable) {
            LuaTable a11yConfig = (LuaTable)val;
            Object tempResult = a11yConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            boolean isHidden = false;
            if(tempResult != LuaNil.nil)
                isHidden = ((Boolean) tempResult).booleanValue();
			this.flexLayout.setAccessibilityConfig(L(a11yConfig), isHidden);
        }
        val = super.getTable(blurKey);
        if(val != LuaNil.nil)
            applyBlur(val);
        val = super.getTable(isModalContainerKey);
        if(val != LuaNil.nil){
            this.flexLayout.modalContainer = ((Boolean)val).booleanValue();
        }

		// Implementing HapticFeedback
		val = super.getTable("enableHapticFeedback");
		if (val != LuaNil.nil) {
			setEnableHapticFeedback(val);
		}

		// Pull and push refresh settings apply only to scroll containers. A non-String text key or
		// icon is passed as null, and an animateIcons value that does not convert becomes false.
		if(isScrollContainer){

			val = super.getTable(pullToRefreshI18NKeyKey);
			if(val!= LuaNil.nil)
			{
				String key = val instanceof String ? (String)val : null;

				this.flexLayout.setPullToRefreshI18NKey(key);
			}

			val = super.getTable(releaseToPullRefreshI18NKeyKey);
			if(val!= LuaNil.nil)
			{
				String key = val instanceof String ? (String)val : null;
				this.flexLayout.setReleaseToPullRefreshI18NKey(key);
			}

			val = super.getTable(pushToRefreshI18NKeyKey);
			if(val!= LuaNil.nil)
			{
				String key = val instanceof String ? (String)val : null;
				this.flexLayout.setPushToRefreshI18NKey(key);
			}

			val = super.getTable(releaseToPushRefreshI18NKeyKey);
			if(val!= LuaNil.nil)
			{
				String key = val instanceof String ? (String)val : null;
				this.flexLayout.setReleaseToPushRefreshI18NKey(key);
			}

			val = super.getTable(pullToRefreshSkinKey);
			if(val!= LuaNil.nil)
			{
				com.solvavo.api.ui.dz ps = com.solvavo.api.util.ak.aZ(val);
                if (ps != null) {
                    this.flexLayout.setPullToRefreshSkin(ps);
                }
			}

			val = super.getTable(pushToRefreshSkinKey);
			if(val!= LuaNil.nil)
			{
				com.solvavo.api.ui.dz ps = com.solvavo.api.util.ak.aZ(val);
                if (ps != null) {
                    this.flexLayout.setPushToRefreshSkin(ps);
                }

			}

			val = super.getTable(pullToRefreshIconKey);
			if(val!= LuaNil.nil)
			{
				if(val instanceof String)
					this.flexLayout.setPullToRefreshIcon((String)val);
				else
					this.flexLayout.setPullToRefreshIcon(null);
			}

			val = super.getTable(pushToRefreshIconKey);
			if(val!= LuaNil.nil)
			{
				if(val instanceof String)
					this.flexLayout.setPushToRefreshIcon((String)val);
				else
					this.flexLayout.setPushToRefreshIcon(null);
			}

			val = super.getTable(animateIconsKey);
			if(val!= LuaNil.nil)
			{
				val = CommonUtil.convertToType(val, 0);
				if(val!=null)
					this.flexLayout.setAnimateIcons(((Boolean)val).booleanValue());
				else
					this.flexLayout.setAnimateIcons(false);
			}
		}

        if(KonyMain.cv)
                setWidgetID(flexLayout.getContentView());
	}
	
	@Override
	protected final int getHeight() {
		return this.flexLayout.getHeight();
	}

	@Override
	public final int getWidgetState() {
		return afT;
	}

	/**
	 * Focus is requested only when a view exists. Touch-mode focusability is switched on just for
	 * the requestFocus call, because a view that is not focusable in touch mode refuses focus
	 * while the device is in touch mode, and it is switched off again afterwards.
	 */
	@Override
	public final void setFocus() {
		if (afT == KONY_WIDGET_RESTORE) {
			this.flexLayout.setFocusableInTouchMode(true);
			this.flexLayout.requestFocus();
			this.flexLayout.setFocusableInTouchMode(false);
		}
	}

	/**
	 * Needs a table whose enabled is a Boolean and whose value is a Double; anything else is
	 * ignored. With enabled true and value 150, the radius is clamped to 100 and applied. With
	 * enabled false and value 40, mBlurValue becomes 0 and the blur is cleared.
	 */
	private void applyBlur(Object value) {
		if (value != null && value != LuaNil.nil && value instanceof LuaTable) {
			LuaTable blurConfig = (LuaTable) value;
			Object enabled = blurConfig.getTable("enabled");
			Object blurValue = blurConfig.getTable("value");
			if (enabled != null && enabled != LuaNil.nil && enabled instanceof Boolean && blurValue != null
					&& blurValue != LuaNil.nil && blurValue instanceof Double) {
				mBlurEnabled = (Boolean) enabled;
				float floatValue = ((Double) blurValue).floatValue();
				mBlurValue = floatValue;
				if (mBlurEnabled && floatValue > 0.0F) {
					if (floatValue > 100.0F) {
						mBlurValue = 100.0F;
					}
					this.flexLayout.setBlurRadius(mBlurValue);
					return;
				}
				if (!mBlurEnabled || mBlurValue < 0.0F) {
					mBlurValue = 0.0F;
					this.flexLayout.clearBlur();
				}
			}
		}
	}

	/**
	 * The flag is always stored, but the view changes only in the restore state; otherwise
	 * applyTableConfig applies it on the next build.
	 */
	@Override
	public final void setVisibility(boolean visible) {
		super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
		if (afT == KONY_WIDGET_RESTORE) {
			this.flexLayout.setWidgetVisibility(ba(visible));
		}
	}

	/**
	 * Registers each non-nil child other than this with agf, and records it as an indirect child
	 * when isDirectChild is false. For each gq child whose Us is set, it also registers that
	 * child's Uk and Ul members one level down.
	 */
	@Override
	public final void b(Object[] children, boolean isDirectChild) {
		for (int i = 0; i < children.length; i++) {
			if (children[i] != LuaNil.nil) {
				LuaWidget child = (LuaWidget) children[i];
				if (child != this) {
					if (agf != null && l(child) && agf instanceof com.solvavo.api.ui.hn) {
						((com.solvavo.api.ui.hn) agf).a(child);
					}
					if (agf != null) {
						agf.attachParent(child.getID(), child);
					}
					if (!isDirectChild) {
						addIndirectChild(child.getID(), child);
					}
					if (child instanceof com.solvavo.api.ui.gq) {
						com.solvavo.api.ui.gq container = (com.solvavo.api.ui.gq) child;
						if (container.Us) {
							for (int j = 0; j < container.Uk.size(); j++) {
								LuaWidget grandChild = container.Uk.get(j);
								if (agf != null) {
									if (l(grandChild) && agf instanceof com.solvavo.api.ui.hn) {
										((com.solvavo.api.ui.hn) agf).a(grandChild);
									}
									agf.attachParent(grandChild.getID(), grandChild);
								}
								addIndirectChild(grandChild.getID(), grandChild);
							}
							if (!container.Ul.isEmpty()) {
								for (int j = 0; j < container.Ul.size(); j++) {
									LuaWidget grandChild = container.Ul.get(j);
									if (agf != null) {
										if (l(grandChild) && agf instanceof com.solvavo.api.ui.hn) {
											((com.solvavo.api.ui.hn) agf).a(grandChild);
										}
										agf.attachParent(grandChild.getID(), grandChild);
									}
									addIndirectChild(grandChild.getID(), grandChild);
								}
							}
						}
					}
				}
			}
		}
		// Repeats the registration up the chain of flex parents with isDirectChild false, so every
		// ancestor also records the new widgets as indirect children.
		if (isParentTypeFlex()) {
			((com.solvavo.api.ui.gq) agf).b(children, false);
		}
	}

	/**
	 * Ul collects widgets registered from deeper levels; getChildWidgets appends them after Uk,
	 * and detachChildren removes them again.
	 */
	private void addIndirectChild(String id, LuaWidget widget) {
		Ul.add(widget);
		super.attachParent(id, widget);
	}

	private void removeIndirectChild(String id, LuaTable widget) {
		Ul.remove(widget);
		super.attachParent(id, null);
	}

	/**
	 * Slot 0 of children is skipped, so addedChildren is shifted by one: a 4-slot array yields a
	 * 3-slot addedChildren holding children[1..3]. A child rejected by the layout type 4 check
	 * throws out of the loop, and the children before it stay added.
	 */
	public final synchronized void addChildren(Object[] children) {
		if (children == null) {
			return;
		}
		LuaWidget child = null;
		Object[] addedChildren = new Object[children.length - 1];
		for (int i = 1; i < children.length; i++) {
			if (children[i] != LuaNil.nil) {
				child = (LuaWidget) children[i];
				addedChildren[i - 1] = children[i];
				// Layout type 4 accepts only FlexContainer children.
				if (Uu == 4 && !(child instanceof FlexContainer)) {
					throw new LuaError(100, "Error",
							"can't add invalid type of child widget:" + child.getTable(ATTR_WIDGET_ID));
				}
				Uk.add(child);
				child.setParent(this);
				child.updateHeightChangeListener(this);
				// trackedTextBoxCount adds up counts through the tree: a FlexContainer child adds
				// its whole count. Only TextBox2 widgets whose nb() is true count as 1. cc is
				// called on agf with the same amount when agf is a com.solvavo.api.ui.hn.
				if (child instanceof FlexContainer) {
					int childCount = ((FlexContainer) child).trackedTextBoxCount;
					if (childCount > 0) {
						this.trackedTextBoxCount += childCount;
						if (agf instanceof com.solvavo.api.ui.hn) {
							((com.solvavo.api.ui.hn) agf).cc(childCount);
						}
					}
				} else if (child.getType().intern() == "TextBox2" && ((lc) child).nb()) {
					this.trackedTextBoxCount++;
					if (agf instanceof com.solvavo.api.ui.hn) {
						((com.solvavo.api.ui.hn) agf).cc(1);
					}
				}
				if (child instanceof FlexContainer && ((FlexContainer) child).hasMasterCallbacks) {
					flexChildContainers.add((FlexContainer) child);
				}
			}
		}
		// Registration with ancestors is skipped in master mode.
		if (!masterMode) {
			b(addedChildren, true);
		}
		// In the restore state the views are attached later by AddChildrenTask, which receives the
		// whole array, slot 0 included. child here is the last non-nil entry, so the
		// master-callback check applies only to that one.
		if (afT == KONY_WIDGET_RESTORE) {
			if (child instanceof FlexContainer && ((FlexContainer) child).hasMasterCallbacks) {
				CommonUtil.C((FlexContainer) child);
			}
			KonyMain.a(new AddChildrenTask(this, children));
		}
	}

	/**
	 * Adds a child to Uk at a clamped index and returns that index for attaching the view. With Uk
	 * holding 3 children, index 7 becomes 3, an append, and -2 becomes 0. Counting, registration
	 * and master bookkeeping follow addChildren.
	 */
	private int insertChild(Object childObj, int index) {
		LuaWidget child = (LuaWidget) childObj;
		if (Uu == 4 && !(child instanceof FlexContainer)) {
			throw new LuaError(100, "Error",
					"can't add invalid type of child widget:" + child.getTable(ATTR_WIDGET_ID));
		}
		int size = Uk.size();
		if (index < 0) {
			index = 0;
		} else if (index > size) {
			index = size;
		}
		Uk.add(index, child);
		child.setParent(this);
		child.updateHeightChangeListener(this);
		boolean isFlex = child instanceof FlexContainer;
		if (isFlex) {
			int childCount = ((FlexContainer) child).trackedTextBoxCount;
			if (childCount > 0) {
				this.trackedTextBoxCount += childCount;
				if (agf instanceof com.solvavo.api.ui.hn) {
					((com.solvavo.api.ui.hn) agf).cc(childCount);
				}
			}
		} else if (child.getType().intern() == "TextBox2") {
			if (((lc) child).nb()) {
				this.trackedTextBoxCount++;
				if (agf instanceof com.solvavo.api.ui.hn) {
					((com.solvavo.api.ui.hn) agf).cc(1);
				}
			}
		}
		if (!masterMode) {
			b(new Object[]{childObj}, true);
		}
		// A master-callback child is recorded, and CommonUtil.C is called on it at once when this
		// container already has a view.
		if (isFlex) {
			FlexContainer flexChild = (FlexContainer) child;
			if (flexChild.hasMasterCallbacks) {
				flexChildContainers.add(flexChild);
				if (afT == KONY_WIDGET_RESTORE) {
					CommonUtil.C(flexChild);
				}
			}
		}
		return index;
	}

	/**
	 * Null and nil are ignored. The view is attached through InsertChildTask only in the restore
	 * state, using the clamped index insertChild returned.
	 */
	public final synchronized void insertChildAt(Object child, int index) {
		if (child != null && child != LuaNil.nil) {
			int insertedIndex = insertChild(child, index);
			if (afT == KONY_WIDGET_RESTORE) {
				KonyMain.a(new InsertChildTask(this, child, insertedIndex));
			}
		}
	}

	/**
	 * The model index is translated by getChildConvertedIndex before the view is placed, so the
	 * view index can differ from the position in Uk.
	 */
	private void setChildLayoutParams(Object childObj, int index) {
		if (childObj != null && childObj != LuaNil.nil) {
			LuaWidget child = (LuaWidget) childObj;
			child.setFlexLayoutParams();
			if (child instanceof com.solvavo.api.ui.es) {
				this.flexLayout.addChildViewAt(child.getWidget(), getChildConvertedIndex(index),
						((com.solvavo.api.ui.es) child).Po.flexParams);
				return;
			}
			this.flexLayout.addChildViewAt(child.getWidget(), getChildConvertedIndex(index), child.flexParams);
		}
	}

	/**
	 * Reverses the text-box counting of addChildren. A counted TextBox2 takes away 1, but only
	 * while the count is above 0, and a FlexContainer child takes away its whole count. agf is
	 * told through cd with the same amount.
	 */
	private void detachChild(LuaWidget child) {
		if (child != null && child.getType().intern() == "TextBox2") {
			if (((lc) child).nb()) {
				int count = this.trackedTextBoxCount;
				if (count > 0) {
					this.trackedTextBoxCount = count - 1;
					if (agf instanceof com.solvavo.api.ui.hn) {
						((com.solvavo.api.ui.hn) agf).cd(1);
					}
				}
			}
		} else if (child instanceof FlexContainer) {
			int childCount = ((FlexContainer) child).trackedTextBoxCount;
			if (childCount > 0) {
				this.trackedTextBoxCount -= childCount;
				if (agf instanceof com.solvavo.api.ui.hn) {
					((com.solvavo.api.ui.hn) agf).cd(childCount);
				}
			}
		}
		super.attachParent(child.getID(), null);
	}

	/**
	 * Returns false when the child is not in Uk, after asking the child's own gq parent, if any,
	 * to remove it there. On success the counts and the indirect registrations held by this
	 * container and its ancestors are undone; the view itself is removed separately by h.
	 */
	@Override
	protected final boolean ae(Object childObj) {
		LuaWidget child = (LuaWidget) childObj;
		if (!Uk.remove(child)) {
			LuaWidget parent = child.getParent();
			if (parent != null && parent != this && parent instanceof com.solvavo.api.ui.gq) {
				((com.solvavo.api.ui.gq) parent).g(child, null);
			}
			return false;
		}
		detachChild(child);
		detachChildren(new Object[]{childObj}, true);
		return true;
	}

	@Override
	public final int lK() {
		return trackedTextBoxCount;
	}

	/**
	 * Every child's count is undone before Uk is cleared, so trackedTextBoxCount ends no higher
	 * than before the children were added.
	 */
	public final synchronized void removeAll() {
		if (Uk == null) {
			return;
		}
		for (int i = 0; i < Uk.size(); i++) {
			detachChild(Uk.get(i));
		}
		detachChildren(Uk.toArray(), true);
		// A snapshot is taken before clearing, so RemoveAllTask still has the widgets whose views
		// it must detach.
		ArrayList<LuaWidget> removedChildren = new ArrayList<LuaWidget>(Uk);
		Uk.clear();
		if (afT == KONY_WIDGET_RESTORE) {
			KonyMain.a(new RemoveAllTask(this, removedChildren));
		}
	}

	/**
	 * Detaches the child's view and cleans the child up. The parent link is cleared only if it
	 * still points here and the child is no longer in Uk, so a child already placed back in Uk
	 * keeps this parent.
	 */
	@Override
	protected final void h(Object childObj, Object extra) {
		if (childObj != null && childObj != LuaNil.nil) {
			LuaWidget child = (LuaWidget) childObj;
			this.flexLayout.removeChildView(child.getWidget());
			if (child.getParent() == this && !Uk.contains(child)) {
				child.setParent(null);
			}
			child.updateHeightChangeListener(null);
			child.cleanup();
		}
	}

	/**
	 * Removal goes through g. An out-of-range index returns null, and a valid one returns a
	 * one-element array holding the removed child.
	 */
	public final synchronized Object[] removeChildAt(int index) {
		int size = Uk.size();
		Object[] removed = null;
		if (index >= 0 && index < size) {
			LuaWidget child = Uk.get(index);
			if (child != null) {
				g(child, null);
				removed = new Object[]{child};
			}
		}
		return removed;
	}

	/**
	 * Returns a snapshot table of Uk wrapped in a one-element array. With no children the element
	 * is an empty Vector rather than a LuaTable.
	 */
	public final synchronized Object[] getChildrenTable() {
		if (Uk != null && Uk.size() > 0) {
			ArrayList<LuaWidget> list = new ArrayList<LuaWidget>(Uk);
			Collections.copy(list, Uk);
			Vector<LuaWidget> vector = new Vector<LuaWidget>(list);
			LuaTable table = new LuaTable();
			table.addAll(vector);
			return new Object[]{table};
		}
		return new Object[]{new Vector<Object>()};
	}

	/**
	 * Mirrors b. Ancestors are updated first, with isDirectChild false, then each child and, for
	 * FlexContainer children, their Uk and Ul members are unregistered from agf and removed from
	 * the indirect list.
	 */
	private void detachChildren(Object[] children, boolean isDirectChild) {
		if (agf instanceof FlexContainer) {
			((FlexContainer) agf).detachChildren(children, false);
		}
		for (int i = 0; i < children.length; i++) {
			if (children[i] != LuaNil.nil && children[i] != null) {
				LuaWidget child = (LuaWidget) children[i];
				if (child != this) {
					if (l(child) && agf instanceof com.solvavo.api.ui.hn) {
						((com.solvavo.api.ui.hn) agf).b(child);
					}
					if (agf != null) {
						agf.attachParent(child.getID(), null);
					}
					if (!isDirectChild) {
						removeIndirectChild(child.getID(), child);
					}
					if (child instanceof FlexContainer) {
						FlexContainer flexChild = (FlexContainer) child;
						for (int j = 0; j < flexChild.Uk.size(); j++) {
							LuaWidget grandChild = flexChild.Uk.get(j);
							if (l(grandChild) && agf instanceof com.solvavo.api.ui.hn) {
								((com.solvavo.api.ui.hn) agf).b(grandChild);
							}
							if (agf != null) {
								agf.attachParent(grandChild.getID(), null);
							}
							removeIndirectChild(grandChild.getID(), grandChild);
						}
						if (!flexChild.Ul.isEmpty()) {
							for (int j = 0; j < flexChild.Ul.size(); j++) {
								LuaWidget grandChild = flexChild.Ul.get(j);
								if (l(grandChild) && agf instanceof com.solvavo.api.ui.hn) {
									((com.solvavo.api.ui.hn) agf).b(grandChild);
								}
								if (agf != null) {
									agf.attachParent(grandChild.getID(), null);
								}
								removeIndirectChild(grandChild.getID(), grandChild);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the view on first use and caches it in Pp, so later calls return early and skip the
	 * steps below. A backup state means no flexLayout exists yet, so one is created and configured
	 * by applyTableConfig.
	 */
	@Override
	public final View getWidget() {
		if (hasMasterCallbacks)
		{
			CommonUtil.C(this);
		}
		if (Pp != null) return Pp;
		// Under a flex parent the view takes its flex params directly. Under any other parent it
		// gets wrap-content LinearLayout params and prepareContentView is called before the
		// content view is taken.
		if (this.agf instanceof FlexContainer) {
			if (afT == KONY_WIDGET_BACKUP) {
				Pp = this.flexLayout = new FlexLayoutView(KonyMain.getActContext());
				this.flexLayout.setFlexParams(this.flexParams);
				applyTableConfig();
				this.flexLayout.refreshBackground();
			}
			setupTouchListeners();
			Pp = this.flexLayout.getContentView();
		}
		else {
			if (afT == KONY_WIDGET_BACKUP) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				this.flexLayout = new FlexLayoutView(KonyMain.getActContext());
				this.flexLayout.setLayoutParams(params);
				setFlexLayoutParams();
				this.flexLayout.setFlexParams(this.flexParams);
				applyTableConfig();

			}
			this.flexLayout.prepareContentView();
			setupTouchListeners();
			Pp = this.flexLayout.getContentView();
		}
		nl();
		nk();
		// A scroll container gets PostLayoutTask when layout type 3 is reversed, or when type 2's
		// reverseLayout differs from layoutFlipped. For example, type 2 with reverse false and
		// flipped true posts the task, while reverse true and flipped true does not.
		if (this.isScrollContainer && (((this.flexLayout.getLayoutType() == 3) && reverseLayout) || (this.flexLayout.getLayoutType() == 2) && (reverseLayout != layoutFlipped) )) {
			this.flexLayout.post(new PostLayoutTask(this));
		}
		return Pp;
	}
	
	@Override
	public final String toString() {
		return "LuaFlexContainer: " + super.getTable(ATTR_WIDGET_ID);
	}

	@Override
	public final LuaWidget getParent() {
		return this.agf;
	}

	/**
	 * Acts only when the view is actually a child of the given container and exists; afterwards
	 * cleanup returns this widget to the backup state.
	 */
	@Override
	public final void c(ViewGroup container) {
		if ((afT == KONY_WIDGET_RESTORE) && (this.flexLayout.getParent() == container) && (container != null)) {
			container.removeView(this.flexLayout);
			cleanup();
		}
	}
	/**
	 * A populator (com.solvavo.api.ui.hn), TabPane, Segment or SegmentUI2 listener gets every
	 * direct and indirect child registered. In master mode only the populator step runs.
	 */
	@Override
	public final void updateHeightChangeListener(LuaWidget listener) {
		super.updateHeightChangeListener(listener);
		if (listener != null) {
			String widgetType = listener.getType().intern();
			boolean isPopulatorWdgt = listener instanceof com.solvavo.api.ui.hn;

			if ((isPopulatorWdgt) || (widgetType == "TabPane") || (widgetType == "Segment") || (widgetType == "SegmentUI2"))
			{
				for (LuaWidget child : Uk) {
					if (l(child) && (isPopulatorWdgt)) {
						((com.solvavo.api.ui.hn) listener).a(child);
					}
					if (!masterMode) {
						listener.attachParent(child.getID(), child);
					}
				}
				for (LuaWidget child : Ul) {
					if (l(child) && (isPopulatorWdgt)) {
						((com.solvavo.api.ui.hn) listener).a(child);
					}
					if (!masterMode) {
						listener.attachParent(child.getID(), child);
					}
				}
			}
		}
	}
	
	/**
	 * Bt records the call so that applyTableConfig can replay it. Weights are clamped to at most
	 * 100 and applied as a fraction: 150 gives 1.0 and 40 gives 0.4. Values of 0 or less are
	 * ignored, and so is any view whose params are FlexLayoutParams.
	 */
	@Override
	public final void setWeight() {
		Bt = true;
		if (afT == KONY_WIDGET_RESTORE) {
			Object val = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
			if (val != LuaNil.nil) {
				float weightPercent = ((Double)val).floatValue();
				if (weightPercent > 0.0F)
				{
					if (weightPercent > 100.0F) {
						weightPercent = 100.0F;
					}
					ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
					if (!(params instanceof FlexLayoutView.FlexLayoutParams)) {
						this.flexLayout.setWeight(weightPercent / 100.0F);
					}
				}
			}
		}
	}

	/**
	 * Children are cleaned before this view, then layoutFlipped and afT are reset, so the next
	 * getWidget rebuilds a view and recomputes the flip from scratch.
	 */
	@Override
	public final void cleanup() {
		super.cleanup();
		for (int i = 0; i < this.Uk.size(); i++) {
			this.Uk.get(i).cleanup();
		}
		this.agm = null;
		this.agl = 0;
		if (this.flexLayout != null) {
			this.flexLayout.cleanup();
		}
		this.flexLayout = null;
		this.pendingWidget = null;
		this.touchHandler = null;
		this.layoutFlipped = false;
		this.afT = KONY_WIDGET_BACKUP;
	}

	/**
	 * Reports the width of agf, not of this container's own view.
	 */
	@Override
	public final int getWidth() {
		return this.agf.getWidth();
	}

	/**
	 * The key must be a String. contentSizeMeasured is not stored; it is built anew on each call
	 * from the measured width and height entries, and each dimension is included only if present.
	 */
	@Override
	public final Object getTable(Object key) {
		if (hasMasterCallbacks)
		{
			CommonUtil.C(this);
		}
		String keyStr = ((String)key).intern();
		Object result = null;
		if (keyStr == contentSizeMeasuredKey) {
			LuaTable measuredSize = new LuaTable();
			result = measuredSize;
			Object w = super.getTable(contentMeasuredWidthKey);
			if (w != LuaNil.nil) {
				measuredSize.setTable("width", CommonUtil.dF((Integer)w));
			}
			Object h = super.getTable(contentMeasuredHeightKey);
			if (h != LuaNil.nil) {
				measuredSize.setTable("height", CommonUtil.dF((Integer)h));
			}
		} else if (keyStr == ATTR_WIDGET_PARENT) {
			result = super.getTable(keyStr);
			if (this.getTable("_konyControllerName") != LuaNil.nil)
				result = null;
		} else {
			result = super.getTable(keyStr);
		}
		return result;
	}

	/**
	 * addWidgets is dropped and init is ignored, so both keep their construction values. Any other
	 * key is stored, and passed to k only in the restore state.
	 */
	@Override
	public final void setTable(Object key, Object value) {		
		String keyStr = ((String)key).intern();
		if (keyStr != addWidgetsKey) {
			if (keyStr == initKey)
			{
				return;
			}
			super.setTable(key, value);
			if (afT == KONY_WIDGET_RESTORE) {
				k(key, value);
			}
		}
	}
	/**
	 * Applies a changed property to the existing view. It returns at once in the backup state,
	 * because applyTableConfig replays the stored table on the next build. A key not matched below
	 * reaches super.e.
	 */
	@Override
	protected final void e(Object key, Object value) {
		if (afT == KONY_WIDGET_BACKUP) return;

		String keyStr = ((String)key).intern();
		
		// Setting a skin first removes any ripple background, so the two never show together; a
		// nil skin clears the normal skin.
		if (keyStr == ATTR_WIDGET_SKIN && !lI()) {
			if ((value != LuaNil.nil) && (value != null)) {
			    // Set skin after removing RippleBackground skin
			    this.flexLayout.setRippleBackground((SkinBackground) null);
                super.setTable(rippleBackgroundKey, LuaNil.nil);
                com.solvavo.api.ui.dz skin = com.solvavo.api.util.ak.aZ(value);
                if (skin != null) {
                    this.setNormalSkin(skin);
                }
			} else {
				this.setNormalSkin((com.solvavo.api.ui.dz)null);
			}
			return;
		} else if (keyStr == ATTR_WIDGET_FOCUS_SKIN && !lI() ) {
			if ((value != LuaNil.nil) && (value != null)) {
                // Set focus skin after removing RippleBackground skin
                this.flexLayout.setRippleBackground((SkinBackground) null);
                super.setTable(rippleBackgroundKey, LuaNil.nil);
                com.solvavo.api.ui.dz skin = com.solvavo.api.util.ak.aZ(value);
                if (skin != null) {
                    this.setFocusSkin(skin);
                }
			} else {
				this.setFocusSkin(null);
			}
			return;
		} else if ((keyStr == ATTR_WIDGET_CONTAINER_WEIGHT) && (value != LuaNil.nil) && (Bt)) {
			setWeight();
			return;
		} else if (keyStr == ATTR_WIDGET_ISVISIBLE) {
			value = CommonUtil.convertToType(value, 0);
			if (value != null) {
				boolean visibility = ((Boolean)value).booleanValue();
				this.flexLayout.setWidgetVisibility(ba(visibility));
			}
			return;
		} else if ((keyStr == ATTR_WIDGET_MARGIN) && (value != LuaNil.nil)) {
			this.flexLayout.setMargins(convertMarginsToPixels(value, this.agf));
			this.flexLayout.updateSpacing();
			return;
		} else if ((keyStr == ATTR_WIDGET_PADDING) && (value != LuaNil.nil)) {
			this.flexLayout.setPaddings(convertPaddingToPixels(value, this.agf));
			this.flexLayout.updateSpacing();
			return;
		}
		
		else if ((keyStr == clipBoundsKey) && (value != LuaNil.nil)) {
			value = CommonUtil.convertToType(value, 0);
			if (value != null) {
				boolean clipBounds = ((Boolean)value).booleanValue();
				this.flexLayout.setClipToBounds(clipBounds);
			}
			return;
		} else if ((keyStr == layoutTypeKey) && (value != LuaNil.nil)) {
            value = CommonUtil.convertToType(value, 1);
            if (value == null)
                return;

            int newVal = ((Double)value).intValue();
            if (newVal == Uu)
                return;

            if (this.Uu == 4) {
                for (LuaWidget child: this.Uk) {
                    child.setFlexLayoutParams();
                }
            }

            if (newVal == 4) {
                for (LuaWidget child: this.Uk) {

                    if (!(child instanceof FlexContainer)) {
                        throw new LuaError(100, "Error", "can't convert to ResponsiveLayout due to invalid type of child widget:" + child.getTable(ATTR_WIDGET_ID));
                    }
                    child.setResponsiveFlexLayoutParams();
                }
            }
            this.Uu = newVal;
            this.flexLayout.setLayoutType(newVal);
            this.flexLayout.requestLayout();
                return;
		} else if ((keyStr == layerTypeKey) && (value != LuaNil.nil)) {
			value = CommonUtil.convertToType(value, 1);
			if (value != null) {
				int type = ((Double)value).intValue();
				flexLayout.setLayerType(type);
			}
			return;
		} else if ((keyStr == enableScrollingKey)) {
			value = CommonUtil.convertToType(value, 0);
			if ((value == null) || (value == LuaNil.nil)) {
				return;
			}
			this.flexLayout.setScrollingEnabled(((Boolean)value).booleanValue());
			return;
		} else if ((keyStr == scrollDirectionKey)) {
			value = CommonUtil.convertToType(value, 1);
			if ((value == null) || (value == LuaNil.nil)) {
				return;
			}
			this.scrollDirectionValue = ((Double)value).intValue();
			this.flexLayout.setScrollDirection(this.scrollDirectionValue);
			return;
		} else if ((keyStr == contentOffsetKey)) {
			if (value instanceof LuaTable) {
				LuaTable t = (LuaTable) value;
				long x = FlexLayoutView.FlexValues.parse(t.getTable("x"));
				long y = FlexLayoutView.FlexValues.parse(t.getTable("y"));
				if (this.flexLayout != null) {
					this.flexLayout.setContentOffset(x, y, false);
				}
				return;
			}
		} else if ((keyStr == contentSizeKey)) {
			if(value instanceof LuaTable) {
				LuaTable t = (LuaTable) value;
				this.flexParams.contentWidth = FlexLayoutView.FlexValues.parse(t.getTable("width"));
				this.flexParams.contentHeight = FlexLayoutView.FlexValues.parse(t.getTable("height"));
				return;
			}
		}else if ((keyStr == horizontalScrollIndicatorKey)) {
			value = CommonUtil.convertToType(value, 0);
			if ((value == null) || (value == LuaNil.nil)) {
				return;
			}
			this.flexLayout.setHorizontalScrollIndicatorEnabled(((Boolean)value).booleanValue());
			return;
		} else if ((keyStr == verticalScrollIndicatorKey)) {
			value = CommonUtil.convertToType(value, 0);
			if ((value == null) || (value == LuaNil.nil)) {
				return;
			}
			this.flexLayout.setVerticalScrollIndicatorEnabled(((Boolean)value).booleanValue());
			return;
		} else if ((keyStr == pagingEnabledKey)) {
			value = CommonUtil.convertToType(value, 0);
			if ((value == null) || (value == LuaNil.nil)) {
				return;
			}
			this.flexLayout.setPagingEnabled(((Boolean)value).booleanValue());
			return;
		}
		
		else if (keyStr == onClickKey) {
			if ((value != null) && (value != LuaNil.nil)) { 
				this.flexLayout.setClickable(true); 
				this.flexLayout.setOnClickListener(this.clickListener);
			}
			return;
		} else if ((keyStr == setFadingEdgeLengthKey) && (this.isScrollContainer)) {
			this.flexLayout.applyFadingEdgeLength(((Double)value).intValue());
			return;
		} else if ((keyStr == showFadingEdgesKey) && (this.isScrollContainer)) {
			this.flexLayout.setShowFadingEdges(((Boolean)value).booleanValue());
			return;
		} else if (keyStr == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
			if (value != null && value instanceof LuaTable) {
                LuaTable a11yConfig = (LuaTable) value;
                Object tempResult = a11yConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                boolean isHidden = false;
                if (tempResult != LuaNil.nil)
                    isHidden = ((Boolean) tempResult).booleanValue();
                String accessibilityLabel =  L(a11yConfig);
                this.flexLayout.setAccessibilityConfig(accessibilityLabel, isHidden);
            } else if (value == null || value == LuaNil.nil) {
				this.flexLayout.setAccessibilityConfig("", false);
			}
			return;
		} else if ((keyStr == rippleBackgroundKey && KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP)) {
		    //value from rippleBackground key will either be an object or LuaNil.nil
            applyBackgroundSkin((value != LuaNil.nil) ? (LuaTable) value : null);
            //clear normal skin and focus skin when rippleBackground is set
            if(value != null && value != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
                super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
            }
			return;
		} else if(keyStr == reverseLayoutDirectionKey){
			value = CommonUtil.convertToType(value, 0);
			if ((value == null) || (value == LuaNil.nil)) {
				return;
			}
			reverseLayout = (Boolean) value;
			this.flexLayout.setReverseLayoutDirection(reverseLayout);
			this.flexLayout.requestLayout();
			this.flexLayout.post(new RtlSwapTask(this));
			return;
		}
        else if(keyStr == enableOnScrollWidgetPositionForSubwidgetsKey){
            if(this.isScrollContainer) {
                value = CommonUtil.convertToType(value, 0);
                if (value != null && value != LuaNil.nil)
                    this.flexLayout.setScrollPositionListener(((Boolean) value).booleanValue(), scrollListener);
                else
                    this.flexLayout.setScrollPositionListener(false, null);
            }
            return;
        }
        else if(keyStr == blurKey){
            applyBlur(value);
            return;
        }
        else if(keyStr == isModalContainerKey){
            if(value != null && value != LuaNil.nil)
                this.flexLayout.modalContainer = ((Boolean)value).booleanValue();
            else
                this.flexLayout.modalContainer = false;

            // When com.solvavo.api.ui.hn.mt() is non-null, every nested container under it is
            // marked for layout and redrawn after the modal flag changes.
            if(com.solvavo.api.ui.hn.mt() != null){
                com.solvavo.api.ui.hn.mt().mm().a((Rect) null, (View) null);
                forceLayoutRecursive(com.solvavo.api.ui.hn.mt());
            }
            return;
        }

		// Implementing HapticFeedback
		else if (keyStr == "enableHapticFeedback") {
			setEnableHapticFeedback(value);
			return;
		}
		else if(keyStr == scrollingEventsKey)
        {
			if(value == null || value == LuaNil.nil)
            {
				hasReachBeginListener = false;
				hasReachEndListener = false;
				hasPullListener = false;
				hasPushListener = false;
				return;
			}
            LuaTable table = (LuaTable) value;
            parseScrollingEvents(table);
            if(hasReachBeginListener || hasReachEndListener || hasPullListener || hasPushListener)
                this.flexLayout.setPullRefreshListener(scrollEventsListener);
        }
		else if(keyStr == pullToRefreshI18NKeyKey)
		{
			if((value!=null)&&(value!=LuaNil.nil))
				this.flexLayout.setPullToRefreshI18NKey((String)value);
			else
				this.flexLayout.setPullToRefreshI18NKey(null);
		}
		else if(keyStr == releaseToPullRefreshI18NKeyKey)
		{
			if((value!=null)&&(value!=LuaNil.nil))
				this.flexLayout.setReleaseToPullRefreshI18NKey((String)value);
			else
				this.flexLayout.setReleaseToPullRefreshI18NKey(null);
		}
		else if(keyStr == pushToRefreshI18NKeyKey)
		{
			if((value!=null)&&(value!=LuaNil.nil))
				this.flexLayout.setPushToRefreshI18NKey((String)value);
			else
				this.flexLayout.setPushToRefreshI18NKey(null);
		}
		else if(keyStr == releaseToPushRefreshI18NKeyKey)
		{
			if((value!=null)&&(value!=LuaNil.nil))
				this.flexLayout.setReleaseToPushRefreshI18NKey((String)value);
			else
				this.flexLayout.setReleaseToPushRefreshI18NKey(null);
		}
		else if(keyStr == pullToRefreshSkinKey)
		{
            if((value!=null)&&(value!=LuaNil.nil)) {
                com.solvavo.api.ui.dz ps = com.solvavo.api.util.ak.aZ(value);
                this.flexLayout.setPullToRefreshSkin(ps);
            }
            else
                this.flexLayout.setPullToRefreshSkin(null);
		}
		else if(keyStr == pushToRefreshSkinKey)
		{
            if((value!=null)&&(value!=LuaNil.nil))
            {
                com.solvavo.api.ui.dz ps = com.solvavo.api.util.ak.aZ(value);
                 this.flexLayout.setPushToRefreshSkin(ps);
            }
            else
                this.flexLayout.setPushToRefreshSkin(null);
		}
		else if(keyStr == pullToRefreshIconKey)
		{
			if((value!=null)&&(value!=LuaNil.nil)) {
				this.flexLayout.setPullToRefreshIcon((String) value);
			}
			else
				this.flexLayout.setPullToRefreshIcon(null);
		}
		else if(keyStr == pushToRefreshIconKey)
		{
			if((value!=null) && (value != LuaNil.nil))
            {
				this.flexLayout.setPushToRefreshIcon((String)value);
            }
			else
				this.flexLayout.setPushToRefreshIcon(null);
		}
		else if(keyStr == animateIconsKey)
		{
			value = CommonUtil.convertToType(value, 0);
			if(value!=null)
				this.flexLayout.setAnimateIcons(((Boolean)value).booleanValue());
			else
				this.flexLayout.setAnimateIcons(false);
		}
		else if(keyStr == bouncesKey && (isScrollContainer))
		{
			value = CommonUtil.convertToType(value, 0);
			if((value!=null)&&(value!=LuaNil.nil))
				this.flexLayout.setBounces(((Boolean)value).booleanValue());
		}
		else if(keyStr == allowHorizontalBounceKey && (isScrollContainer))
		{
			value = CommonUtil.convertToType(value, 0);
			if((value!=null)&&(value!=LuaNil.nil))
				this.flexLayout.setHorizontalBounce(((Boolean)value).booleanValue());
		}
		else if(keyStr == allowVerticalBounceKey && (isScrollContainer))
		{
			value = CommonUtil.convertToType(value, 0);
			if((value!=null)&&(value!=LuaNil.nil))
				this.flexLayout.setVerticalBounce(((Boolean)value).booleanValue());
		}
        else if(keyStr == overScrollXKey && (isScrollContainer))
        {
            CommonUtil.d(value, 1, 1);
            if((value!=null)&&(value!=LuaNil.nil))
                this.flexLayout.setOverScrollX(((Double)value).intValue());
        }
        else if(keyStr == overScrollYKey && (isScrollContainer))
        {
            CommonUtil.d(value, 1, 1);
            if((value!=null)&&(value!=LuaNil.nil))
                this.flexLayout.setOverScrollY(((Double)value).intValue());
        }
		else if (keyStr == autogrowModeKey) {
				value = CommonUtil.convertToType(value, 1);
				if (value != null) {
					this.flexLayout.setAutogrow(1 == ((Double)value).intValue()); //if 1 autogrow yes
					this.flexLayout.forceLayout();
			    }
			    return;
		}
		else {
			super.e(keyStr, value);
		}
	}

    /**
     * Walks nested gq containers depth first, so that each nested container's view is forced and
     * invalidated after its own descendants. Leaf widgets and the starting widget itself are left
     * alone.
     */
    private void forceLayoutRecursive(LuaWidget widget) {
        if(widget instanceof com.solvavo.api.ui.gq) {
            com.solvavo.api.ui.gq container = (com.solvavo.api.ui.gq) widget;
            int childCount = container.getChildWidgets().size();
            for(int i =0; i< childCount ;i++) {
                LuaWidget childWt = (LuaWidget) container.getChildWidgets().get(i);
                if(childWt instanceof com.solvavo.api.ui.gq) {
                    forceLayoutRecursive(childWt);
                    childWt.getWidget().forceLayout();
                    childWt.getWidget().postInvalidate();
                }
            }
        }
    }

    /**
     * A disabled container also blocks focus for its descendants; the flag is stored in afU in
     * every state.
     */
    @Override
    public final void setEnabled(boolean to) {
		this.afU = to;
		if (afT == KONY_WIDGET_RESTORE) {
			this.flexLayout.setEnabled(to);
			if(to){
				this.flexLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}else{
				this.flexLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
		}
	}

	private void setFocusSkin(com.solvavo.api.ui.dz skin)
	{
		this.flexLayout.applyFocusSkin(skin);
		this.flexLayout.refreshBackground();
	}
	
	private void setNormalSkin(com.solvavo.api.ui.dz skin)
	{
		this.flexLayout.applySkin(skin);
		this.flexLayout.refreshBackground();
	}
	
	/**
	 * Looks the id up in this widget's own table and returns it only if that entry is a widget.
	 */
	@Override
	public final LuaWidget getChildWidget(String widgetId) {
		Object obj = super.getTable(widgetId);
		if ((obj instanceof LuaWidget)) {
			return (LuaWidget)obj;
		}
		return null;
	}
	
	/**
	 * Direct children from Uk come first, followed by the indirect ones from Ul.
	 */
	@Override
	public final ArrayList<LuaWidget> getChildWidgets()	{
        ArrayList<LuaWidget> newlist = new ArrayList<LuaWidget>(Uk);
		
        Collections.copy(newlist, Uk);
		
        int i;
		for (i = 0; i < Ul.size(); i++) {
			newlist.add(Ul.get(i));
		}
		return newlist;
	}
	
	@Override
	public final Hashtable getProperties() {
		return new Hashtable();
	}
	
	@Override
	public final Object getProperty(String attribute) {
		return super.getTable(attribute);
	}
	
	@Override
	public final String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}
	
	/**
	 * Because isScrollContainer is set only when the view is built, a scroll container reports
	 * "FlexContainer" until then.
	 */
	@Override
	public final String getType() {
		return this.isScrollContainer ? "FlexScrollContainer" : "FlexContainer";
	}
	
	/**
	 * Paddings and margins are recomputed from the stored values against agf before the view
	 * handles the change, and then every child gets the same call.
	 */
	@Override
	public final void handleOrientationChange(int oldOrientation) {
		if (afT == KONY_WIDGET_BACKUP) return;
		Object v = super.getTable(ATTR_WIDGET_PADDING);
		if ((v != null) && (v != LuaNil.nil)) {
			flexLayout.setPaddings(convertPaddingToPixels(v, this.agf));
		}
		v = super.getTable(ATTR_WIDGET_MARGIN);
		if ((v != null) && (v != LuaNil.nil)) {
			this.flexLayout.setMargins(convertMarginsToPixels(v, this.agf));
		}
		flexLayout.onOrientationChanged();
		for (LuaWidget lw : this.Uk) {
			lw.handleOrientationChange(oldOrientation);
		}
	}
	
	/**
	 * Only the restore state is handled. The layout params are set again after flexParams changes
	 * so that the view lays itself out again.
	 */
	@Override
	public final void setWidth(int width) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			this.flexParams.width = FlexLayoutView.FlexValues.parse((double) width);
			this.flexLayout.setLayoutParams(params);
		}
	}

	@Override
	public final void setHeight(int height) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			this.flexParams.height = FlexLayoutView.FlexValues.parse((double) height);
			this.flexLayout.setLayoutParams(params);
		}
	}
	
	/**
	 * unitType -1 means width is already an encoded Long and is stored as is. Otherwise the Float
	 * is encoded with fromUnit. Outside the restore state the call is dropped.
	 */
	@Override
	public final void setFlexWidth(Object width, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
			    this.flexParams.width = ((Long)width).longValue();
            } else {
                this.flexParams.width = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)width).floatValue()), unitType);
            }

		}
	}
	
	/**
	 * unitType -1 returns the encoded value. Otherwise the value is converted to pixels against
	 * the parent width, and a result of -2 is replaced by the measured width. Outside the restore
	 * state the result is -1.
	 */
	@Override
	public final Object getFlexWidth(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.width;
			}
			double flexWidth = FlexLayoutView.FlexValues.toPixels(this.flexParams.width, lL(), getParentWidth());
			if (flexWidth == -2)
			{
				flexWidth = getWidget().getMeasuredWidth();
			}
			return flexWidth;
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexHeight(Object height, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.height = ((Long)height).longValue();
            } else {
                this.flexParams.height = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)height).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexHeight(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.height;
			}
			double flexHeight = FlexLayoutView.FlexValues.toPixels(this.flexParams.height, lL(), getParentHeight());
			if (flexHeight == -2)
			{
				flexHeight = getWidget().getMeasuredHeight();
			}
			return flexHeight;
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexTop(Object top, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.top = ((Long)top).longValue();
            } else {
                this.flexParams.top = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)top).floatValue()), unitType);
            }

		}
	}
	
	/**
	 * The vertical getters convert against the parent height and the horizontal ones against the
	 * parent width. All of them return -1 before a view exists.
	 */
	@Override
	public final Object getFlexTop(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.top;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.top, lL(), getParentHeight()));
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexBottom(Object bottom, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.bottom = ((Long)bottom).longValue();
            } else {
                this.flexParams.bottom = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)bottom).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexBottom(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.bottom;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.bottom, lL(), getParentHeight()));
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexLeft(Object left, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.left = ((Long)left).longValue();
            } else {
                this.flexParams.left = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)left).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexLeft(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.left;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.left, lL(), getParentWidth()));
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexRight(Object right, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.right = ((Long)right).longValue();
            } else {
                this.flexParams.right = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)right).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexRight(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.right;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.right, lL(), getParentWidth()));
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexMaxWidth(Object maxwidth, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.maxWidth = ((Long)maxwidth).longValue();
            } else {
                this.flexParams.maxWidth = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)maxwidth).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexMaxWidth(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.maxWidth;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.maxWidth, lL(), getParentWidth()));
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexMinWidth(Object minwidth, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.minWidth = ((Long)minwidth).longValue();
            } else {
                this.flexParams.minWidth = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)minwidth).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexMinWidth(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.minWidth;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.minWidth, lL(), getParentWidth()));
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexMaxHeight(Object maxheight, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.maxHeight = ((Long)maxheight).longValue();
            } else {
                this.flexParams.maxHeight = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)maxheight).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexMaxHeight(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.maxHeight;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.maxHeight, lL(), getParentHeight()));
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexMinHeight(Object minheight, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.minHeight = ((Long)minheight).longValue();
            } else {
                this.flexParams.minHeight = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)minheight).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexMinHeight(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.minHeight;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.minHeight, lL(), getParentHeight()));
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexCenterX(Object centerX, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.centerX = ((Long)centerX).longValue();
            } else {
                this.flexParams.centerX = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)centerX).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexCenterX(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.centerX;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.centerX, lL(), getParentWidth()));
		}
		return Integer.valueOf(-1);
	}
	
	@Override
	public final void setFlexCenterY(Object centerY, long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
			if (unitType == -1L) {
                this.flexParams.centerY = ((Long)centerY).longValue();
            } else {
                this.flexParams.centerY = FlexLayoutView.FlexValues.fromUnit(Double.valueOf(((Float)centerY).floatValue()), unitType);
            }

		}
	}
	
	@Override
	public final Object getFlexCenterY(long unitType) {
		if (afT == KONY_WIDGET_RESTORE) {
			if (unitType == -1L) {
				return this.flexParams.centerY;
			}
			return Double.valueOf(FlexLayoutView.FlexValues.toPixels(this.flexParams.centerY, lL(), getParentHeight()));
		}
		return Integer.valueOf(-1);
	}

	/**
	 * Re-setting the current layout params makes the view lay itself out again; a missing view or
	 * missing params ends the call.
	 */
	@Override
	public final void setWidgetParams() {
		if (this.flexLayout == null) {
			return;
		}
		ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
		if (params == null) {
			return;
		}
		this.flexLayout.setLayoutParams(params);
		com.solvavo.api.ui.hn.mE();
	}
	
	/**
	 * The z-index is truncated to an int, so 2.7 becomes 2.
	 */
	@Override
	public final void setZIndex(float zIndex)
	{
		if (afT != KONY_WIDGET_RESTORE) return;
		if (getWidget() == null) return;
		ViewGroup.LayoutParams params = this.flexLayout.getLayoutParams();
		this.flexParams.zIndex = ((int)zIndex);
	}
	
	@Override
	public final float getZIndex() {
		if (afT == KONY_WIDGET_RESTORE) {
			return this.flexParams.zIndex;
		}
		return -1.0F;
	}
	
	/**
	 * Returns the old child in a one-element array, or null for a bad index or argument. With a
	 * view, the swap runs later as ReplaceChildTask; without one, Uk is updated at once.
	 */
	public final synchronized Object[] replaceChildAt(Object child, int index) {
		if ((child == null) || (child == LuaNil.nil)) {
			return null;
		}
		Object[] ret = null;
		if ((index >= 0) && (index < this.Uk.size())) {
			LuaWidget lw = this.Uk.get(index);
			if (lw != null) {
				ret = new Object[] {lw};
				if (afT == KONY_WIDGET_RESTORE) {
					KonyMain.a(new ReplaceChildTask(this, lw, child, index));
				} else {
					ae(lw);
					insertChild(child, index);
				}
			}
		}
		return ret;
	}
	
	/**
	 * The old child is removed from the model and its view before the new one is inserted, so the
	 * index refers to the freed slot.
	 */
	public final void replaceChild(LuaWidget oldChild, Object newChildObj, int index) {
		if (oldChild == null) {
			return;
		}
		ae(oldChild);
		h(oldChild, null);
		int indexInFlex = insertChild(newChildObj, index);
		setChildLayoutParams(newChildObj, indexInFlex);
	}
	
	/**
	 * Skipped without a view or when the static cH flag is set; otherwise the layout runs later
	 * through ForceLayoutTask posted to the view.
	 */
	public final void forceLayout() {
		if ((afT != KONY_WIDGET_RESTORE) || (KonyMain.cH)) {
			return;
		}
		this.flexLayout.post(new ForceLayoutTask(this));
	}

	/**
	 * The value is always stored. When a view exists, "%", "dp" and "px" map case-insensitively to
	 * their own unit constants, and any other string is ignored.
	 */
	public final void setDefaultUnitSize(Object value) {
		super.setTable("defaultUnitSize", value);
		if (afT == KONY_WIDGET_BACKUP)
			return;
		value = CommonUtil.convertToType(value, 2);
		if (value != null) {
			String sUnitSize = (String)value;
			if (sUnitSize.equalsIgnoreCase("%"))
				this.flexLayout.setDefaultUnit(536870912L);
			else if (sUnitSize.equalsIgnoreCase("dp"))
				this.flexLayout.setDefaultUnit(268435456L);
			else if (sUnitSize.equalsIgnoreCase("px"))
				this.flexLayout.setDefaultUnit(805306368L);
		}
	}

	/**
	 * Before a view exists, the call is recorded as the pending request and replayed by
	 * applyTableConfig.
	 */
	public final void scrollToStart(int durationInMS) {
		if (afT == KONY_WIDGET_BACKUP) {
			this.pendingCallType = 1;
			this.pendingCallArg = durationInMS;
			return;
		}
		this.flexLayout.scrollToStart(durationInMS);
	}
	
	public final void scrollToEnd(int durationInMS) {
		if (afT == KONY_WIDGET_BACKUP) {
			this.pendingCallType = 2;
			this.pendingCallArg = durationInMS;
			return;
		}
		this.flexLayout.scrollToEnd(durationInMS);
	}
	
	/**
	 * A null widget is ignored. animateScroll is taken from the animate argument, and a missing
	 * value means no animation.
	 */
	public final void scrollToWidget(Object widgetObj, Object animateObj) {
		if (widgetObj == null) {
			return;
		}
		LuaWidget widget = (LuaWidget)widgetObj;
		animateObj = CommonUtil.convertToType(animateObj, 0);
		this.animateScroll = (animateObj != null ? ((Boolean)animateObj).booleanValue() : false);

		if (afT == KONY_WIDGET_BACKUP) {
			this.pendingCallType = 3;
			this.pendingWidget = widget;
			return;
		}
		this.flexLayout.scrollToView(widget.getWidget(), this.animateScroll);
	}
	
	/**
	 * The offset is always stored; without a view, applyTableConfig later replays it without
	 * animation.
	 */
	public final void setContentOffset(Object val, Object animateObj) {
		super.setTable(contentOffsetKey, val);
        if (val instanceof LuaTable) {
        	LuaTable t = (LuaTable) val;
            long x = FlexLayoutView.FlexValues.parse(t.getTable("x"));
            long y = FlexLayoutView.FlexValues.parse(t.getTable("y"));
            animateObj = CommonUtil.convertToType(animateObj, 0);
            this.animateScroll = (animateObj == null ? false : ((Boolean)animateObj).booleanValue());
    		if (this.flexLayout != null) {
    			CommonUtil.convertToType(animateObj, 0);
    			this.flexLayout.setContentOffset(x, y, this.animateScroll);
    		}
        }
	}
	 
	/**
	 * Dragging and tracking are only recorded in the table; the view is not told.
	 */
	@Override
	public final void setDragging(boolean scrolling) {
		super.setTable(draggingKey, Boolean.valueOf(scrolling));
	}
	
	@Override
	public final void setTracking(boolean tracking) {
		super.setTable(trackingKey, Boolean.valueOf(tracking));
	}
	
	/**
	 * Looks up a callback stored under the event name and calls it with this widget. Exceptions
	 * are logged, not rethrown, so a failing script callback cannot stop scrolling.
	 */
	@Override
	public final void onScrollEvent(String eventType) {
		Object val = null;
		val = super.getTable(eventType);
		if (val != LuaNil.nil)
			try {
				((Function)val).execute(new Object[] { this });
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "LuaFlexLayout", 
						Log.getStackTraceString(e));
			}
	}
	
	/**
	 * The layout-end callback is not run here; it is posted as a Message carrying this widget.
	 */
	@Override
	public final void onLayoutEnd() {
		Object val = super.getTable(doLayoutEndKey);
		if (val != LuaNil.nil) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = ((Function)val);
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key0", this);
			bundle.putSerializable("hideProgress", Boolean.valueOf(true));
			bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
			message.setData(bundle);

			KonyMain.W().sendMessage(message);
		} 
	}
	
	/**
	 * Deep clone. Children are cloned recursively into slots 1 onward, because addChildren skips
	 * slot 0. The id gets the clone prefix: cloneId "seg1" and id "flexA" give "seg1flexA".
	 */
	@Override
	public final LuaWidget clone(String cloneId) 	{
		FlexContainer flexContainer = new FlexContainer(this);
		flexContainer.copyProperties(this);
		int i;
		if (Uk.size() > 0) {
			Object[] childObjs = new Object[Uk.size() + 1];
			for (i = 0; i < Uk.size(); i++) {
				LuaWidget child = Uk.get(i);
				if ((child instanceof com.solvavo.api.ui.gq)) {
					childObjs[(i + 1)] = ((com.solvavo.api.ui.gq)child).clone(cloneId);
				} else {
					childObjs[(i + 1)] = child.clone(cloneId);
				}
			}
			flexContainer.addChildren(childObjs);
		}

		Object vis = super.getTable(ATTR_WIDGET_ISVISIBLE);
		if ((vis != LuaNil.nil) || (vis == null)) {
			flexContainer.setVisibility(((Boolean)vis).booleanValue());
		}
		
		String clId = (cloneId != null) ? cloneId + getID() : getID();
		flexContainer.setTable(ATTR_WIDGET_ID, clId);
		flexContainer.setTable("cloneId", clId);
		CommonUtil.b(flexContainer, null, true);
		return flexContainer;
	}
	
	@Override
	public final LuaWidget e(LuaWidget parent)	{
		return a(parent, false);
	}
	
	/**
	 * Builds a clone for a segment row, giving each cloned child the same update flag. The gesture
	 * callbacks are rebound to the copy.
	 */
	@Override
	public final LuaWidget a(LuaWidget parent, boolean value)	{
		FlexContainer flexContainer = new FlexContainer(this);
		flexContainer.hasToUpdateModelDataAndEnableControllerClone = value;
		flexContainer.copyProperties(this);
		flexContainer.setSegUIWidgetType();
		if (Uk.size() > 0) {
			int i;
			Object[] childObjs = new Object[Uk.size() + 1];
			for (i = 0; i < Uk.size(); i++) {
				LuaWidget child = Uk.get(i);
				if ((child instanceof com.solvavo.api.ui.gq)) {
					childObjs[(i + 1)] = ((com.solvavo.api.ui.gq)child).a(this, value);
				} else  if ((child instanceof com.solvavo.api.ui.es)) {
					childObjs[(i + 1)] = ((com.solvavo.api.ui.es)child).e(this);
				} else {
					childObjs[(i + 1)] = child.createClone();
				}
				((LuaWidget)childObjs[(i + 1)]).hasToUpdateModelDataAndEnableControllerClone = value;
			}
			flexContainer.addChildren(childObjs);
		}
		flexContainer.setParent(parent);
		
		Object vis = super.getTable(ATTR_WIDGET_ISVISIBLE);
		if ((vis != LuaNil.nil) || (vis == null)) {
			flexContainer.setVisibility(((Boolean)vis).booleanValue());
		}
		flexContainer.Uv = this.Uv;
		copyGestureCallbacks(flexContainer, Uw, Ux);
        // When mirroring is required for right-to-left layout and the layout has not been swapped
        // already, the clone's left and right properties and paddings are swapped.
        if(!isLayoutSwaped) {
            if (isMirroringFlexPropertiesRequiredForRTL()) {
                flexContainer.swapLeftAndRightProperties();
                Object padding = flexContainer.getTable(ATTR_WIDGET_PADDING);
                if (padding != LuaNil.nil) {
                    Object newPadding = swapRTLPaddingValues(padding);
                    flexContainer.setTable(ATTR_WIDGET_PADDING, newPadding);
                }
            }
        }
        return flexContainer;
	}
	
	/**
	 * Copies each group of gesture entries, rebinding every copy to dest and keeping its key. Each
	 * group is stored in dest under the DL of its last copy, and empty groups are skipped.
	 */
	private static void copyGestureCallbacks(FlexContainer dest, SparseArray<SparseArray<com.solvavo.api.ui.bq>> sourceCallbackMap, SparseArray<SparseArray<com.solvavo.api.ui.dx>> sourceEventMap)
	{
		SparseArray<SparseArray<com.solvavo.api.ui.bq>> destCallbackMap = dest.Uw;
        
		for(int i = 0 ; i < sourceCallbackMap.size() ; i++ )	{
			SparseArray<com.solvavo.api.ui.bq> sourceGroup = sourceCallbackMap.valueAt(i);
			com.solvavo.api.ui.bq callbackCopy = null;
			SparseArray<com.solvavo.api.ui.bq> wcCallbackMap = null;
			for (int j = 0; j < sourceGroup.size(); j++) {
				callbackCopy = sourceGroup.valueAt(j).a((com.solvavo.api.ui.gq) dest);
				callbackCopy.a((com.solvavo.api.util.u.a) dest);
				int cid = sourceGroup.keyAt(j);
				if (wcCallbackMap == null) {
					wcCallbackMap = new SparseArray<com.solvavo.api.ui.bq>();
				}
				wcCallbackMap.put(cid, callbackCopy);
			}
			if (callbackCopy != null) {
				destCallbackMap.put(callbackCopy.DL, wcCallbackMap);
			}
		}

		SparseArray<SparseArray<com.solvavo.api.ui.dx>> destEventMap = dest.Ux;
        
		for (int i = 0; i < sourceEventMap.size(); i++) {
			SparseArray<com.solvavo.api.ui.dx> sourceGroup = sourceEventMap.valueAt(i);
			com.solvavo.api.ui.dx eventCopy = null;
			SparseArray<com.solvavo.api.ui.dx> wcEventMap = null;
			for (int j = 0; j < sourceGroup.size(); j++) {
				eventCopy = sourceGroup.valueAt(j).b(dest);
				eventCopy.a(dest);
				int cid = sourceGroup.keyAt(j);
				if (wcEventMap == null) {
					wcEventMap = new SparseArray<com.solvavo.api.ui.dx>();
				}
				wcEventMap.put(cid, eventCopy);
			}
			if (eventCopy != null) {
				destEventMap.put(eventCopy.DL, wcEventMap);
			}
		}
	}

	/**
	 * These gesture calls reach the view directly, so they need a built view.
	 */
	@Override
	public final void a(GestureDetector gDetector, int gestEvent) {
		this.flexLayout.addGestureDetector(gDetector, gestEvent);
	}
	
	@Override
	public final void b(GestureDetector gDetector, int gestEvent) {
		this.flexLayout.removeGestureDetector(gDetector, gestEvent);
	}

	@Override
	public final void a(ScaleGestureDetector scaleGDector, int scaleEvent) {
		this.flexLayout.addGestureDetector(scaleGDector, scaleEvent);
	}
	  
	@Override
	public final void b(ScaleGestureDetector scaleGDector, int scaleEvent) {
		this.flexLayout.removeScaleGestureDetector(scaleGDector, scaleEvent);
	}

	/**
	 * Returns null unless both agd and a view exist.
	 */
	@Override
	public final Serializable pL() {
		return (agd == null || flexLayout == null) ? null : agd.a(this.age, true);
	}
	
	/**
	 * When lI() is true, a nil value is ignored rather than clearing the skin, and nothing happens
	 * without a view.
	 */
	@Override
	public final void setBackgroundColor(Object value) {
		if (afT != KONY_WIDGET_RESTORE)
			return;
		if (!lI() || (lI() &&
                ((value != null) && (value != LuaNil.nil)))) {
            setNormalSkin(getSkin(value));
        }
	}
	
	@Override
	public final void setGradientBackground(Object startColor, int gradientType, Object endColor) {
		if (afT != KONY_WIDGET_RESTORE)
			return;
		if (!lI() || (lI() &&
                ((startColor != null) && (startColor != LuaNil.nil)))) {
            setNormalSkin(getSkin((int[]) startColor,
                                gradientType, (float[]) endColor));
        }
	}

	@Override
	public final void setGradientBorder(Object startColor, int gradientType, Object endColor) {
		if(afT != KONY_WIDGET_RESTORE)
			return;
		if (!lI() || (lI() &&
                ((startColor != null) && (startColor != LuaNil.nil)))) {
            setNormalSkin(getGradientBorderSkin((int[]) startColor,
                            gradientType,(float[])endColor));
        }
	}

	@Override
	public final void setBorderColor(Object color) {
		if (afT != KONY_WIDGET_RESTORE)
			return;
		if (!lI() || (lI() &&
                ((color != null) && (color != LuaNil.nil)))) {
            setNormalSkin(getGradientBorderSkin(color));
        }
	}

	@Override
	public final void setBorderWidth(Object width) {
		if (afT != KONY_WIDGET_RESTORE)
			return;
		if (!lI() || (lI() &&
                ((width != null) && (width != LuaNil.nil)))) {
            setNormalSkin(getUpdatedSkinWithBorderWidth(width));
        }
	}

	@Override
	public final void setCornerRadius(Object radius) {
		if (afT != KONY_WIDGET_RESTORE)
			return;
		if (!lI() || (lI() &&
                ((radius != null) && (radius != LuaNil.nil)))) {
            setNormalSkin(getUpdatedSkinWithCornerRadius(radius));
        }
	}

	/**
	 * The first gesture registered on a view that already exists installs the touch listeners at
	 * once; later registrations find them in place.
	 */
	@Override
	public final String b(int eventType, Object callback, Object batch) {
		boolean isFirst = false;
		if (this.Uw.size() == 0)
		{
			isFirst = true;
		}
		String ret = super.b(eventType, callback, batch);
		if ((isFirst) && (afT == KONY_WIDGET_RESTORE)) {
			setupTouchListeners();
		}
		return ret;
	}
	
	@Override
	public final void setTouchListener() {
		setupTouchListeners();
	}

	final boolean hasTouchHandlers(int swipeCount, int touchCount) {
		return (swipeCount > 0) || (touchCount > 0) || (hasDragEvents());
	}

	/**
	 * Runs at most once per view, because touchHandler stays set until cleanup. Listeners are
	 * installed only when swipe, touch or drag handlers exist: a scroll container puts its
	 * listener on the content view, and other containers put theirs on flexLayout.
	 */
	private void setupTouchListeners() {
		if (this.touchHandler == null) {
			int swipeCount = this.Uw.size();
			int touchCount = this.Ux.size();
			TouchEventSupport.initialize();
			if (hasTouchHandlers(swipeCount, touchCount)) {
                if(this.isScrollContainer) {
                    this.flexLayout.getContentView().setOnTouchListener(new TouchStartListener(this, swipeCount, touchCount));
                    TouchAdapter touchAdapter = (TouchAdapter) (this.touchHandler = new TouchAdapter(this));
                    this.flexLayout.setTouchHandler(touchAdapter);
                } else {
                    this.flexLayout.setOnTouchListener(new TouchEndListener(this, swipeCount, touchCount));
                    TouchAdapterAlt touchAdapter = (TouchAdapterAlt) (this.touchHandler = new TouchAdapterAlt(this));
                    this.flexLayout.setTouchHandler(touchAdapter);
                }
			}
		}
	}

	/**
	 * Runs only from the idle state. If the callback throws, the state stays idle so a later call
	 * retries it. A LuaError is rethrown, and any other exception is wrapped in a new LuaError.
	 */
	public final void runAddWidgetsCallback() {
		if (masterState != MasterState.STATE_IDLE) {
			return;
		}

		try {
			Object val = super.getTable(addWidgetsKey);
			if (val != LuaNil.nil) {
				Function func = (Function)val;
				func.bG(true);
				func.execute(new Object[] {this});
			}
			masterState = MasterState.STATE_WIDGETS_ADDED;
		} catch (Exception e) {
			KonyApplication.getLogger().log(3, "LuaFlexLayout", e.getMessage());
			if ((e instanceof LuaError)) {
				throw ((LuaError)e);
			}
			throw new LuaError("Error in Master addWidgets callback." + e.getMessage(), 605);
		}
	}

	/**
	 * Runs only after the widgets-added state, so calling it before runAddWidgetsCallback does
	 * nothing. Failures leave the state unchanged and are rethrown as in runAddWidgetsCallback.
	 */
	public final void init() {
		if (masterState != MasterState.STATE_WIDGETS_ADDED)
			return;
		try {
			Object val = super.getTable(initKey);
			if(val != LuaNil.nil) {
				Function func = (Function)val;
				func.execute(new Object[]{ this });
			}
			masterState = MasterState.STATE_INITIALIZED;
		} catch(Exception e) {
			KonyApplication.getLogger().log(3, "LuaFlexLayout", e.getMessage());
			if (e instanceof LuaError) {
				throw ((LuaError)e);
			}
			throw new LuaError("Error in Master init callback." + e.getMessage(), 605);
		}
	}

	/**
	 * Pre-order: this container's preShow runs first, and only while an activity context exists,
	 * then the children's. A failure stops the walk before the children.
	 */
	public final void runPreShow() {

        Function preShowFunc = null;
        Object val = super.getTable(preShowKey);
        if (val != LuaNil.nil) {
            preShowFunc = (Function)val;
        }
        try {
            if (preShowFunc != null && KonyMain.getActContext() != null) {
                preShowFunc.execute(new Object[] {this});
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "LuaFlexLayout", "" + e.getMessage());
            if ((e instanceof LuaError)) {
                throw ((LuaError)e);
            }
            throw new LuaError("Error in flex preshow callback. " + e.getMessage(), 605);
        }

        for(LuaWidget widget : Uk) {
            if(widget instanceof FlexContainer)
                ((FlexContainer)widget).runPreShow();
            if(widget instanceof com.solvavo.api.ui.es)
                ((com.solvavo.api.ui.es)widget).Po.runPreShow();
        }
	}

    /**
     * Post-order: the children's callbacks come first, then this container's postShow is posted as
     * a Message instead of run directly. The same order applies to onDestroy and onHide below.
     */
    public final void runPostShow() {
        for(LuaWidget widget : Uk) {
            if(widget instanceof FlexContainer)
                ((FlexContainer)widget).runPostShow();
            if(widget instanceof com.solvavo.api.ui.es)
                ((com.solvavo.api.ui.es)widget).Po.runPostShow();
        }
        Function postShowFunc = null;
        Object val = super.getTable(postShowKey);
        if (val != LuaNil.nil) {
            postShowFunc = (Function)val;
        }
        if (postShowFunc != null) {
            Message message = Message.obtain();
            message.what = 7;
            message.obj = postShowFunc;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", this);
            bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.W().sendMessage(message);
        }
    }

    public final void runDestroyCallback() {
        for(LuaWidget widget : Uk) {
            if(widget instanceof FlexContainer)
                ((FlexContainer)widget).runDestroyCallback();
            if(widget instanceof com.solvavo.api.ui.es)
                ((com.solvavo.api.ui.es)widget).Po.runDestroyCallback();
        }
        Function onDestroyFunc = null;
        Object val = super.getTable(onDestroyKey);
        if (val != LuaNil.nil) {
            onDestroyFunc = (Function)val;
        }
        if (onDestroyFunc != null) {
            Message message = Message.obtain();
            message.what = 7;
            message.obj = onDestroyFunc;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", this);
            bundle.putSerializable("hideProgress", Boolean.valueOf(true));
            bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.W().sendMessage(message);
        }
    }

    public final void runHideCallback() {
        for(LuaWidget widget : Uk) {
            if(widget instanceof FlexContainer)
                ((FlexContainer)widget).runHideCallback();
            if(widget instanceof com.solvavo.api.ui.es)
                ((com.solvavo.api.ui.es)widget).Po.runHideCallback();
        }
        Function onHideFunc = null;
        Object val = super.getTable(onHideKey);
        if (val != LuaNil.nil) {
            onHideFunc = (Function)val;
        }
        if (onHideFunc != null) {
            Message message = Message.obtain();
            message.what = 7;
            message.obj = onHideFunc;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", this);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.W().sendMessage(message);
        }
    }

	/**
	 * Nested containers are destroyed first. A master then drops its children and returns to idle,
	 * so addWidgets can run again, and any controller is destroyed last.
	 */
	public final void destroy() {
		ArrayList<LuaWidget> childWgts = getChildWidgets();
		for (LuaWidget lw : childWgts) {
			if (lw instanceof FlexContainer) {
				((FlexContainer) lw).destroy();
			}
		}

		if (hasMasterCallbacks) {
			this.removeAll();

			//Resetting the state of the Master.
			masterState = MasterState.STATE_IDLE;
			flexChildContainers.clear();
		}
		
		Object eventHandler = getTable("_konyControllerName");
		if (eventHandler != LuaNil.nil) {
			WidgetUtil.destroyController(eventHandler);
		}
	}
	
	public final Vector<FlexContainer> getFlexChildContainers() {
		return flexChildContainers;
	}

	/**
	 * args[0] is the container, args[1] the event and args[2] optional data. Fewer than two
	 * arguments, or no controller, do nothing, and exceptions are logged.
	 */
	public static void dispatchControllerEvent(Object[] args) {
		if(args == null || args.length <= 1)
            return;

        FlexContainer flexWdgt = (FlexContainer)args[0];
        Object eventHandler = flexWdgt.getTable("_konyControllerName");

        if (eventHandler == LuaNil.nil)
            return;

        Object event = args[1];
        Object data = (args.length > 2) ? args[2] : null;

        try {
            WidgetUtil.invokeControllerEvent(event, new Object[] {flexWdgt.lH(), data});
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "LuaFlexLayout", Log.getStackTraceString(e));
        }
	}

	/**
	 * A null table clears the ripple. The background is refreshed only in the restore state,
	 * because applyTableConfig builds it during a first build.
	 */
	private void applyBackgroundSkin(LuaTable rippleTable) {
		SkinBackground skinBackground = null;
		if(rippleTable != null) {
			skinBackground = SkinBackground.create(rippleTable.map,this);
		}
		this.flexLayout.setRippleBackground(skinBackground);
        if (afT == KONY_WIDGET_RESTORE) {
            this.flexLayout.refreshBackground();
        }
	}
    @Override
    public final boolean canPropagateChildrenToParent()
    {
        if(masterMode)
        {
            KonyApplication.getLogger().log(0,"LuaFlexLayout","widgetId = " + getID() + "canPropagateChildrentoParent = false");
            return false;
        }
        return true;
    }

    public final FlexLayoutView getFlexLayout(){
        return flexLayout;
    }

    /**
     * Each flag mirrors whether its key is present, so keys missing from a new table turn their
     * flags off.
     */
    private void parseScrollingEvents(LuaTable table)
    {
        if(table.getTable(onReachingBeginingKey)!= LuaNil.nil)
            hasReachBeginListener = true;
		else
			hasReachBeginListener = false;
        if(table.getTable(onReachingEndKey)!= LuaNil.nil)
            hasReachEndListener = true;
		else
			hasReachEndListener = false;
        if(table.getTable(onPullKey)!= LuaNil.nil)
            hasPullListener = true;
		else
			hasPullListener = false;
        if(table.getTable(onPushKey)!= LuaNil.nil)
            hasPushListener = true;
		else
			hasPushListener = false;
    }

    @Override
    public final String[] getWidgetDefaultEvents() {
        return CommonUtil.a(new String []{onClickKey}, super.getWidgetDefaultEvents());
    }

	// Adds the views of the given widgets (from index 1 on) to the container's layout
	static void addChildViews(FlexContainer container, Object[] children) {
		// Null and nil entries are skipped, and each child's flex params are rebuilt before its
		// view is added.
		if (children != null) {
			for (int i = 1; i < children.length; i++) {
				if (children[i] != null && children[i] != LuaNil.nil) {
					LuaWidget child = (LuaWidget) children[i];
					child.setFlexLayoutParams();
					if (child instanceof com.solvavo.api.ui.es) {
						container.flexLayout.addChildView(child.getWidget(),
								(ViewGroup.LayoutParams) ((com.solvavo.api.ui.es) child).Po.flexParams);
					} else {
						container.flexLayout.addChildView(child.getWidget(), (ViewGroup.LayoutParams) child.flexParams);
					}
				}
			}
		}
	}

    @Override
    public final void setFontColor(Object[] value) {
    }

	/**
	 * Reads the inherited table directly, bypassing this class's getTable override.
	 */
	private Object superGetTable(Object key) {
		return super.getTable(key);
	}
}
