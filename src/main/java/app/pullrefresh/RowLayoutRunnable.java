/*
 * When run, it re-sets CoverFlowView's shared layoutParams; setHeight posts it so a height change
 * takes effect.
 */
package app.pullrefresh;

final class RowLayoutRunnable implements Runnable {
    RowLayoutRunnable(CoverFlowView coverFlowView) {
        this.view = coverFlowView;
    }

    public final void run() {
        this.view.setLayoutParams(this.view.layoutParams);
    }

    private CoverFlowView view;
}
