/*
 * Shows an AR scene inside a RelativeLayout and places 3D models into it on request from Lua
 * tables. showAr and hideAr hand off tasks that add or remove an ArSceneFragment. That fragment is
 * tagged with the name given to setArName, and the id derived from that name is both this view's
 * id and the fragment's container. addModel checks a config table, works out a screen position and
 * scale, then starts an asynchronous renderable load from a raw resource or a file. When the load
 * completes, placeModel hit-tests the current frame, anchors the model at the nearest matching hit
 * and records it in models under its id, with each outcome reported to the optional Lua callback.
 */
package app.pullrefresh;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ar.core.Anchor;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Point;
import com.google.ar.core.Trackable;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.ux.TransformableNode;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

public final class ArRenderer extends RelativeLayout implements com.solvavo.api.ui.q, ArComponent {
    /**
     * Set by ShowArTask and by removeArFragment; placeModel needs it non-null with a live session,
     * otherwise it reports an error.
     */
    ArSceneFragment arFragment;
    /**
     * Set by setArName, and used by ShowArTask and removeArFragment to find the fragment, so
     * setArName must run before showAr.
     */
    String fragmentTag = null;
    /**
     * Same value as this view's id, so the fragment that ShowArTask adds to this container lands
     * inside this view.
     */
    int containerId = 0;
    /**
     * Made VISIBLE by HideArTask and GONE by ShowArTask, so it fills the view only while no AR
     * scene is requested.
     */
    public final com.solvavo.api.ui.cc statusLabel;
    /**
     * Status values put into the callback table: 0 for any failure, 1 for a placed model.
     */
    private Integer STATUS_ERROR = 0;
    private Integer STATUS_OK = 1;
    /**
     * Compared with Double.equals, so the Lua modelLocationType must arrive as a Double of exactly
     * 0.0 or 1.0.
     */
    private static final Double RESOURCE_LOCATION = 0.0;
    private static final Double FILE_LOCATION = 1.0;
    /**
     * Holds only placed models, keyed by id; addModel and placeModel both reject an id already
     * present here.
     */
    private HashMap<String, Model> models = new HashMap<String, Model>();
    private Context context;
    // 0: any plane, 1: horizontal plane, 2: vertical plane, 3: feature point, 4: any trackable
    int hitType = 4;
    /**
     * Outer and inner sparse arrays of views; dispatchTouch hands each event to the us member of
     * every inner value.
     */
    private SparseArray<SparseArray<com.solvavo.api.ui.bq>> touchableViews;

    /**
     * Only the centred status label is added here; the AR fragment is added later by ShowArTask
     * into this view's id.
     */
    public ArRenderer(Context context) {
        super(context);
        this.context = context;
        statusLabel = new com.solvavo.api.ui.cc(context);
        statusLabel.setText("ARRenderer");
        statusLabel.setGravity(Gravity.CENTER);
        statusLabel.gh();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        statusLabel.setLayoutParams(lp);
        this.addView(statusLabel);
    }

    /**
     * Returns without change when there is no activity or AR is unsupported. Otherwise it looks
     * the fragment up by tag rather than trusting the field, and commitAllowingStateLoss lets the
     * removal go through even after state was saved.
     */
    final void removeArFragment() {
        if (KonyMain.getActContext() != null) {
            if (!ArSupport.isSupported()) {
                KonyApplication.getLogger().log(0, "KonyAr", "This device does not support ARRenderer");
                return;
            }
            FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            arFragment = (ArSceneFragment) fm.findFragmentByTag(fragmentTag);
            if (arFragment != null) {
                fragmentTransaction.remove(arFragment).commitAllowingStateLoss();
                arFragment = null;
            }
        }
    }


    /**
     * The id comes from KonyMain.j when KonyMain.cv is set, otherwise from the name's hash, e.g.
     * "ab" hashes to 97*31+98 = 3105. A null name throws in the hash branch.
     */
    public final void setArName(String name) {
        this.fragmentTag = name;
        if (KonyMain.cv) {
            containerId = KonyMain.j(fragmentTag);
        } else {
            containerId = Math.abs(name.hashCode());
        }
        setId(containerId);
    }

    @Override
    public final long getConfiguredWidth() {
        return com.solvavo.api.util.w.cn("ARRendererWidth");
    }

    @Override
    public final long getConfiguredHeight() {
        return com.solvavo.api.util.w.cn("ARRendererHeight");
    }

