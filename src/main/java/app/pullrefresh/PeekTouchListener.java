/*
 * Forwards a touch to the renderer's dispatchTouch only when Sceneform's hit test found no node.
 * Touches on placed models are therefore not passed on.
 */
package app.pullrefresh;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;

final class PeekTouchListener implements Scene.OnPeekTouchListener {
    private ArSceneFragment fragment;

    PeekTouchListener(ArSceneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (hitTestResult.getNode() == null) {
            fragment.arRenderer.dispatchTouch(motionEvent);
        }
    }
}
