package pl.calnovik.utils.lib.filestorage;

import android.content.Context;

import pl.calnovik.utils.lib.filestorage.providers.streams.CipherStreamsProvider;
import pl.calnovik.utils.lib.filestorage.providers.streams.StreamsProvider;

/**
 * Use when file resided in external storage is bound to application so no permissions are needed
 */
public class CipherFileStorageExternalBound extends FileStorageExternalBound {

    /**
     * Ensure to have external storage available before trying to read or write anything,
     * you can explicit check it by isReadyToWrite, isReadyToRead
     *
     * @param relativePathFromRoot     use "/"
     */
    public CipherFileStorageExternalBound(Context context, String externalStorageDirectory, String relativePathFromRoot, long encryptionSeed, boolean needsWriteRequest) {
        // The superclass builds the plain streams provider first; it is then wrapped so reads and
        // writes go through the cipher layer.
        super(context, externalStorageDirectory, relativePathFromRoot);
        StreamsProvider sp = new CipherStreamsProvider(getStreamsProvider(), encryptionSeed, needsWriteRequest);
        setStreamsProvider(sp);
    }

    @Override
    public boolean append(String inputString) {
        return appendByRewrite(inputString, mAppContext);
    }
}