    /**
     * Per-request settings built by addModel and carried through a loader to placeModel; scale
     * defaults to 1 on every axis and hitType to 4.
     */
    public final class ModelConfig {
        String modelId;
        float positionX;
        float positionY;
        Double scaleX = new Double(1.0d);
        Double scaleY = new Double(1.0d);
        Double scaleZ = new Double(1.0d);
        int hitType = 4;
        Function callback;
        private ArRenderer owner = ArRenderer.this;
    }

    /**
     * Without an activity context it returns silently, and no callback fires. Each rejection
     * reports its reason to the callback and stops before any load starts.
     */
    public final void addModel(LuaTable config) {
        if (KonyMain.getActContext() == null) {
            return;
        }
        ModelConfig modelConfig = new ModelConfig();
        // The callback is read first, so that a rejected id or name is reported to it.
        Object configObj = config.getTable("modelConfig");
        if (configObj != LuaNil.nil && configObj instanceof LuaTable) {
            Object callback = ((LuaTable) configObj).getTable("callback");
            if (callback != LuaNil.nil && callback instanceof Function) {
                modelConfig.callback = (Function) callback;
            }
        }

        // The id must be a non-nil Lua string; a number id is rejected.
        Object idObj = config.getTable("id");
        if (!(idObj != LuaNil.nil && idObj instanceof String)) {
            sendCallback(modelConfig.callback, STATUS_ERROR, "Missing argument/Invalid argument id");
            return;
        }
        modelConfig.modelId = (String) idObj;

        Object nameObj = config.getTable("name");
        if (!(nameObj != LuaNil.nil && nameObj instanceof String)) {
            sendCallback(modelConfig.callback, STATUS_ERROR, "Missing argument/Invalid argument name");
            return;
        }
        String modelName = (String) nameObj;

        // Only placed models are checked here; placeModel checks again once a load completes.
        if (models.containsKey(modelConfig.modelId)) {
            String message = "Ambiguous ID,model with id " + modelConfig.modelId + " is already exist";
            sendCallback(modelConfig.callback, STATUS_ERROR, message);
            return;
        }
        // Without a modelConfig table, the location stays the resource type, the position and
        // scale steps are skipped, positionX and positionY stay 0f and scale stays 1.
        Double modelLocationType = RESOURCE_LOCATION;
        if (configObj != LuaNil.nil && configObj instanceof LuaTable) {
            LuaTable configTable = (LuaTable) configObj;

            Object modelLocationTypeObj = configTable.getTable("modelLocationType");
            if (modelLocationTypeObj != LuaNil.nil && modelLocationTypeObj instanceof Double) {
                modelLocationType = (Double) modelLocationTypeObj;
            } else {
                modelLocationType = RESOURCE_LOCATION;
            }

            // Takes this view's hitType, keeping values 0 to 3 and replacing anything else with 4,
            // which matches any trackable.
            boolean isValidHitType = hitType <= 3 && hitType >= 0;
            modelConfig.hitType = isValidHitType ? hitType : 4;

            Object positionObj = configTable.getTable("position");
            LuaTable position = positionObj instanceof LuaTable ? (LuaTable) positionObj : null;
            // An absent x is resolved as "50%" against getMeasuredWidth(), so an unmeasured view
            // yields 0. A value that CommonUtil.convertToType does not reject gets "%" appended, e.g. 25
            // becomes "25%". A non-string x makes the cast throw, which is reported as an invalid
            // x.
            if (position != null && (positionObj = position.getTable("x")) != LuaNil.nil && positionObj != null) {
                try {
                    if (CommonUtil.convertToType((String) positionObj, 1) != null) {
                        positionObj = positionObj + "%";
                    }
                    if (CommonUtil.a((String) positionObj, CommonUtil.ayU)) {
                        modelConfig.positionX = (float) CommonUtil.j(((String) positionObj), getMeasuredWidth());
                    } else if (((String) positionObj).isEmpty()) {
                        modelConfig.positionX = (float) CommonUtil.j("50%", getMeasuredWidth());
                    } else {
                        sendCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value x in position");
                        return;
                    }
                } catch (Exception ex) {
                    sendCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value x in position");
                    return;
                }

            } else {
                modelConfig.positionX = (float) CommonUtil.j("50%", getMeasuredWidth());
            }


            // Same rules as x, with percentages resolved against getMeasuredHeight().
            if (position != null && (positionObj = position.getTable("y")) != LuaNil.nil && positionObj != null) {
                try {
                    if (CommonUtil.convertToType((String) positionObj, 1) != null) {
                        positionObj = positionObj + "%";
                    }
                    if (CommonUtil.a((String) positionObj, CommonUtil.ayU)) {
                        modelConfig.positionY = (float) CommonUtil.j(((String) positionObj), getMeasuredHeight());
                    } else if (((String) positionObj).isEmpty()) {
                        modelConfig.positionY = (float) CommonUtil.j("50%", getMeasuredHeight());
                    } else {
                        sendCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value y in position");
                        return;
                    }
                } catch (Exception ex) {
                    sendCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value y in position");
                    return;
                }

            } else {
                modelConfig.positionY = (float) CommonUtil.j("50%", getMeasuredHeight());
            }

            // sx, sy and sz are each optional. A present value that CommonUtil.convertToType maps to null
            // fails the whole call.
            Object scaleObj = configTable.getTable("scale");
            LuaTable scale = scaleObj instanceof LuaTable ? (LuaTable) scaleObj : null;
            Double sX, sY, sZ;
            if (scale != null) {
                scaleObj = scale.getTable("sx");
                if (scaleObj != LuaNil.nil && scaleObj != null) {
                    sX = (Double) CommonUtil.convertToType(scaleObj, 1);
                    if (sX == null) {
                        sendCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value sx in scale");
                        return;
                    }
                    modelConfig.scaleX = sX;
                }
            }
            if (scale != null) {
                scaleObj = scale.getTable("sy");
                if (scaleObj != LuaNil.nil && scaleObj != null) {
                    sY = (Double) CommonUtil.convertToType(scaleObj, 1);
                    if (sY == null) {
                        sendCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value sy in scale");
                        return;
                    }
                    modelConfig.scaleY = sY;
                }
            }

            if (scale != null) {
                scaleObj = scale.getTable("sz");
                if (scaleObj != LuaNil.nil && scaleObj != null) {
                    sZ = (Double) CommonUtil.convertToType(scaleObj, 1);
                    if (sZ == null) {
                        sendCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value sz in scale");
                        return;
                    }
                    modelConfig.scaleZ = sZ;
                }
            }


        }
        // Created before the load; it gets its renderable when the load completes and its anchor
        // in placeModel.
        Model model = new Model();
        if (modelLocationType.equals(RESOURCE_LOCATION)) {
            // For app type 3 the model is read as a file, e.g. name "chair" becomes the directory
            // string plus "/chair.sfb".
            if (KonyMain.getAppType() == 3) {
                String cacheDir = com.solvavo.android.a.f().n();
                String filePath = cacheDir + "/" + modelName + ".sfb";
                loadModelFromFile(modelConfig, model, filePath);
            } else {
                // getIdentifier returns 0 for an unknown name, which is reported as a missing
                // resource.
                int resourceId = getResources().getIdentifier(modelName, "raw", KonyMain.getAppContext().getPackageName());
                if (resourceId > 0) {
                    KonyMain.a(new RawModelLoader(this, resourceId, model, modelConfig));
                } else {
                    String message = "resource with name " + modelName + " not found";
                    sendCallback(modelConfig.callback, STATUS_ERROR, message);
                    return;
                }
            }
        } else if (modelLocationType.equals(FILE_LOCATION)) {
            loadModelFromFile(modelConfig, model, modelName);
        } else {
            String message = "modelLocationType " + modelLocationType + " is not supported";
            sendCallback(modelConfig.callback, STATUS_ERROR, message);
            return;
        }
    }

