package pl.calnovik.utils.lib.filestorage;

import android.content.Context;

import pl.calnovik.utils.lib.filestorage.providers.paths.ExternalUnboundPathProvider;
import pl.calnovik.utils.lib.filestorage.providers.streams.ExternalStreamsProvider;

/**
 * Use when file resided in external storage is not bound to application
 */
public class FileStorageExternalUnbound extends FileStorageExternal {

    /**
     * Ensure to have external storage available before trying to read or write anything,
     * you can explicit check it by isReadyToWrite, isReadyToRead
     *
     * @param pathFromRoot use "/"
     */
    public FileStorageExternalUnbound(Context context, String pathFromRoot) {
        // Passes true, so every read and write requires the granted storage permission, whatever
        // the API level.
        super(context, new ExternalStreamsProvider(new ExternalUnboundPathProvider(pathFromRoot)), true);
    }
}
