/*
 * Shows the status label again, then removes the AR fragment through the owner's removeArFragment.
 */
package app.pullrefresh;

import android.view.View;

final class HideArTask implements Runnable {

    private ArRenderer owner;

    HideArTask(ArRenderer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.statusLabel.setVisible(View.VISIBLE);
        owner.removeArFragment();
    }
}
