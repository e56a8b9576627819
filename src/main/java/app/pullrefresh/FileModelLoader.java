/*
 * Runnable that defers ArRenderer.loadFileModel, keeping the renderer, file path, model holder and
 * config captured by addModel until run is called.
 */
package app.pullrefresh;

final class FileModelLoader implements Runnable // Loads Model from a file
{
    private ArRenderer owner;
    private ArRenderer.Model holder;
    private String filePath;
    private ArRenderer.ModelConfig config;

    FileModelLoader(ArRenderer owner, String filePath, ArRenderer.Model holder, ArRenderer.ModelConfig modelConfig) {
        this.owner = owner;
        this.filePath = filePath;
        this.holder = holder;
        this.config = modelConfig;
    }

    @Override
    public void run() {
        ArRenderer.loadFileModel(owner, filePath, holder, config);
    }
}
