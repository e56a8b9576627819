/*
 * Opens a new FileInputStream on the stored path each time call runs, so the model file is read
 * only when loading starts; a missing file throws into the load's error handler.
 */
package app.pullrefresh;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

final class FileStreamCallable implements Callable<InputStream> { // Opens the model file as a stream

    private ArRenderer owner;
    private String filePath;

    FileStreamCallable(ArRenderer owner, String filePath) {
        this.owner = owner;
        this.filePath = filePath;
    }

    @Override
    public InputStream call() throws Exception {
        return new FileInputStream(new File(filePath));
    }
}