    /**
     * Existence is checked only now; FileStreamCallable opens the file later, so a file removed in
     * between fails through the load error path instead.
     */
    private void loadModelFromFile(ModelConfig modelConfig, Model model, String location) {
        File file = new File(location);
        if (file.exists()) {
            KonyMain.a(new FileModelLoader(this, location, model, modelConfig));
        } else {
            String message = "file not found in following location " + location;
            sendCallback(modelConfig.callback, STATUS_ERROR, message);
            return;
        }
    }

    /**
     * Runs from a load completion handler. It places at the closest trackable under the stored
     * screen point that matches the hit type.
     */
    private void placeModel(Model model, ModelConfig modelConfig) {
        // All three must be present, or no session exists to create an anchor in, e.g. when
        // addModel runs before showAr has added the fragment.
        if (arFragment == null || arFragment.getArSceneView() == null || arFragment.getArSceneView().getSession() == null) {
            sendCallback(modelConfig.callback, STATUS_ERROR, "Please make sure ARRenderer is added");
            return;
        }
        float x = modelConfig.positionX;
        float y = modelConfig.positionY;
        Trackable trackable = null;
        int hitType = modelConfig.hitType;
        HitResult nearestHitResult = null;

        ArSceneView arSceneView = arFragment.getArSceneView();
        if (arSceneView != null) {
            Frame frame = arFragment.getArSceneView().getArFrame();
            // Hit-tests the latest frame at the pixel coordinates resolved in addModel.
            List<HitResult> hitResults = frame.hitTest(x, y);
            // -1000 marks "no match yet": the first matching hit is always taken, and later ones
            // only if closer, e.g. matches at 2.5 and then 1.2 keep 1.2.
            float nearestDistance = -1000;
            int length = hitResults.size();
            for (int i = 0; i < length; i++) {
                HitResult hitResult = hitResults.get(i);
                trackable = hitResult.getTrackable();
                // Type 4 accepts anything, 0 any plane, 3 a feature point, 2 a vertical plane, and
                // 1 a horizontal plane facing either way.
                if (hitType == 4
                        || (hitType == 0 && trackable instanceof Plane)
                        || (hitType == 3 && trackable instanceof Point)
                        || (hitType == 2 && trackable instanceof Plane && ((Plane) trackable).getType() == Plane.Type.VERTICAL)
                        || (hitType == 1 && trackable instanceof Plane && ((Plane) trackable).getType() == Plane.Type.HORIZONTAL_DOWNWARD_FACING)
                        || (hitType == 1 && trackable instanceof Plane && ((Plane) trackable).getType() == Plane.Type.HORIZONTAL_UPWARD_FACING)) {
                    if (hitResult.getDistance() < nearestDistance || nearestDistance == -1000) {
                        nearestHitResult = hitResult;
                        nearestDistance = hitResults.get(i).getDistance();
                    }
                }
            }
        }
        if (nearestHitResult == null) {
            String message = "Couldn't find Trackable for given x:" + modelConfig.positionX + ",y:" + modelConfig.positionY;
            sendCallback(modelConfig.callback, STATUS_ERROR, message);
            return;
        }
        // A model with the same id may have been placed while this one loaded.
        if (models.containsKey(modelConfig.modelId)) {
            sendCallback(modelConfig.callback, STATUS_ERROR, "Ambiguous ID,model with id " + modelConfig.modelId + " is already exist");
            return;
        }
        // Create the Anchor.
        Anchor anchor = arFragment.getArSceneView().getSession().createAnchor(nearestHitResult.getHitPose());
        model.setAnchor(anchor);
        AnchorNode anchorNode = new AnchorNode(anchor);
        model.anchorNode = anchorNode;
        anchorNode.setLocalScale(new Vector3((float) modelConfig.scaleX.doubleValue(), (float) modelConfig.scaleY.doubleValue(), (float) modelConfig.scaleZ.doubleValue()));
        anchorNode.setParent(arFragment.getArSceneView().getScene());

        //Creating Node
        TransformableNode node = new TransformableNode(arFragment.getTransformationSystem());
        node.setRenderable(model.renderable);
        node.setParent(anchorNode);
        // The id is recorded only after success, so a failed request leaves the id free for a
        // retry.
        models.put(modelConfig.modelId, model);
        sendCallback(modelConfig.callback, STATUS_OK, "Model Added Successfully");
    }

