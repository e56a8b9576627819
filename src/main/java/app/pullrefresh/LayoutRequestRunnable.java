/*
 * When run, the task casts its stored view to FlexLayoutView and requests layout;
 * SegAdapter.getView posts it for flex rows.
 */
package app.pullrefresh;

final class LayoutRequestRunnable implements Runnable {
    @Override
    public final void run() {
        ((FlexLayoutView) this.view).requestLayout();
    }

    LayoutRequestRunnable(SegAdapter segAdapter, Object viewObj) {
      this.adapter = segAdapter;
      this.view = viewObj;
    }

    private SegAdapter adapter;

    private Object view;
  }
