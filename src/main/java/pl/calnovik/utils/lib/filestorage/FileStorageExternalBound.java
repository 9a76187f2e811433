package pl.calnovik.utils.lib.filestorage;

import android.content.Context;

import pl.calnovik.utils.lib.filestorage.providers.paths.ExternalBoundPathProvider;
import pl.calnovik.utils.lib.filestorage.providers.streams.ExternalStreamsProvider;

/**
 * Use when file resided in external storage is bound to application so no permissions are needed
 */
public class FileStorageExternalBound extends FileStorageExternal {

    /**
     * Ensure to have external storage available before trying to read or write anything,
     * you can explicit check it by isReadyToWrite, isReadyToRead
     *
     * @param relativePathFromRoot    use "/"
     */
    public FileStorageExternalBound(Context context, String externalStorageDirectory, String relativePathFromRoot) {
        // Passes false for permissions, so on API 19 or later no runtime permission check is made
        // for this app-bound directory.
        super(context, new ExternalStreamsProvider(new ExternalBoundPathProvider(relativePathFromRoot, externalStorageDirectory, context)), false);
    }
}
