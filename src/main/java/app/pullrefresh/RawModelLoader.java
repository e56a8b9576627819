/*
 * Runnable that defers ArRenderer.loadRawModel, keeping the renderer, raw resource id, model
 * holder and config captured by addModel until run is called.
 */
package app.pullrefresh;

final class RawModelLoader implements Runnable // Loads a Model from res/raw
{
    private ArRenderer owner;
    private ArRenderer.Model holder;
    private int resourceId;
    private ArRenderer.ModelConfig config;

    RawModelLoader(ArRenderer owner, int resourceId, ArRenderer.Model holder, ArRenderer.ModelConfig modelConfig) {
        this.owner = owner;
        this.resourceId = resourceId;
        this.holder = holder;
        this.config = modelConfig;
    }

    @Override
    public void run() {
        ArRenderer.loadRawModel(owner, resourceId, holder, config);
    }
}
