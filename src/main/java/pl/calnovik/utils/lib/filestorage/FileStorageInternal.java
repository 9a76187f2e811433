package pl.calnovik.utils.lib.filestorage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import pl.calnovik.utils.lib.filestorage.providers.paths.InternalPathProvider;
import pl.calnovik.utils.lib.filestorage.providers.streams.InternalStreamsProvider;

/**
 * Performs no storage-state or permission checks; read gives "" for a missing file and null when
 * the file can't be read.
 */
public class FileStorageInternal extends FileStorage {

    protected Context mAppContext;

    /**
     * Used to save file that is local to application
     *
     * @param pathFromRoot use "/"
     */
    public FileStorageInternal(Context context, String pathFromRoot) {
        super(new InternalStreamsProvider(new InternalPathProvider(context, pathFromRoot)));
        // Keeps the application context, so no Activity is retained.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public boolean write(String line) {
        return writeUnification(line, mAppContext, false);
    }

    @Override
    public boolean writeImage(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        return writeImageUnification(bitmap, format, quality, mAppContext);
    }

    @Override
    public boolean append(String line) {
        // Appends through the stream directly; the cipher subclass overrides this with a full
        // rewrite.
        return writeUnification(line, mAppContext, true);
    }

    @Override
    public String read() {
        return readUnification(mAppContext);
    }

    @Override
    public boolean delete() {
        String pathToFile = getPathProvider().getPathForFile();
        File file = new File(pathToFile);
        return file.delete();
    }
}
