/*
 * Extends Sceneform's ArFragment so the screen stays on while its window has focus, with the flag
 * cleared on destroy. Touches that hit no scene node go back to the ArRenderer. ShowArTask calls
 * setArRenderer before adding the fragment, and the peek listener registered in onResume relies on
 * that renderer being set.
 */
package app.pullrefresh;

import android.view.WindowManager;

import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.ArFragment;

public final class ArSceneFragment extends ArFragment {

    ArRenderer arRenderer = null;
    private Scene.OnPeekTouchListener peekTouchListener = new PeekTouchListener(this);

    public final void setArRenderer(ArRenderer arRenderer) {
        this.arRenderer = arRenderer;
    }

    @Override
    protected final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        getArSceneView().getScene().addOnPeekTouchListener(peekTouchListener);
    }
}
