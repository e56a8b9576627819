/*
 * Adapter that turns the flattened rows of a SegModel's data source into views. A position is
 * either a text row (a plain TextView or a widget bound to props) or a data row. A data row's
 * widget is made from a template, bound to the row's props and given a StateListDrawable
 * background built from skins that subclasses supply. Created widgets build up in pendingWidgets
 * until clearViews tears them down. A ViewHolder tag on each row view carries section, row, data
 * index and cached drawables; RowClickListener and RowAccessibilityDelegate read it.
 * lastSelectedRow and lastClickedView are shared with the click listener to move selection images
 * and highlights between rows.
 */
package app.pullrefresh;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.bw;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;

public abstract class SegAdapter extends BaseAdapter {
    /**
     * ViewHolder class to retain row information
     *
     */
    final class ViewHolder extends SegRowTag {
        private SegAdapter outer;

        /**
         * The background getView last set for this row; the click listener puts it back when the
         * highlight moves to another row.
         */
        protected StateListDrawable rowStateDrawable;
        /**
         * One cached drawable per background case (template skin, alternating selected skin,
         * normal skin), reused when the view is recycled instead of being rebuilt on every bind.
         */
        protected StateListDrawable selectedStateDrawable;
        protected StateListDrawable altSelectedDrawable;
        /*
         * State drawable A -> normal skin.
         * State drawable B -> selected skin.
         */
        protected Drawable stateDrawableA;
        protected Drawable stateDrawableB;

        /*
         * Background, Focus and skin variables.
         */
        protected Drawable backgroundDrawable;
        protected Drawable focusDrawable;
        protected com.solvavo.api.ui.dz skin;
        protected StateListDrawable normalStateDrawable;
        /**
         * The bound widget, reused and rebound when the view is recycled; it stays null for
         * plain-text rows.
         */
        private com.solvavo.api.ui.gq widget;

        /**
         * Set only when a data row's FlexContainer widget is created; it triggers the posted
         * layout request in getView.
         */
        private boolean hasWidgetView = false;

