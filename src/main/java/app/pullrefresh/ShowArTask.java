/*
 * Hides the status label, then adds an ArSceneFragment to the owner's container under the owner's
 * tag. This happens only when AR is supported and an activity exists, and only if no fragment with
 * that tag is already present.
 */
package app.pullrefresh;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class ShowArTask implements Runnable {

    private ArRenderer owner;

    ShowArTask(ArRenderer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.statusLabel.setVisible(View.GONE);
        // The label is already gone by this point, so an unsupported device ends up with an empty
        // view.
        if (!ArSupport.isSupported()) {
            KonyApplication.getLogger().log(0, "KonyAr", "This device does not support ARRenderer");
            return;
        }
        if (KonyMain.getActContext() != null) {
            FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // A fragment already found by tag is reused without calling setArRenderer, so it keeps
            // the renderer it was given earlier.
            owner.arFragment = (ArSceneFragment) fm.findFragmentByTag(owner.fragmentTag);
            if (owner.arFragment == null) {
                owner.arFragment = new ArSceneFragment();
                owner.arFragment.setArRenderer(owner);
                // containerId is the owner's view id from setArName, so the fragment's view is
                // placed inside the owner.
                fragmentTransaction.add(owner.containerId, owner.arFragment, owner.fragmentTag);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }
}