    /**
     * Does nothing when there is no callback or it is no longer alive. Otherwise it packs status
     * and message into a LuaTable stored under "key0" in the message bundle, with the callback as
     * obj and what set to 7.
     */
    private static void sendCallback(Function callback, Integer status, String message) {
        if (callback == null || !callback.isAlive()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = callback;
        Bundle bundle = new Bundle();
        LuaTable response = new LuaTable();
        response.setTable("status", status);
        response.setTable("message", message);
        bundle.putSerializable("key0", response);
        msg.setData(bundle);
        callback.sa().sendMessage(msg);
    }

    /**
     * Skips non-String entries and ids that are not placed. Detaching the anchor stops its
     * tracking, and unparenting the node takes it out of the scene. Removing the entry then frees
     * the id for reuse.
     */
    public final void removeModels(Vector modelIds) {
        if (modelIds == null || modelIds.size() <= 0) {
            return;
        }
        int length = modelIds.size();
        for (int i = 0; i < length; i++) {
            Object element = modelIds.get(i);
            if (element instanceof String) {
                String modelId = (String) element;
                Model model = models.get(modelId);
                if (model == null) {
                    continue;
                }
                model.anchor.detach();
                model.anchorNode.setParent(null);
                model.anchorNode = null;
                models.remove(modelId);
            }
        }
    }

    /**
     * Only hands off a ShowArTask; the fragment appears when that task runs.
     */
    public final void showAr() {
        KonyMain.a(new ShowArTask(this));
    }

    public final void hideAr() {
        // The map is cleared at once, before the fragment is removed, so every id becomes reusable
        // without a removeModels call.
        models.clear();
        KonyMain.a(new HideArTask(this));
    }

    /**
     * Called by PeekTouchListener for touches that hit no scene node; each event goes to every
     * registered view in turn.
     */
    public final void dispatchTouch(MotionEvent event) {
        if (touchableViews != null) {
            for (int i = 0, length = touchableViews.size(); i < length; i++) {
                SparseArray<com.solvavo.api.ui.bq> childMap = touchableViews.valueAt(i);
                for (int j = 0; j<childMap.size(); j++) {
                    childMap.valueAt(j).us.onTouchEvent(event);
                }
            }
        }
    }

    public final void setTouchableViews(SparseArray<SparseArray<com.solvavo.api.ui.bq>> touchableViews) {
        this.touchableViews = touchableViews;
    }

    /**
     * The anchor and anchorNode are set by placeModel, and renderable by a load completion
     * handler; removeModels uses the anchor and node to take the model out.
     */
    public final class Model {
        public AnchorNode anchorNode;

        private ArRenderer owner;
        private Anchor anchor;
        private Renderable renderable;

        public final void setAnchor(Anchor anchor) {
            this.anchor = anchor;
        }

        public Model() {
            this.owner = ArRenderer.this;
        }
    }


    /**
     * Completion handler for raw resource loads: stores the renderable, then places it.
     */
    private void onRenderableLoaded(Model m, ModelConfig modelConfig, ModelRenderable modelRenderable) {
        m.renderable = modelRenderable;
        placeModel(m, modelConfig);
    }

    /**
     * Returns null so it can serve as the Void result that exceptionally needs.
     */
    private Void onModelLoadError(ModelConfig modelConfig, Throwable throwable) {
        sendCallback(modelConfig.callback, STATUS_ERROR, "Loading of Model Failed");
        return null;
    }

    /**
     * Completion handler for file loads; it behaves the same as the raw-resource handler.
     */
    private void onRenderableReady(Model m, ModelConfig modelConfig, ModelRenderable modelRenderable) {
        m.renderable = modelRenderable;
        placeModel(m, modelConfig);

    }

    private Void onModelLoadFailed(ModelConfig modelConfig, Throwable throwable) {
        sendCallback(modelConfig.callback, STATUS_ERROR, "Loading of Model Failed");
        return null;
    }

    /**
     * Removes the fragment and forgets all models; the anchors of those models are not detached
     * here.
     */
    public final void cleanup() {
        removeArFragment();
        models.clear();
    }

    // Loads a Model from res/raw
    static void loadRawModel(ArRenderer owner, int resourceId, Model model, ModelConfig modelConfig) {
        // build completes asynchronously. Because exceptionally is chained after thenAccept, an
        // exception thrown while placing is also reported as "Loading of Model Failed".
        ModelRenderable.builder()
                .setSource(KonyMain.getActContext(), resourceId)
                .build()
                .thenAccept((modelRenderable) -> owner.onRenderableLoaded(model, modelConfig, modelRenderable))
                .exceptionally((Throwable throwable) -> {
                    return owner.onModelLoadError(modelConfig, throwable);
                });
    }

    // Loads a Model from a file
    static void loadFileModel(ArRenderer owner, String filePath, Model model, ModelConfig modelConfig) {
        // The builder calls this supplier to get the file stream, so the file is opened only when
        // loading begins.
        Callable<InputStream> inputStreamCallable = new FileStreamCallable(owner, filePath);
        ModelRenderable.builder()
                .setSource(KonyMain.getActContext(), inputStreamCallable)
                .build()
                .thenAccept((modelRenderable) -> owner.onRenderableReady(model, modelConfig, modelRenderable))
                .exceptionally((Throwable throwable) -> {
                    return owner.onModelLoadFailed(modelConfig, throwable);
                });
    }

    @Override
    public final String getTypeName() {
        // Fixed type name "KonyAR".
        return "KonyAR";
    }
}