        /**
         * Constructor
         */
        ViewHolder() {
            this.outer = SegAdapter.this;
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, so getView adds selected, then
     * pressed, then enabled to give selected the highest priority.
     */
    private static int[] stateSelected = new int[] {android.R.attr.state_selected};
    private static int[] stateEnabled = new int[] {android.R.attr.state_enabled};
    private static int[] statePressed = new int[] {android.R.attr.state_pressed};


    protected SegModel segModel;
    private SegDataSource dataSource;
    private ArrayList<Object> viewTypes;
    /**
     * Every widget getView creates is added here and kept until clearViews.
     */
    private ArrayList<com.solvavo.api.ui.gq> pendingWidgets = new ArrayList<com.solvavo.api.ui.gq>();

    //To remove selection on last clicked row
    SegModel.SegRow lastSelectedRow = null;
    /**
     * The view that currently shows the focus highlight, replaced by RowClickListener and by
     * getView's default selection.
     */
    View lastClickedView = null;


    public SegAdapter(SegModel segModel, ArrayList<Object> viewTypes) {
        this.segModel = segModel;
        this.dataSource = segModel.dataSource;
        this.viewTypes = viewTypes;
    }

    public final void clearViews() {
        // Every pending widget is cleaned up. Clones also have their controller released when one
        // is set, and are collected so one static call handles them all. The list is then emptied,
        // so a second call does nothing.
        KonyApplication.getLogger().log(0, "KonyBaseAdaptor", "***Cleaning LuaSegUI Adapter Views***");
        ArrayList<LuaWidget> list = null;
        for (com.solvavo.api.ui.gq widget : pendingWidgets) {
            widget.cleanup();
            if(widget.isJsObjectCloneCreated()){
                if(widget.controller != null){
                    WidgetUtil.releaseController(widget.getTable("_konyControllerName"));
                }
                if(list == null){
                    list = new ArrayList<LuaWidget>();
                }
                list.add(widget);
            }
        }
        
        if(list != null ){
            CommonUtil.a(segModel, list);
        }
        
        pendingWidgets.clear();
    }

    @Override
    public int getCount() {
        // No rows gives a count of 0, so getView is not asked for a position.
        if (dataSource.rows != null)
            return dataSource.rows.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are reached through the data source by position, not through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // Each row carries its own view type, so recycled views are matched per kind.
        if(dataSource.rows != null) {
            return dataSource.rows.get(position).viewType;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // The platform needs at least one view type: null or empty viewTypes gives 1, and three
        // entries give 3. Each row's viewType must be below this count.
        int count = 0;
        if(viewTypes != null) {
            count = viewTypes.size();
            if(count > 0) {
                return count;
            }
        }
        return 1;
    }

    /**
     * Sets the given view to be visible or hidden based on the accessibility configuration
     * 
     * @param view
     * @param accessibilityHidden
     */
    private static void applyHiddenState(View view, Object accessibilityHidden) {
        // The nil marker counts as not hidden; any other value must be a Boolean.
        boolean isAccessibilityHidden = accessibilityHidden != LuaNil.nil && (Boolean) accessibilityHidden;
        if(isAccessibilityHidden) {
            // From JELLY_BEAN on, the second call overrides the first, leaving the view and its
            // descendants hidden from accessibility; older versions only get their content
            // description replaced.
            if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            } else {
                view.setContentDescription("");
            }
        } else {
            // Before JELLY_BEAN a visible row is left unchanged.
            if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // These locals are filled by whichever branch runs and copied into the holder at the end,
        // so the next recycle of the view can read them.
        Drawable focusDrawable = null;
        Drawable stateDrawableA = null;
        Drawable stateDrawableB = null;
        View convertView = cv;
        Drawable backgroundDrawable = null;
        com.solvavo.api.ui.dz skin = null;
        // The position must be below getCount.
        SegModel.SegRow row = dataSource.rows.get(position);
        ViewHolder holder;
        View clonedView = null;
        if (row.data instanceof SegModel.SegTextRow) {
            SegModel.SegTextRow segTextRow = (SegModel.SegTextRow) row.data;
            // A new view is either a widget built from the row's widget tag and bound to its
            // props, or a plain TextView showing the text.
            if (convertView == null) {
                holder = new ViewHolder();
                if(segTextRow.hasWidget != 0){
                    // A widget text row is built and bound from its widget tag, as a data row is.
                    com.solvavo.api.ui.gq widget = (com.solvavo.api.ui.gq) segTextRow.textWidgetTag.a(segModel, dataSource.widgetArgs);
                    widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, segTextRow.a11yConfig);
                    segModel.bindWidget(widget, segTextRow.props.map, segTextRow.textWidgetTag);
                    clonedView = widget.getWidget();
                    pendingWidgets.add(widget);
                    holder.widget = widget;
                } else {
                    clonedView = new TextView(parent.getContext());
                    ((TextView)clonedView).setText(segTextRow.text);
                }
                convertView = clonedView;
            }
            else {
                // On recycle the casts assume the view was built for the same kind of text row;
                // plain rows only get their text reset, and widget rows are rebound.
                holder = (ViewHolder) convertView.getTag();
                if(segTextRow.hasWidget == 0){
                    ((TextView)convertView).setText(segTextRow.text);
                }else {
                    holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, segTextRow.a11yConfig);
                    segModel.bindWidget(holder.widget, segTextRow.props.map, segTextRow.textWidgetTag);
                }
            }

            if (segTextRow.a11yConfig != null) {
                Object accessibilityHidden = segTextRow.a11yConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                applyHiddenState(convertView, accessibilityHidden);
            }
            // Set section and row of the view
            holder.section = segTextRow.segRow.section;
            holder.rowIndex = segTextRow.segRow.rowIndex;
        }
        else {
            SegModel.SegRowData segRowData = (SegModel.SegRowData) row.data;
            RowWidgetHolder selectedTemplate = segRowData.widgetHolder;
            Drawable skinDrawable = null;
            // A template skin, when present, overrides the alternating and normal skins below.
            if(selectedTemplate != null) {
                skin = selectedTemplate.skin;
            }

            if (convertView == null) {
                holder = new ViewHolder();

                // Get skin
                com.solvavo.api.ui.dz normalSkin = getNormalSkin(), selectedSkin = getSelectedSkin(), focSkin = getFocusSkin(), disabledSkin = getDisabledSkin();
                if(skin != null) {
                    skinDrawable = skin.kr();
                }
                stateDrawableA = normalSkin != null? normalSkin.kr(): null;
                stateDrawableB = selectedSkin != null? selectedSkin.kr(): null;
                // The disabled skin takes priority over the focus skin for the pressed and
                // highlight drawable.
                if( disabledSkin != null)
                    focusDrawable = disabledSkin.kr();
                else if(focSkin != null) {
                    focusDrawable = focSkin.kr();
                }
                // Transparent for the selected state.
                backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
                // Get new row widget holder
                com.solvavo.api.ui.gq widgetHolder = segRowData.widget;
                // The row's widget template is made once, on first need, and kept on the row data
                // for later binds.
                if(widgetHolder == null) {
                    widgetHolder = segModel.createWidgetTag();
                    segRowData.widget = widgetHolder;
                }
                com.solvavo.api.ui.gq widget = (com.solvavo.api.ui.gq) widgetHolder.a(segModel, dataSource.widgetArgs);
                widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, segRowData.a11yConfig);
                // Binding widget at creation time.
                segModel.bindWidget(widget, segRowData.props.map, widgetHolder);
                convertView = widget.getWidget();
                pendingWidgets.add(widget);
                holder.widget = widget;
                // Presence of a widget view
                if(widget instanceof FlexContainer) {
                    holder.hasWidgetView = CommonUtil.c(widget, segModel,true);
                }
            }
            else {
                // A recycled view is rebound to this row's props and reuses the drawables cached
                // on its holder, not new ones from the skins.
                holder = (ViewHolder) convertView.getTag();
                com.solvavo.api.ui.gq widget = holder.widget;
                widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, segRowData.a11yConfig);
                segModel.bindWidget(widget, segRowData.props.map,segRowData.widget);
                // Recreate the skin drawable only if the skin changed
                if(skin != null && holder.skin != skin) {
                    skinDrawable = skin.kr();
                }

                // Update state drawables
                stateDrawableA = holder.stateDrawableA;
                stateDrawableB = holder.stateDrawableB;
                backgroundDrawable = holder.backgroundDrawable;
                focusDrawable = holder.focusDrawable;
            }

