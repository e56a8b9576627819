/*
 * Accessibility delegate that SegAdapter attaches to row views in modes 1 and 2. It reports each
 * row as checkable and reads the checked state from the adapter's SegModel. The row is identified
 * by the section and rowIndex in the ViewHolder tag that getView sets on the host. Events and node
 * info carry CoverFlowView's class name.
 */
package app.pullrefresh;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyMain;

final class RowAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * On Check event for Talk back reader
     */
    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        // The host's tag must be a SegAdapter.ViewHolder; getView sets one on every row view it
        // returns.
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(CoverFlowView.class.getName());
        event.setPackageName(KonyMain.getAppContext().getPackageName());
        SegAdapter.ViewHolder vh = (SegAdapter.ViewHolder) host.getTag();
        event.setChecked(this.adapter.segModel.isRowChecked(vh.section, vh.rowIndex));
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // Marking the node checkable lets a screen reader announce the state set from the model.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(CoverFlowView.class.getName());
        info.setCheckable(true);
        SegAdapter.ViewHolder vh = (SegAdapter.ViewHolder) host.getTag();
        info.setChecked(this.adapter.segModel.isRowChecked(vh.section, vh.rowIndex));
    }

    RowAccessibilityDelegate(SegAdapter segAdapter) {
      this.adapter = segAdapter;
    }

    private SegAdapter adapter;
  }
