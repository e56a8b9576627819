/*
 * Wraps a FlexContainer so that it acts as one widget in the widget tree. Almost every property
 * read, write and call is forwarded to that container. The wrapper itself keeps only the parent
 * link, the component id, a cached view and its backup or restore state. The constructor copies
 * chosen keys from one or two Lua tables into the container and then applies right-to-left
 * mirroring. cloneWidget builds a copy that has its own container copy and duplicated base
 * collections.
 */
package com.solvavo.api.ui;

import android.view.View;

import runtime.ControllerManager;
import app.pullrefresh.FlexContainer;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Vector;

public final class UserWidget extends LuaWidget {
	
	/**
	 * Keys read from the creation table and copied to the container under the same name.
	 */
	private static String addWidgetsKey = "addwidgets";
	private static String initKey = "init";
	public static Object namespaceKey = "namespace";
	public static Object classnameKey = "classname";
	public static Object nameKey = "name";
	private static String infoKey = "info";
	private static String autogrowModeKey = "autogrowMode";

	/**
	 * Holds nearly all of this widget's state, and most overrides below forward to it, so it must
	 * be set before any of them run.
	 */
	public FlexContainer widgetImpl = null;
	/**
	 * Cached view from the container, set by getWidget and cleared by cleanup.
	 */
	private View widgetView = null;

	@Override
	public final void swapLeftAndRightProperties(){
		// Swaps the container's left and right values, including nil, through a temporary
		// variable.
		Object left = widgetImpl.getTable(ATTR_WIDGET_LEFT);
		widgetImpl.setTable(ATTR_WIDGET_LEFT,widgetImpl.getTable(ATTR_WIDGET_RIGHT));
		widgetImpl.setTable(ATTR_WIDGET_RIGHT, left);
	}
	
	@Override
	public final void updateLayoutValuesForRTL(LuaTable table){
		// Starts from the container's retain flags, so a flag missing from the table, or not a
		// Boolean, keeps the container's setting.
		retainFlexPositionProperties = widgetImpl.retainFlexPositionProperties;
		retainContentAlignment = widgetImpl.retainContentAlignment;

		Object obj = table.getTable("retainFlexPositionProperties");
		if(obj != LuaNil.nil && (obj instanceof Boolean)){
			retainFlexPositionProperties = (Boolean) obj;
		}
		obj = table.getTable("retainContentAlignment");
		if(obj != LuaNil.nil && (obj instanceof Boolean)){
			retainContentAlignment = (Boolean) obj;
		}
		// After mirroring, isLayoutSwaped is set so the swap is recorded. A padding value that is
		// nil is left as it is rather than run through swapRTLPaddingValues.
		if (isMirroringFlexPropertiesRequiredForRTL()) {
			swapLeftAndRightProperties();
			Object value = widgetImpl.getTable(ATTR_WIDGET_PADDING);
			if (value != LuaNil.nil) {
				Object rtlPadding = swapRTLPaddingValues(value);
				widgetImpl.setTable(ATTR_WIDGET_PADDING, rtlPadding);
			}
			isLayoutSwaped = true;
		}
	}
	
