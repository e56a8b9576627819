/*
 * A view that takes a BaseAdapter and keeps its own layout parameters, skins and selected index.
 * The LinearLayout params are chosen in the constructor and edited by setMargins and setHeight.
 * They reach the view through applyLayoutOnce or the RowLayoutRunnable that setHeight posts.
 * selectedIndex is updated by row focus, selection callbacks and selectRow, and onAttachedToWindow
 * restores it when autoScroll is on. Intercepted touch events are passed to an optional
 * IdleTouchHandler before the default handling runs.
 */
package app.pullrefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;

import java.util.LinkedHashMap;

public class CoverFlowView extends com.solvavo.api.ui.k implements com.solvavo.api.ui.q, ArComponent, SegWidgetListener {
    private int configuredWidth = -2;
    private int configuredHeight = -2;
    private com.solvavo.api.ui.dz normalSkin;
    private com.solvavo.api.ui.dz focusSkin;
    private com.solvavo.api.ui.dz selectedSkin;
    private com.solvavo.api.ui.dz disabledSkin;
    /**
     * -1 means no row is selected; onAttachedToWindow restores a selection only when this is 0 or
     * more.
     */
    private int selectedIndex = -1;
    private SegSelectionListener selectionListener;
    /**
     * Four slots, filled by setPaddings.
     */
    private int[] paddings = new int[4];
    private IdleTouchHandler touchListener;
    /**
     * Guards applyLayoutOnce so the shared params are set on the view only once.
     */
    private boolean layoutApplied = false;
    private SegDataSource dataSource;
    private boolean autoScroll = true;
    
    /**
     * Shared with RowLayoutRunnable, which reads it directly from the same package; margin and
     * height edits change this object in place.
     */
    LinearLayout.LayoutParams layoutParams;

