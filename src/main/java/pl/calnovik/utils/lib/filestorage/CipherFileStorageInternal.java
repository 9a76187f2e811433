/*
 * Internal app-local storage whose streams go through a CipherStreamsProvider.
 */
package pl.calnovik.utils.lib.filestorage;

import android.content.Context;

import pl.calnovik.utils.lib.filestorage.providers.streams.CipherStreamsProvider;
import pl.calnovik.utils.lib.filestorage.providers.streams.StreamsProvider;

public class CipherFileStorageInternal extends FileStorageInternal {

    /**
     * Used to save file that is local to application
     *
     * @param pathFromRoot use "/"
     */
    public CipherFileStorageInternal(Context context, String pathFromRoot, long encryptionSeed, boolean needsWriteRequest) {
        super(context, pathFromRoot);
        // Wraps the plain internal streams provider built by the parent, so paths stay the same
        // and the seed and write flag are handed on.
        StreamsProvider sp = new CipherStreamsProvider(getStreamsProvider(), encryptionSeed, needsWriteRequest);
        setStreamsProvider(sp);
    }

    @Override
    public boolean append(String inputString) {
        // Appends by reading the whole file and writing it back; a missing file reads as "", so
        // only the new text is written.
        return appendByRewrite(inputString, mAppContext);
    }
}