	//Constructor to use in cloning
    private UserWidget(UserWidget source) {
        // Copies the base list and map into new collections, so the clone and the source can add
        // or remove entries without affecting each other.
        this.list = new Vector<>(source.list);
        this.map = new Hashtable<>(source.map);
    }
	public UserWidget(FlexContainer container, Object params[]) {
		widgetImpl = container;
		// This swap runs before any position keys are copied from the table. It only reorders what
		// the container already holds.
		if (container.isLayoutSwaped) {
			this.swapLeftAndRightProperties();
		}

		LuaTable table = (LuaTable) params[0];
		// The id is stored twice: as componentId on the wrapper through super, which skips this
		// class's forwarding setTable, and as the id on the container.
		super.setTable("componentId", table.getTable(ATTR_WIDGET_ID));
		widgetImpl.setTable(ATTR_WIDGET_ID, table.getTable(ATTR_WIDGET_ID));
		Object obj = table.getTable(ATTR_WIDGET_ISVISIBLE);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_ISVISIBLE, obj);
		}
		obj = table.getTable(ATTR_WIDGET_SKIN);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_SKIN, obj);
		}
		obj = table.getTable(infoKey);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(infoKey, obj);
		}
		obj = table.getTable(ATTR_WIDGET_BOTTOM);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_BOTTOM, obj);
		}
		obj = table.getTable(ATTR_WIDGET_CENTERX);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_CENTERX, obj);
		}
		obj = table.getTable(ATTR_WIDGET_CENTERY);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_CENTERY, obj);
		}
		obj = table.getTable(ATTR_WIDGET_ZINDEX);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_ZINDEX, obj);
		}
		obj = table.getTable(ATTR_WIDGET_HEIGHT);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_HEIGHT, obj);
		}
		obj = table.getTable(ATTR_WIDGET_LEFT);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_LEFT, obj);
		}
		obj = table.getTable(ATTR_WIDGET_MIN_HEIGHT);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_MIN_HEIGHT, obj);
		}

		obj = table.getTable(ATTR_WIDGET_MAX_HEIGHT);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_MAX_HEIGHT, obj);
		}
		obj = table.getTable(ATTR_WIDGET_MIN_WIDTH);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_MIN_WIDTH, obj);
		}
		obj = table.getTable(ATTR_WIDGET_MAX_WIDTH);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_MAX_WIDTH, obj);
		}

		obj = table.getTable(ATTR_WIDGET_RIGHT);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_RIGHT, obj);
		}
		obj = table.getTable(ATTR_WIDGET_WIDTH);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_WIDTH, obj);
		}
		obj = table.getTable(ATTR_WIDGET_TOP);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_TOP, obj);
		}
		obj = table.getTable(ATTR_WIDGET_OPACITY);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_OPACITY, obj);
		}
		obj = table.getTable("onTouchStart");
		if (obj != LuaNil.nil) {
			widgetImpl.setTable("onTouchStart", obj);
		}
		obj = table.getTable("onTouchMove");
		if (obj != LuaNil.nil) {
			widgetImpl.setTable("onTouchMove", obj);
		}
		obj = table.getTable("onTouchEnd");
		if (obj != LuaNil.nil) {
			widgetImpl.setTable("onTouchEnd", obj);
		}

		obj = table.getTable(ATTR_WIDGET_DO_LAYOUT);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_DO_LAYOUT, obj);
		}

		obj = table.getTable(addWidgetsKey);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(addWidgetsKey, obj);
		}

		obj = table.getTable(initKey);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(initKey, obj);
		}
		
		obj = table.getTable("masterType");
		if (obj != LuaNil.nil) {
			widgetImpl.setTable("masterType", obj);
		}
		
		// Every key here is copied only when the table holds a non-nil value, so absent keys leave
		// the container's existing values alone.
		obj = table.getTable(autogrowModeKey);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(autogrowModeKey, obj);
		}
		// layout properties may come in a separate second table
		if (params.length > 1 && params[1] != null) {
			// When a second non-null table is passed, layout keys and the RTL flags come only from
			// it. For example, margin in params[0] is ignored if params[1] is given. Otherwise
			// they are read from params[0].
			table = (LuaTable) params[1];
		}

		obj = table.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, obj);
		}
		obj = table.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, obj);
		}
		obj = table.getTable(ATTR_WIDGET_HEXPAND);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_HEXPAND, obj);
		}
		obj = table.getTable(ATTR_WIDGET_MARGIN);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_MARGIN, obj);
		}
		obj = table.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, obj);
		}

		obj = table.getTable(ATTR_WIDGET_PADDING);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_PADDING, obj);
		}

		obj = table.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, obj);
		}

		obj = table.getTable(ATTR_WIDGET_VEXPAND);
		if (obj != LuaNil.nil) {
			widgetImpl.setTable(ATTR_WIDGET_VEXPAND, obj);
		}
        obj = table.getTable(ATTR_WIDGET_ALIGNMENT);
        if (obj != LuaNil.nil) {
            widgetImpl.setTable(ATTR_WIDGET_ALIGNMENT, obj);
        }
		// Uses the layout table, so retain flags are read from params[1] when it exists.
		updateLayoutValuesForRTL(table);
	}

	@Override
	public final void setTable(Object key, Object value) {
		// Writes go to both the wrapper and the container, so a later read through getTable sees
		// the container's copy.
		super.setTable(key, value);
		widgetImpl.setTable(key, value);
	}

	@Override
	public final Object getTable(Object key) {
		// Interning lets the == test compare by identity with the parent key constant. A
		// non-String key throws ClassCastException here.
		String skey = ((String)key).intern();
		if (skey == ATTR_WIDGET_PARENT) {
			// Only the parent link is read from the wrapper, because setParent stores it there as
			// well as on the container. Every other key comes from the container.
			return super.getTable(skey);
		}
		return widgetImpl.getTable(key);
	}

	@Override
	public final void setVisibility(boolean flag, Object transition) {
		widgetImpl.setVisibility(flag, transition);
	}

	@Override
	public final void setVisibility(boolean flag) {
		widgetImpl.setVisibility(flag);
	}

	@Override
	public final void setEnabled(boolean flag) {
		widgetImpl.setEnabled(flag);
	}

	@Override
	public final void setFontColor(Object[] params) {
		widgetImpl.setFontColor(params);
	}

	@Override
	public final void setFocus() {
		widgetImpl.setFocus();
	}

	@Override
	public final View getWidget() {
		// Returns the cached view first. Without a cache, the view is built only in the backup
		// state. In any other state this returns null.
		if (widgetView != null) {
			return widgetView;
		}
		if (widgetState == KONY_WIDGET_BACKUP) {
			widgetView = widgetImpl.getWidget();
			// Switching to the restore state stops repeated builds until cleanup sets the backup
			// state again.
			widgetState = KONY_WIDGET_RESTORE;
		}
		return widgetView;
	}

	@Override
	public final void setWeight() {
		widgetImpl.setWeight();
	}

	@Override
	public final LuaWidget getParent() {
		return widgetImpl.getParent();
	}

	@Override
	public final int getWidth() {
		return widgetImpl.getWidth();
	}

	@Override
	public final Object getProperty(String key) {
		return widgetImpl.getProperty(key);
	}

	@Override
	public final java.util.Hashtable getProperties() {
		return widgetImpl.getProperties();
	}

	@Override
	public final String getType() {
		return widgetImpl.getType();
	}

	@Override
	public final String getID() {
		return widgetImpl.getID();
	}
	
	@Override
	public final void setWidth(int width) {
		widgetImpl.setWidth(width);
	}
	
	@Override
	public final void setHeight(int height) {
		widgetImpl.setHeight(height);
	}
	@Override
	public final void handleOrientationChange(int mode) {
		widgetImpl.handleOrientationChange(mode);
	}


	@Override
	public final void setParent(LuaWidget parent) {
		super.setParent(parent);
		widgetImpl.setParent(parent);
	}

	@Override
	public final void cleanup() {
		super.cleanup();
		if (widgetImpl != null) {
			if(widgetImpl.controller != null){
				// The controller is released by the name stored under _konyControllerName before
				// the container is cleaned up. Reversing this order would read the name from an
				// already cleaned container.
				ControllerManager.releaseController(widgetImpl.getTable("_konyControllerName"));
			}
			widgetImpl.cleanup();
		}
		widgetView = null;
		// Resetting the view and state lets a later getWidget build a fresh view from the
		// container.
		widgetState = KONY_WIDGET_BACKUP;
	}

	@Override
	public final String toString() {
		return "UserWidget: " + widgetImpl.getTable(ATTR_WIDGET_ID);
	}

	@Override
	public final void setAnimation(Object halignment, Object valignment, Object duration) {
		widgetImpl.setAnimation(halignment, valignment, duration);
	}

	public final void forwardToWidget(Object javaObj) {
		widgetImpl.processJavaObject(javaObj);
	}

	public final Object callWidgetMethod(int methodIndex, Object param1, Object param2){
		return widgetImpl.invokeMethod(methodIndex, param1, param2);
	}

	@Override
	public final LuaWidget removeFromParent() {
		return super.removeFromParent();
	}
	@Override
	public final java.util.ArrayList<LuaWidget> getChildWidgets() {
		// Reports no children; callers get null rather than an empty list.
		return null;
	}

	@Override
	public final LuaWidget getChildWidget(String id) {
		return null;
	}
	@Override
	public final LuaTable convertPointToWidget(final Object value, final Object value1) {
		return widgetImpl.convertPointToWidget(value, value1);
	}

	@Override
	public final LuaTable convertPointFromWidget(final Object value, final Object value1) {
		return widgetImpl.convertPointFromWidget(value, value1);
	}
	@Override
	public final void setFlexLayoutParams() {
		// The container's layout parameters are applied before the wrapper's own.
		widgetImpl.setFlexLayoutParams();
		super.setFlexLayoutParams();
	}

	public final LuaWidget cloneWidget(LuaWidget parent) {
		// The private constructor duplicates only the base list and map. The container is replaced
		// on the next line with a copy attached to the given parent.
		UserWidget objUserWidget = new UserWidget(this);
		objUserWidget.widgetImpl  = (FlexContainer) widgetImpl.copyWidget(parent, true);
		// The copied container is marked not valid.
		objUserWidget.widgetImpl.validStatus = false;
		objUserWidget.copyProperties(this);
		objUserWidget.setSegUIWidgetType();
		Object widgetProperty = widgetImpl.getTable(ATTR_WIDGET_ISVISIBLE);
		// Visibility is reapplied from the source container when it holds a value that is neither
		// nil nor null. That value must be a Boolean or the cast throws.
		if (widgetProperty != LuaNil.nil && widgetProperty != null) objUserWidget.setVisibility(((Boolean) widgetProperty).booleanValue());
		return objUserWidget;
	}
	
}