    public CoverFlowView(Context appContext, boolean fillParent) {
        super(appContext);
        // When fillParent is true, both width and height match the parent; otherwise the width
        // matches the parent and the height is a fixed value derived from 160.
        if(fillParent) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,com.solvavo.api.ui.dz.bC(160));
        }
    }

    public final void setAdapter(BaseAdapter adp){
        super.setAdapter(adp);
    }
    @Override
    public final void applyLayoutOnce() {
        // After the first call this returns at once, so later edits to layoutParams reach the view
        // through setHeight's posted reapply, not through here.
        if(layoutApplied) {
            return;
        }
        setLayoutParams(layoutParams);
        layoutApplied = true;
    }

    @Override
    public final void b(LinkedHashMap<Integer, Object> proxyProps) {

    }

    @Override
    public final String getWidgetTypeName() {
        return "KonySegUICoverFlow";
    }

    @Override
    public final void setWidgetVisibility(int visibility) {

        this.setVisibility(visibility);
    }

    @Override
    public final void setMargins(int[] margins) {
        // Each margin is logged, then indexes 0 to 3 are read as left, top, right, bottom; an
        // array shorter than four throws ArrayIndexOutOfBoundsException.
        for(int i = 0; i < margins.length; i++) {
            KonyApplication.getLogger().log(0, "KonySegUICoverFlow", "PageView margin = " + margins[i]);
        }

        layoutParams.leftMargin = margins[0];
        layoutParams.topMargin = margins[1];
        layoutParams.rightMargin = margins[2];
        layoutParams.bottomMargin = margins[3];
    }

    @Override
    public final void setPaddings(int[] padding) {
        // Copies as many entries as the caller gives; more than four overflow the array and throw.
        for (int i = 0; i < padding.length; i++) {
            paddings[i] = padding[i];
        }
    }

    @Override
    public final void setHeight(int height) {
        // The height is written first and setLayoutParams runs later from the posted task, so the
        // new height applies on a later pass of the UI thread.
        layoutParams.height = height;
        post(new RowLayoutRunnable(this));
    }

    @Override
    public final View getWidgetView() {
        return this;
    }

    @Override
    public final void cleanup() {
        // With the handler dropped, onInterceptTouchEvent stops forwarding events.
        touchListener = null;
        clearDisappearingChildren();
    }

    public final com.solvavo.api.ui.dz getNormalSkin() {
        return normalSkin;
    }

    public final com.solvavo.api.ui.dz getFocusSkin() {
        return focusSkin;
    }

    public final com.solvavo.api.ui.dz getSelectedSkin() {
        return selectedSkin;
    }

    public final com.solvavo.api.ui.dz getDisabledSkin() {
        return disabledSkin;
    }

    @Override
    public final void onRowFocused(View focusedView) {
        // The focused view's tag must be a SegRowTag; a missing or different tag fails here, with
        // a NullPointerException or a ClassCastException.
        SegRowTag segTag = (SegRowTag)focusedView.getTag();
        selectedIndex = segTag.dataIndex;
    }
    
    @Override
    public final void setMode(int mode){
        // Do Nothing
    }
    /**
     * Always reports mode 0, whatever setMode received.
     */
    @Override
    public final int getMode(){
        return 0;
    }
    @Override
    public final void ce(String indicatorColor){
        // Do Nothing
    }
    @Override
    public final void cf(String selectedIndicatorColor){
        // Do Nothing
    }
    
    public final void setDataSource(SegDataSource dataSource){
        this.dataSource = dataSource;
    }
    
    @Override
    public final void setAutoScroll(boolean autoScroll){
        this.autoScroll = autoScroll;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On each attach with autoScroll on and a stored index of 0 or more, the view takes focus
        // from touch and re-applies the stored index through setSelection.
        if(autoScroll) {
            int selIndex = selectedIndex;
            if(selIndex >= 0 )
            {
                requestFocusFromTouch();
                setSelection(selIndex,false);
            }
        }
    }
    
    @Override
    public final void setSelectionListener(SegSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
    public final void onSelectionChanged(int section, int row,
            int dataIndex, boolean selected){
        // The index is recorded even when no listener is set; the listener receives section and
        // row but not dataIndex.
        this.selectedIndex = dataIndex;
        if(selectionListener != null)
            selectionListener.notifySelection(section, row, selected);
    }
    
    @Override
    public final void setBackgroundSkin(com.solvavo.api.ui.dz skin) {
        // A null skin clears the background drawable.
        if(skin != null) {
            setBackgroundDrawable(skin.kr());
        }
        else {
            setBackgroundDrawable(null);
        }
    }
    @Override
    public final long getConfiguredWidth() {
        // Read by string key through a static helper on each call, not from a field of this view.
        return com.solvavo.api.util.w.cn("SegUIWidth");
    }
    @Override
    public final long getConfiguredHeight() {
        return com.solvavo.api.util.w.cn("SegUIHeight");
    }
    
    @Override
    public final int getSelectedIndex() {    
        return this.selectedIndex;
    }
    @Override
    public final void setNormalSkin(com.solvavo.api.ui.dz normal){
        normalSkin = normal;
    }

    @Override
    public final void setFocusSkin(com.solvavo.api.ui.dz focus){
        focusSkin = focus;
    }

    @Override
    public final void setSelectedSkin(com.solvavo.api.ui.dz selected){
        selectedSkin = selected;
    }

    @Override
    public final void setDisabledSkin(com.solvavo.api.ui.dz disabled){
        disabledSkin = disabled;
    }

    @Override
    public final void selectRow(int section, int row){
        // Without a data source the selection resets to -1 and setSelection is skipped.
        if(dataSource == null) {
            selectedIndex  = -1;
            return;
        }
        // Section and row are turned into one flat index by the data source, and that value is
        // stored and selected as returned.
        selectedIndex = dataSource.toFlatIndexChecked(section, row);
        setSelection(selectedIndex, true);
    }

    @Override
    public final void selectRowAlt(int section, int row){
        // Same effect as selectRow.
        selectRow(section, row);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The handler only observes the event; the return value still comes from the superclass,
        // so forwarding never changes interception.
        IdleTouchHandler handler = this.touchListener;
        if (handler != null) {
            handler.handleTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void setTouchListener(IdleTouchHandler l) {
        touchListener = l;
    }
}
