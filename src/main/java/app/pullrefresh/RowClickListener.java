/*
 * Click handler shared by every row of a SegAdapter. It finds the row through the clicked view's
 * ViewHolder tag. In modes 1 and 2 it swaps selection images, using the adapter's lastSelectedRow
 * to clear the previous row in mode 1. It then reports the click to onRowSelected. When the model
 * highlights selection, it moves the focus background from lastClickedView to the clicked view.
 */
package app.pullrefresh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.solvavo.api.ui.bw;

final class RowClickListener implements android.view.View.OnClickListener {
    /**
     * Invoked when a SegUI Row is clicked Calls onRowSelected function defined in derived class
     */
    @Override
    public final void onClick(View v) {
        SegAdapter.ViewHolder vh = (SegAdapter.ViewHolder) v.getTag();
        int section = vh.section;
        int dataIndex = vh.dataIndex;
        int row = vh.rowIndex;

        boolean selected = false;
        // The selected state comes from the model before any image change here, and it decides
        // which image the clicked row gets.
        selected = this.adapter.segModel.isRowSelected(vh.section, vh.rowIndex);

        if (this.adapter.segModel.mode == 1 || this.adapter.segModel.mode == 2) {
            String imgSrc = (String) this.adapter.segModel.unselectedImage;

            // Mode 1 allows a single selected row: the previous row's image goes back to
            // unselected and its flag is cleared. If the same row is clicked again, it is reset
            // here and then set below.
            if (this.adapter.segModel.mode == 1 && this.adapter.lastSelectedRow != null) {
                RowWidgetHolder selectedTemplate = ((SegModel.SegRowData) this.adapter.lastSelectedRow.data).widgetHolder;
                ImageView imgView = (ImageView) selectedTemplate.imageView;
                if (imgView instanceof bw) {
                    ((bw) imgView).aS(imgSrc);
                }

                this.adapter.lastSelectedRow.selected = false;
            }

            SegModel.SegRow segRow = this.adapter.segModel.findRow(vh.section, vh.rowIndex);
            if (segRow != null) {
                RowWidgetHolder selectedTemplate = ((SegModel.SegRowData) segRow.data).widgetHolder;
                ImageView imgView = (ImageView) selectedTemplate.imageView;
                // The flag is cleared first and set again only when the model reports the row as
                // selected, so the image and flag stay in step.
                segRow.selected = false;

                if(selected) {
                    imgSrc = (String) this.adapter.segModel.selectedImage;
                    segRow.selected = true;
                }

                if (imgView instanceof bw) {
                    ((bw) imgView).aS(imgSrc);
                }
                // The row's flag replaces the earlier value; when no SegRow is found, the model's
                // value is passed on unchanged.
                selected = segRow.selected;
                this.adapter.lastSelectedRow = segRow;
            }
        }

        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        this.adapter.onRowSelected(section, row, dataIndex, selected);
        if(this.adapter.segModel != null && this.adapter.segModel.highlightSelected == true) {
            // On the first highlighted click there is no previous view, so the clicked view first
            // gets back its own rowStateDrawable and then the focus drawable.
            if(this.adapter.lastClickedView == null) {
                this.adapter.lastClickedView = v;
            }
            // The previous view's tag keeps the background getView chose, so restoring it undoes
            // the earlier highlight.
            SegAdapter.ViewHolder holder = (SegAdapter.ViewHolder) this.adapter.lastClickedView.getTag();
            Drawable drawable = holder.rowStateDrawable;
            this.adapter.lastClickedView.setBackgroundDrawable(drawable);
            this.adapter.lastClickedView = v;
            if(vh.focusDrawable != null) {
                v.setBackgroundDrawable(vh.focusDrawable);
            }
        }
    }

    RowClickListener(SegAdapter segAdapter) {
      this.adapter = segAdapter;
    }

    private SegAdapter adapter;
  }
