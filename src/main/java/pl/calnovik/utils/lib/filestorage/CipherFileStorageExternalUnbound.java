package pl.calnovik.utils.lib.filestorage;

import android.content.Context;

import pl.calnovik.utils.lib.filestorage.providers.streams.CipherStreamsProvider;
import pl.calnovik.utils.lib.filestorage.providers.streams.StreamsProvider;

/**
 * Use when file resided in external storage is not bound to application
 */
public class CipherFileStorageExternalUnbound extends FileStorageExternalUnbound {

    /**
     * Ensure to have external storage available before trying to read or write anything,
     * you can explicit check it by isReadyToWrite, isReadyToRead
     *
     * @param pathFromRoot use "/"
     */
    public CipherFileStorageExternalUnbound(Context context, String pathFromRoot, long encryptionSeed, boolean needsWriteRequest) {
        // Wraps the plain streams provider built by the superclass, so all file access passes
        // through the cipher layer.
        super(context, pathFromRoot);
        StreamsProvider sp = new CipherStreamsProvider(getStreamsProvider(), encryptionSeed, needsWriteRequest);
        setStreamsProvider(sp);
    }

    @Override
    public boolean append(String inputString) {
        return appendByRewrite(inputString, mAppContext);
    }
}