            /*
             * Data rows are flattened. If headerIndex is not -1 then the data index of a row is flatIndex - (section + 1) because of
             * the headers, otherwise it is the flat index.
             */
            {
                int dataIndex = position;

                // With headers, each section up to and including this one has a header before the
                // row: position 7 in section 2 gives 7 - (2 + 1) = 4.
                if(segRowData.segRow.headerIndex != -1) {
                    dataIndex -= (segRowData.segRow.section + 1);
                }

                /*
                 * Setting the state drawable If each row has data template, use skinDrawable, focus drawable and skin drawable for appropriate
                 * states. Else, if required, with alternating rows, use selected skin drawable, if not defined, create it using selected skin. Else, use the state drawable
                 * which is created using the normal skin.
                 */
                StateListDrawable statDrawable;
                if (skin != null) {// If skin(with a template) exists, either create or reuse the drawable
                    // The cached drawable is reused only when the holder last held this same skin
                    // object; a different skin rebuilds it.
                    if((holder.selectedStateDrawable != null) && (holder.skin == skin) ) {
                        statDrawable = holder.selectedStateDrawable;
                    }
                    else {
                        statDrawable = new StateListDrawable();
                        statDrawable.addState(stateSelected, backgroundDrawable);
                        statDrawable.addState(statePressed, focusDrawable);
                        statDrawable.addState(stateEnabled, skinDrawable);
                        holder.selectedStateDrawable = statDrawable;
                    }
                } else {
                    // The selected skin is used for odd row indexes (1, 3, ...) when one exists;
                    // even rows fall through to the normal skin.
                    if(stateDrawableB != null && segRowData.segRow.rowIndex % 2 != 0) { // If not, apply alternate skin
                        if(holder.altSelectedDrawable != null) {
                            statDrawable = holder.altSelectedDrawable;
                        }
                        else {
                            // Create a new stateDrawable
                            statDrawable = new StateListDrawable();
                            statDrawable.addState(stateSelected, backgroundDrawable);
                            statDrawable.addState(statePressed, focusDrawable);
                            statDrawable.addState(stateEnabled, stateDrawableB);
                            holder.altSelectedDrawable = statDrawable;
                        }
                    }
                    else {            // If not, apply normal skin
                        if(holder.normalStateDrawable != null) {
                            statDrawable = holder.normalStateDrawable;
                        }
                        else {
                            // Create a new stateDrawable
                            statDrawable = new StateListDrawable();
                            statDrawable.addState(stateSelected, backgroundDrawable);
                            statDrawable.addState(statePressed, focusDrawable);
                            statDrawable.addState(stateEnabled, stateDrawableA);
                            holder.normalStateDrawable = statDrawable;
                        }
                    }
                }
                // Setting the background drawable
                convertView.setBackgroundDrawable(statDrawable);
                // Disable the click action when the row template is disabled
                if(segRowData.widgetHolder != null && segRowData.widgetHolder.enabled == false) {
                    convertView.setEnabled(false);
                }
                else {
                    convertView.setEnabled(true);
                    convertView.setOnClickListener(clickListener);
                    if(segModel.mode == 2 || segModel.mode == 1) {
                        ViewCompat.setAccessibilityDelegate(convertView, m_A11yDelegate);
                    }
                }

                if(segRowData.a11yConfig != null) {
                    Object accessibilityHidden = segRowData.a11yConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                    applyHiddenState(convertView, accessibilityHidden);
                }

                /*
                 * Displaying default selection Two different types of default selection in SegUI One index based and another using section and
                 * row indexing
                 */
                if (segModel.highlightSelected) {
                    int pendingIndx = -1;
                    // A pending section and row take precedence over the focus section and row;
                    // when neither pair is set, no position matches.
                    if(segModel.pendingSection != -1 && segModel.pendingRow != -1) { // Highlight selected with row index
                        pendingIndx = dataSource.toFlatIndex(segModel.pendingSection, segModel.pendingRow);
                    }
                    else if(segModel.focusSection != -1 && segModel.focusRow != -1) { // Highlight selected with focus indexing
                        pendingIndx = dataSource.toFlatIndex(segModel.focusSection, segModel.focusRow);
                    }
                    // The matching row shows the focus drawable and becomes lastClickedView, so
                    // the click listener restores its normal background on the next click.
                    if (pendingIndx == position) {
                        if (focusDrawable != null) {
                            convertView.setBackgroundDrawable(focusDrawable);
                        }
                        lastClickedView = convertView;
                    }
                }

                if(segModel.mode == 1 || segModel.mode == 2) {
                    RowWidgetHolder widgetHolder = selectedTemplate;
                    // A holder without an image view is rebuilt from the row's props; otherwise
                    // its image view is replaced by the model's default image.
                    if((widgetHolder == null) || (widgetHolder.imageView == null)) {
                        segRowData.widgetHolder = widgetHolder = segModel.createWidgetHolder(segRowData.props);
                    }
                    else {
                        widgetHolder.imageView = segModel.defaultImage;
                    }

                    ImageView imgView = (ImageView) widgetHolder.imageView;
                    if(imgView != null) {
                        String imgSrc = (String) segModel.unselectedImage;

                        if(row.selected) {
                            imgSrc = (String) segModel.selectedImage;
                            // In mode 1 the row drawn as selected becomes lastSelectedRow, so the
                            // next click can clear it.
                            if(segModel.mode == 1) { // Single selection mode
                                lastSelectedRow = segRowData.segRow;
                            }
                        }
                        if(imgView instanceof bw) {
                            ((bw)imgView).aS(imgSrc);
                        }
                    }
                }

                holder.rowStateDrawable = statDrawable;
                holder.section = segRowData.segRow.section;
                holder.rowIndex = segRowData.segRow.rowIndex;
                holder.dataIndex = dataIndex;
                // Flex rows that have a widget view get a layout request posted, to run after this
                // bind.
                if(convertView instanceof FlexLayoutView){
                    if(holder.hasWidgetView){
                        convertView.post(new LayoutRequestRunnable(this, convertView));
                    }
                }
            }

        }
        
