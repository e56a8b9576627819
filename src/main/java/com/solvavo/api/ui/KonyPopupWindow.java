/*
 * Builds a popup window whose RelativeLayout root stacks a title bar with a spinner, a header, a
 * scrolling content area and a footer, then shows it over an anchor view. show() needs anchorView,
 * which setParent sets to the main activity layout. It applies the soft input mode, padding and
 * background, lets measureAndPosition compute size and screen position from anchorGravity clamped
 * to the screen, then calls showAtLocation and update. On API M and above, every update rewrites
 * dim, focus and touch flags on the window and may add rootLayout to the WindowManager itself,
 * which dismiss then removes. The back key and touches outside the popup dismiss it unless
 * dismissal is disabled.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

@SuppressWarnings("unused")
public final class KonyPopupWindow extends PopupWindow implements PopupComponent {
	private static int sDefaultMode = 2;
    private Context context;
    private Drawable background;
    private PopupScrollView scrollView = null;
    private int orientation = LinearLayout.VERTICAL;

    /**
     * -1 means no fixed height; any other value replaces the measured height in
     * measureAndPosition.
     */
    private int fixedHeight = -1;
    /**
     * Extra padding that applyPadding adds on top of the style's border width on each side.
     */
    private Rect padding = new Rect(0, 0, 0, 0);
    /**
     * Passed to setSoftInputMode in show(), and also steers the height and window layout mode
     * choices in measureAndPosition.
     */
    private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    /**
     * Written only by measureAndPosition, and only to true, when the computed top lies on screen;
     * once set it stays true for later layouts.
     */
    private boolean fitsVertically = false;
    private LinearLayout titleLayout;
    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout.LayoutParams scrollParams;

    /**
     * Shared with PreDrawListener and IdleQueueHandler: true while an idle handler is queued, so
     * repeated pre-draw passes queue only one.
     */
    boolean preDrawPending;
    /**
     * Reruns updateMinWidth and refreshLayout before each draw; IdleQueueHandler detaches it from
     * the anchor's view tree once the queue goes idle.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new PreDrawListener(this);

    /**
     * On API M and above, holds the value passed to setFocusable; applyWindowFlags turns it into
     * window flags instead of PopupWindow applying it.
     */
    private boolean focusableFlag = true;
    private OnDismissListener dismissListener = new PopupDismissListener(this);
    /**
     * Dim behind the window, from 0.0 to 1.0; setBlurAmount derives it from a percentage.
     */
    private float dimAmount = 0.25f;
    /**
     * Placement mode read by the switch in measureAndPosition. -1 matches no case, so the popup
     * keeps its previous coordinates.
     */
    private int anchorGravity = -1;
    View anchorView;
    /**
     * Time of the last show(). Back presses within 500 ms of it are consumed without dismissing.
     */
    private long lastShowTime = 0L;
    /**
     * When true, outside touches and the back key do not dismiss, except that back still dismisses
     * a non-touchable popup.
     */
    boolean dismissDisabled = false;

    /**
     * Size and screen position computed by measureAndPosition and handed to update().
     */
    private int popupWidth;
    private int popupHeight;
    private int popupX;
    private int popupY;
    /**
     * 0 means auto width, measured with an unspecified spec; a positive value caps the measured
     * width with AT_MOST.
     */
    private int minWidth = 0;
    /**
     * Starts true and is set again by show(); once it is cleared, isShowing reports it directly on
     * Honeycomb and above.
     */
    private boolean showing = true;
    private boolean fullScreen;
    private boolean useRealScreenSize;
    private boolean nonTouchable;

    private PopupStyle popupStyle;
    /**
     * Set by setParent. It changes how mode 5 centers the popup, how the height is clamped, and
     * whether focus moves to the anchor after showing.
     */
    private boolean attachedToParent;
    /**
     * Chooses whether applyPadding pads the scroll view or the content layout inside it.
     */
    private boolean paddingOnScroll = true;

    /**
     * Root view of the popup. It handles the back key and touches outside its own bounds by
     * dismissing the popup.
     */
    private final class PopupRootLayout extends RelativeLayout {
    	private KonyPopupWindow owner;
        public PopupRootLayout(Context context)
        {
            super(context);
            owner = KonyPopupWindow.this;
        }
        
        @Override
		public boolean dispatchKeyEvent(KeyEvent event) {
    		// Only the key-up of BACK is handled here, and it is always consumed, even when the
    		// popup stays open.
    		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
    			if (getEventSink() != null) {
    				getEventSink();
    			}
    			
    			KonyApplication.getLogger().log(0, "KonyPopup", " dismissTS = " + System.currentTimeMillis() + 
    					" mLastShowTimeStamp = " + lastShowTime + " diff = " + (System.currentTimeMillis() - lastShowTime));
    			
    			// A back press within 500 ms of show(), e.g. 300 ms after showing, is consumed but
    			// leaves the popup open. Past 500 ms, lastShowTime is reset to 0, so later presses
    			// also pass this check.
    			if(System.currentTimeMillis() - lastShowTime > 500)
    			{
    				// A non-touchable popup is dismissed by back even when dismissal is disabled.
    				if(!dismissDisabled || nonTouchable) {
                        KonyMain.getActContext().notifyPopupDismiss();
                        dismiss();
    				}
                    lastShowTime = 0;//Reset the timer value
    			}  
    			return true;
    		}
    		return super.dispatchKeyEvent(event);
    	}
    	@Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            KonyMain.notifyUserInteraction();
            // A down event outside this view's bounds, or an ACTION_OUTSIDE event, dismisses the
            // popup unless dismissal is disabled; either way the event is consumed.
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                if(!dismissDisabled) {
                    KonyMain.getActContext().notifyPopupDismiss();
                    dismiss();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if(!dismissDisabled) {
                    KonyMain.getActContext().notifyPopupDismiss();
                    dismiss();
                }
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
    }
    
	public KonyPopupWindow(Context context) {
		super(context);

		this.context = context;
		// A width mode of 0 means the explicit width from setWidth or update is used, while the
		// height wraps the content; measureAndPosition may switch these later.
		setWindowLayoutMode(0,LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
        setClippingEnabled(true);

		//Main Popup View
		rootLayout = new PopupRootLayout(this.context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		//Popup Title
		titleLayout = new LinearLayout(this.context);
		titleLayout.setBackgroundColor(Color.GRAY);
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Ids 1 (title), 3 (header), 4 (footer) and 5 (scroll view) tie together the
		// RelativeLayout rules below and the findViewById lookups in measureAndPosition, so
		// changing one means changing both.
		titleLayout.setId(1);

		titleView = new TextView(this.context);
		titleView.setVisibility(View.GONE);
		titleView.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = PopupStyle.dpToPixels(5);
		titleParams.bottomMargin = PopupStyle.dpToPixels(5);
		titleParams.weight = 1;

		titleView.setLayoutParams(titleParams);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleLayout.addView(titleView);
		
		progressBar = new ProgressBar(this.context);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		progressBar.setBackgroundColor(Color.LTGRAY);
		progressBar.setIndeterminate(true);
		progressBar.setMinimumWidth(PopupStyle.dpToPixels(20));
		progressBar.setMinimumHeight(PopupStyle.dpToPixels(20));
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(progressParams);
		titleLayout.addView(progressBar);

		//Footer
		footerLayout = new LinearLayout(this.context);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setId(4);
		RelativeLayout.LayoutParams paramsFooter = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsFooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerLayout.setLayoutParams(paramsFooter);
		footerLayout.setVisibility(View.GONE);

		//Header
		headerLayout = new LinearLayout(this.context);
		headerLayout.setId(3);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams paramsHeader = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The header sits below the title. The scroll view sits below the header and above the
		// footer, so it takes the height between them.
		paramsHeader.addRule(RelativeLayout.BELOW, 1);
		headerLayout.setLayoutParams(paramsHeader);

		scrollView = new PopupScrollView(this.context);
		scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollParams.addRule(RelativeLayout.BELOW, 3);
		scrollParams.addRule(RelativeLayout.ABOVE, 4);
		scrollView.setLayoutParams(scrollParams);
		// Stretches the content layout to at least the viewport height when the content is
		// shorter.
		scrollView.setFillViewport(true);
		scrollView.setScrollContainer(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setId(5);
		
		rootLayout.addView(titleLayout);
		rootLayout.addView(headerLayout);
		rootLayout.addView(scrollView);
		rootLayout.addView(footerLayout);

        contentLayout = new LinearLayout(this.context);
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Callers' views go into contentLayout through addContentView; refreshLayout does nothing
		// while it has no children.
		scrollView.addView(contentLayout);

		// PopupDismissListener clears focus on old API levels and forwards the dismissal to
		// dismissCallback.
		setOnDismissListener(dismissListener);
		setContentView(rootLayout);

		setAnimationStyle(android.R.style.Animation_Dialog);

	}

	public final void setDismissCallback(DismissCallback dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	DismissCallback dismissCallback;

    public interface DismissCallback {
        public void onDismiss();
    }

    public interface PopupEventSink { 
    }
    
    
    static PopupEventSink getEventSink()
    {
    	return null;
    }

    /**
     * With both drawables present, the style background is layered over the content drawable and
     * inset by the border width on every side. For example, a border of 2 leaves a 2 px rim of the
     * content drawable visible. The result is applied only at the next show() or refreshLayout.
     */
    public final void setStyle(PopupStyle popupStyle) {
		this.popupStyle = popupStyle;

		if(this.popupStyle != null) {
			background = popupStyle.getBackgroundDrawable();

			Drawable dr = this.popupStyle.getContentDrawable();
			if(dr != null && background != null) {
				LayerDrawable layer = new LayerDrawable(new Drawable[]{dr, background});
				layer.setLayerInset(1, popupStyle.getBorderWidth(), popupStyle.getBorderWidth(), 
					popupStyle.getBorderWidth(), popupStyle.getBorderWidth());
				background = layer;
			}
		}
    }

	@Override
	public final String getPopupName() {
		return "KonyPopUp";
	}
       
    /**
     * If the main layout is null, the previous anchor stays. Both layout modes switch to explicit
     * sizes.
     */
    public final void setParent(View view) {
    	if(KonyMain.getActContext().getMainLayout() != null)
    		anchorView = KonyMain.getActContext().getMainLayout();
    	setWindowLayoutMode(0, 0);
    	attachedToParent = true;
    }
    
    public final void show() {
        KonyMain mainActivity = KonyMain.getActContext();
        // Nothing is shown when there is no activity, when it is finishing, or when no anchor has
        // been set.
        if(mainActivity != null && !(mainActivity != null && mainActivity.isFinishing())) {
        	if(anchorView == null)
        		return;
        	
        	if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
        		try {
        			// The soft input mode is set by reflection. A failure is only logged and
        			// showing continues.
        			java.lang.reflect.Method m = getClass().getMethod("setSoftInputMode", int.class);
                    m.invoke(this, softInputMode);
        		} catch (Exception e) {
        			KonyApplication.getLogger().log(2, "KonyPopup", Log.getStackTraceString(e));
        		}
                
        	}
        	
        	// Padding and background go on before measuring so they count in the measured size,
        	// and measureAndPosition must run before update uses its results.
        	applyPadding();
        	applyBackground();
        	measureAndPosition();
            // Clears PopupWindow's own background; the styled background is drawn by rootLayout
            // via applyBackground.
            this.setBackgroundDrawable(null);
            // Shown at 0,0 first; the real position and size come from the update call below.
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            showing = true;
            if(nonTouchable) this.setTouchable(false);
            //Set the dim flags on the popup's layout params
            
			LayoutParams popupLayoutparams = getContentView().getLayoutParams();
			// When the content view is the window root, its params are window params and the dim
			// is set on them directly; assigning flags replaces all other window flags.
			if(popupLayoutparams instanceof WindowManager.LayoutParams) {
				((WindowManager.LayoutParams)popupLayoutparams).flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				((WindowManager.LayoutParams)popupLayoutparams).dimAmount = dimAmount;
			}
        	update(popupX, popupY, popupWidth, popupHeight, true);

			lastShowTime = System.currentTimeMillis();

			// Focus leaves the popup content and, unless the popup is attached to a parent, moves
			// to the anchor.
			getContentView().clearFocus();
			if(!attachedToParent)
				anchorView.requestFocus();

        }
    }
    
    public final void setBlurAmount(int blurAmount) {
    	// Dim amount is defined between 0.0 - 1.0 values.
    	KonyApplication.getLogger().log(0, "KonyPopup", "SetBlur = " + blurAmount);
    	// For example, 25 gives 0.75, 100 gives 0.0 and 0 gives 1.0.
    	dimAmount = Math.abs(1.0f - blurAmount / 100.0f);
    }

    @Override
    public final boolean isShowing () {
        // Once dismissed on Honeycomb and above, the tracked false is returned; in every other
        // case PopupWindow decides.
        if (!showing && KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
            return showing;
        }
        return super.isShowing();
    }

    @Override
    public final void dismiss() {
		// Clearing the animation and pushing it with update() makes the window go without the
		// dialog exit animation.
		setAnimationStyle(0);
		update();
        // Above Gingerbread MR1 the views are removed from the WindowManager directly: on M and
        // above first rootLayout, which updateWindowLayout may have added as its own window, then
        // the content's root view.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            if (getContentView() != null && getContentView().getParent() != null) {
            	if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
					wm.removeView(rootLayout);
				}
                wm.removeView(getContentView().getRootView());
            }

            // Below M the dismiss listener is invoked and the flag cleared before super.dismiss();
            // on M and above the flag is cleared after it.
            if (KonyMain.mSDKVersion < Build.VERSION_CODES.M) {
                if(dismissListener!= null) {
                    dismissListener.onDismiss();
                }
                showing = false;
            }
        }

        super.dismiss();
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
			showing = false;
		}
    }

	private int getScreenHeight() {
		int screenHeight;
		// getRealSize gives the full display height including system decorations; display metrics
		// give the height available to the app.
		if (useRealScreenSize && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point realSize = new Point();
			KonyMain.getActContext().getWindowManager().getDefaultDisplay().getRealSize(realSize);
			screenHeight = realSize.y;
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			screenHeight = displayMetrics.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * Fills popupX, popupY, popupWidth and popupHeight, and may change the window layout mode. It
	 * requires anchorView to be non-null.
	 */
	private void measureAndPosition() {
		View view = getContentView();
		
		int widthSpec, heightSpec;
		view.setMinimumWidth(minWidth);

		int anchorWidth;
		int anchorHeight;
		int screenWidth = KonyMain.getActContext().getScreenWidth();

		int screenHeight = getScreenHeight();

		// In full screen the content is measured to exactly the screen size.
		if (fullScreen) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
			heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY);
			view.measure(widthSpec, heightSpec);
		} else {
            if(minWidth == 0) {//auto width
                widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			} else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.AT_MOST);
			}
            // The height may be anything up to the screen height.
            heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
            view.measure(widthSpec, heightSpec);
        }
        
        // Uses the anchor's measured size from its last measure pass.
        anchorWidth = anchorView.getMeasuredWidth();
        anchorHeight = anchorView.getMeasuredHeight();

        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();
        
        // With a fixed height, wrap-content height is chosen only under ADJUST_RESIZE when the
        // fixed height is at least the measured height and both header and footer have measured
        // height. The height becomes fixedHeight in every case.
        if (fixedHeight != -1) {
        	if(softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE && fixedHeight >= popupHeight
        			&& headerLayout.getMeasuredHeight() > 0 && footerLayout.getMeasuredHeight() > 0) {
        		setWindowLayoutMode(0, LayoutParams.WRAP_CONTENT);
        	} else if(softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
        		if(!attachedToParent)
        			setWindowLayoutMode(0, 0);
        	}
        	
        	popupHeight = fixedHeight;
        	
        } else if(softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
        	setWindowLayoutMode(0, LayoutParams.WRAP_CONTENT);       	
        } else if(softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !attachedToParent){
    		setWindowLayoutMode(0, 0);
        } else { 
			//Sum the measured heights of title, header, footer and scroll view
			View popupView =  getContentView();
			   		
    		int titleHeight = popupView.findViewById(1).getMeasuredHeight();
    		int headerHeight = popupView.findViewById(3).getMeasuredHeight();
    		int footerHeight = popupView.findViewById(4).getMeasuredHeight();
    		int contentHeight = popupView.findViewById(5).getMeasuredHeight();
    		
    		// For example, title 60, header 0, footer 40 and scroll view 500 give a height of 600.
    		popupHeight = titleHeight + headerHeight + footerHeight + contentHeight;
        }

    	int anchorPos[] = new int[2];
    	anchorView.getLocationOnScreen(anchorPos);
    	
    	//Position relative to the anchor for the configured anchor mode
    	switch(anchorGravity) {
    	// 1 places the popup at the anchor's top-left, 3 at its top-right, 7 below its left edge,
    	// 9 below its right edge, 10 above it and 11 to its left.
    	case 1:
    		popupX = anchorPos[0];
			popupY = anchorPos[1];
			break;
		case 3:
			popupX = anchorPos[0] + anchorWidth;
			popupY = anchorPos[1];
			break;
		case 5:
			// When attached, the popup centers between the screen center and the anchor origin,
			// e.g. screen 1080, popup 600, anchor x 0 gives x 240. Otherwise it centers on the
			// anchor, e.g. anchor x 100 and width 400 with popup 200 gives x 200.
			if(attachedToParent) {
				popupX = (screenWidth - popupWidth + anchorPos[0])/2;
				popupY = (screenHeight - popupHeight + anchorPos[1])/2;
			}
			else {
				popupX = anchorPos[0] + (anchorWidth - popupWidth)/2;
				popupY = anchorPos[1] + (anchorHeight - popupHeight)/2;			
			}
			break;
		case 7:
			popupX = anchorPos[0];
			popupY = anchorPos[1] + anchorHeight;
			break;
		case 9:
			popupX = anchorPos[0] + anchorWidth;
			popupY = anchorPos[1] + anchorHeight;
			break;
		case 10:
			popupX = anchorPos[0];
			popupY = anchorPos[1] - popupHeight;
			break;
		case 11:
			popupX = anchorPos[0] - popupWidth;
			popupY = anchorPos[1];
			break;
		// Any other value, including the initial -1, leaves the previous coordinates, which are 0
		// on the first layout.
		default:
			break;
		}
    	
    	int adjust;
    	//Check X - Left of screen
    	if(popupX < 0) {
    		popupX = 0;
    	//Check X - Right of screen
    	} else if(popupX > screenWidth) {
    		// The popup is right-aligned; if it is wider than the screen, the overflow is cut from
    		// its width. E.g. screen 1080, width 1200 gives x -120, then width 1080 and x 0.
    		popupX = screenWidth - popupWidth;
    		if(popupX < 0) {
    			popupWidth += popupX;
    			popupX = 0;
    		}
    	}

		//Resize the popup width if within parent
		if(popupX + popupWidth > screenWidth) {
			// adjust is the overflow past the right edge, and the popup moves left by it. E.g. x
			// 700, width 500, screen 1080 gives adjust 120 and x 580. If that would go below 0,
			// the popup spans the whole screen width instead.
			adjust = popupX + popupWidth - screenWidth;
			//If both ends cant be arrived - show the total width
			if(popupX - adjust < 0) {
				popupX = 0;
				popupWidth = screenWidth;
			} else {
				popupX -= adjust;
			}
		}

			
		//Resize the popup height if within parent
		int parentY[] = new int[2];
		// Vertical clamping happens only when the main layout exists; otherwise the anchored y and
		// height stay as they are.
		if(KonyMain.getActContext().getMainLayout() != null) {

			KonyMain.getActContext().getMainLayout().getLocationOnScreen(parentY);

			if(popupY < 0) {//Top of the screen
				if(!attachedToParent && softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
					// Above the screen with ADJUST_PAN and not attached, the height shrinks to the
					// distance from the main layout's top to the anchor.
					popupHeight = anchorPos[1] - parentY[1];
				}
				popupY = 0;
			} else if(popupY > screenHeight) {//Bottom of the screen
				// Below the screen, the popup is bottom-aligned and any height that still does not
				// fit is cut.
				popupY = screenHeight - popupHeight;

				if(popupY < 0) {
					popupHeight += popupY;
					popupY = 0;
				}
			} else {
				fitsVertically = true;
			}

			if(popupY + popupHeight > screenHeight) {
				adjust = popupY + popupHeight - screenHeight;
				//If both ends cant be arrived - show the total height
				if(popupY - adjust < 0) {
					if(!fitsVertically || attachedToParent
							|| softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
						popupY = 0;
						popupHeight = screenHeight;
					} else {
						setWindowLayoutMode(0, 0);
						popupHeight = screenHeight - popupY;
					}
				}
				else if(popupY - adjust > 0) {//Shift up to see bottom if fits
					// In the pan case only modes 1, 3, 9 and 11 move up; the others keep their top
					// and lose the overflow from their height. E.g. y 1500, height 600, screen
					// 1920 gives adjust 180, so either y 1320 or height 420.
					if(fitsVertically && !attachedToParent && softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
						setWindowLayoutMode(0, 0);
						switch(anchorGravity) {
						case 1:
						case 3:
						case 9:
						case 11:
							popupY -= adjust;
							break;
						default:
							popupHeight = screenHeight - popupY;
						}
					}
					else
						popupY -= adjust;
				} else if(fitsVertically && !attachedToParent && softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
					// Reached when moving up would land exactly at 0; the pan rule is the same as
					// above.
					setWindowLayoutMode(0, 0);
					switch(anchorGravity) {
					case 1:
					case 3:
					case 9:
					case 11:
						popupY -= adjust;
						break;
					default:
						popupHeight = screenHeight - popupY;
					}
				} else {
					// Otherwise the height is cut to the space below the current top.
					popupHeight = screenHeight - popupY;
				}
				// When attached, the height is also capped at the anchor's height, with the top
				// moved to the anchor's top.
				if(attachedToParent) {
					if(popupHeight > anchorHeight) {
						popupHeight = anchorHeight;
						popupY = anchorPos[1];
					}
				}
			}

			// A top of 0 is moved down to the main layout's top on screen.
			if(popupY == 0)
				popupY = parentY[1];
		}
	}
    
    public final void setDefaultAnchor(int anchor) {
    	// Mode 5 centers the popup on the anchor, or as traced in measureAndPosition when
    	// attached.
    	anchorGravity = 5;
    }

    public final View getContentLayout() {
        return contentLayout;
    }

    public final void addContentView(View view){
        contentLayout.addView(view);
    }

    @SuppressWarnings("deprecation")
	public final void updateMinWidth() {
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) KonyMain.getActContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displayMetrics);
	    int displayWidth = displayMetrics.widthPixels;
	    // The 0.0 factor yields 0, which measureAndPosition treats as auto width.
	    minWidth = (int) (displayWidth * 0.0f);
		setWidth(minWidth);

	}

    private void applyBackground() {
        // Only a non-null background is set, so an earlier drawable stays when the style yields
        // none.
        if(background != null) {
            rootLayout.setBackgroundDrawable(background);
        }
    }
 
    public final void setDismissDisabled(boolean disabled) {
    	this.dismissDisabled = disabled;
    }
  
    public final void setNonTouchable(boolean nonTouch) {
    	this.nonTouchable = nonTouch;
    }

	public final void setRealSizeEnabled(boolean enabled) {
		this.useRealScreenSize = enabled;
	}

    public final void setFullScreen(boolean enabled) { 
        fullScreen = enabled;
		if(fullScreen) {
			// The new params drop the BELOW and ABOVE rules, so the scroll view fills the root and
			// overlaps the title, header and footer.
			scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
    }

    private void applyPadding() {
    	// Each side gets its padding plus the border width, e.g. left padding 8 with border 2
    	// gives 10, so the content clears the inset border.
    	int borderOffset = (popupStyle != null) ? popupStyle.getBorderWidth() : 0;
    	int bottom = padding.bottom + borderOffset;
    	int left = padding.left + borderOffset;
    	int right = padding.right + borderOffset;
    	int top = padding.top + borderOffset;
    	if(paddingOnScroll) {
    		scrollView.setPadding(left, top, right, bottom);
        } else {
    		contentLayout.setPadding(left, top, right, bottom);
    	}
    }

	public final void refreshLayout() {
	    int childCount = contentLayout != null ? contentLayout.getChildCount() : 0;
		// Repeats show()'s padding, background, measure and update steps without showing again,
		// and only once content has been added.
		if (childCount <= 0) {
	    	return;
		}
		applyPadding();
        applyBackground();
        measureAndPosition();
    	update(popupX, popupY, popupWidth, popupHeight, true);
	}

	public final void setAccessibilityDescription(String description) {

		if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
			if(description != null) {
				rootLayout.setContentDescription(description);
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
			} else {
                // A null description removes the popup from accessibility on Jelly Bean and above;
                // older versions get a blank description instead.
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    rootLayout.setContentDescription("");
                }
			}
		}
	}

    @Override
    public final void update() {
        super.update();
		// On M and above every update also reapplies the window flags and layout.
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
			updateWindowLayout();
		}
    }

    @Override
    public final void update(int x, int y, int width, int height, boolean force) {
        super.update(x, y, width, height, force);
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
			updateWindowLayout();
		}
    }

	private void applyWindowFlags(WindowManager.LayoutParams windowManagerLayoutParams) {
		// Assigning FLAG_DIM_BEHIND first clears all other flags. The focus and touch flags are
		// then rebuilt from focusableFlag, the input method mode and nonTouchable.
		windowManagerLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		windowManagerLayoutParams.dimAmount = dimAmount;

		if (!focusableFlag) {
			windowManagerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			if (getInputMethodMode() == INPUT_METHOD_NEEDED) {
				// Lets a non-focusable window still interact with the input method.
				windowManagerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			}
		} else {
			windowManagerLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			windowManagerLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		}

		if (nonTouchable) {
			windowManagerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}
	}

	private void updateWindowLayout() {
		// Skipped while the content view is not attached to a window.
		if (getContentView().getParent() == null) {
			return;
		}
		LayoutParams popupLayoutParams = getContentView().getLayoutParams();
		if(fullScreen) {
			popupLayoutParams.width = KonyMain.getActContext().getScreenWidth();
			popupLayoutParams.height = getScreenHeight();
		}
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		//Otherwise re-add the root layout to the window manager with the parent's params
		if(popupLayoutParams instanceof WindowManager.LayoutParams) {
			applyWindowFlags((WindowManager.LayoutParams) popupLayoutParams);
			wm.updateViewLayout(rootLayout, (WindowManager.LayoutParams) popupLayoutParams);
		} else {
			View windowViewCompat = (View) getContentView().getParent();
			WindowManager.LayoutParams windowManagerLayoutParams = (WindowManager.LayoutParams) windowViewCompat.getLayoutParams();
			if (fullScreen) {
			windowManagerLayoutParams.height = popupHeight;
			windowManagerLayoutParams.width = popupWidth;
			}
			applyWindowFlags(windowManagerLayoutParams);
			((ViewGroup) windowViewCompat).removeView(getContentView());
			wm.addView(rootLayout, windowManagerLayoutParams);
			windowViewCompat.setOnTouchListener(new OutsideTouchListener(this));
		}
	}

	@Override
	public final void setFocusable(boolean focusable) {
        // On M and above the value is only recorded; it takes effect through applyWindowFlags on
        // the next update.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.M) {
			super.setFocusable(focusable);
		} else {
			focusableFlag = focusable;
		}
	}
}