        // Plain text rows store nulls here, which clears any drawables left from an earlier row.
        holder.stateDrawableB = stateDrawableB;
        holder.stateDrawableA = stateDrawableA;
        holder.backgroundDrawable = backgroundDrawable;
        holder.focusDrawable = focusDrawable;
        holder.skin = skin;
        // The click listener and accessibility delegate read this tag.
        convertView.setTag(holder);
        
        if(holder.widget != null && holder.widget.Ut){
            CommonUtil.b(holder.widget, holder.widget.controller);
        }
        
        return convertView;
    }

    /**
     * Subclasses supply the four skins used to build row backgrounds.
     */
    public abstract com.solvavo.api.ui.dz getNormalSkin();

    public abstract com.solvavo.api.ui.dz getFocusSkin();

    public abstract com.solvavo.api.ui.dz getSelectedSkin();

    public abstract com.solvavo.api.ui.dz getDisabledSkin();

    /**
     * Base row click listener
     */
    private View.OnClickListener clickListener = new RowClickListener(this);

    /**
     * Called by RowClickListener after any selection-image update, with the final selected state.
     */
    protected abstract void onRowSelected(int section, int row, int dataIndex, boolean selected);
    /**
     * Row accessibility delegate
     */
    private AccessibilityDelegateCompat m_A11yDelegate = new RowAccessibilityDelegate(this);
}
