/*
 * Reads, writes, appends and deletes a file on external storage, gating each call on the storage
 * state and, when required, runtime permissions. The static checks query Environment and
 * ContextCompat and log a warning when they fail. Write, append and image calls need the media
 * mounted, read also accepts read-only media. The actual I/O goes through the inherited
 * unification methods and the streams provider passed in.
 */
package pl.calnovik.utils.lib.filestorage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

import pl.calnovik.utils.lib.filestorage.providers.streams.StreamsProvider;

import timber.log.Timber;

/**
 * Use to read and write plain data to and from external storage
 * Ensure to have external storage available before trying to read or write anything,
 * you can explicit check it by isReadyToWrite, isReadyToRead.
 */
@SuppressWarnings("SameParameterValue")
public class FileStorageExternal extends FileStorage {

    /**
     * Application context, held for the whole life of this storage and used for permission checks
     * and opening streams.
     */
    protected Context mAppContext;
    /**
     * When false, permission checks are skipped on KitKat and newer; older versions always check.
     */
    protected boolean mNeedsWriteReadPermissions;

    public FileStorageExternal(Context context, StreamsProvider streamsProvider, boolean needsWriteReadPermissions) {
        super(streamsProvider);
        mAppContext = context.getApplicationContext();
        mNeedsWriteReadPermissions = needsWriteReadPermissions;
    }

    /**
     * Checks reading rights using Environment method
     */
    public static boolean isReadyToRead() {
        // Readable when the media is mounted either read-write or read-only; any other state
        // returns false and is logged.
        String state = Environment.getExternalStorageState();
        boolean status = false;
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            status = true;
        }
        if (status == false) {
            Timber.w("Can't read external file, current storage state: " + state);
        }
        return status;
    }

    /**
     * Checks writing rights using Environment method
     */
    public static boolean isReadyToWrite() {
        String state = Environment.getExternalStorageState();
        boolean status = false;
        // Only fully mounted media counts; read-only mounted media returns false here.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            status = true;
        }
        if (status == false) {
            Timber.w("Can't write external file, current storage state: " + state);
        }
        return status;
    }

    public static boolean isWritePermissionGranted(Context appCtx) {
        boolean status = false;
        if (ContextCompat.checkSelfPermission(appCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            status = true;
        }
        if (status == false) {
            Timber.w("Don't have " + Manifest.permission.WRITE_EXTERNAL_STORAGE + " permission");
        }
        return status;
    }

    public static boolean isReadPermissionGranted(Context appCtx) {
        boolean status = true;
        // At Jelly Bean MR2 and below this returns true without checking, since the read
        // permission is not enforced there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (ContextCompat.checkSelfPermission(appCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                status = true;
            } else {
                status = false;
            }
            if (status == false) {
                Timber.w("Don't have " + Manifest.permission.READ_EXTERNAL_STORAGE + " permission");
            }
        }
        return status;
    }

    @Override
    public boolean write(String line) {
        // && binds tighter than ||, so this means: storage writable and either (KitKat or newer
        // with no permissions needed) or write permission granted.
        if (isReadyToWrite() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mNeedsWriteReadPermissions == false || isWritePermissionGranted(mAppContext))) {
            return writeUnification(line, mAppContext, false);
        }
        return false;
    }

    @Override
    public boolean writeImage(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (isReadyToWrite() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mNeedsWriteReadPermissions == false || isWritePermissionGranted(mAppContext))) {
            return writeImageUnification(bitmap, format, quality, mAppContext);
        }
        return false;
    }

    @Override
    public boolean append(String line) {
        // Uses the stream's own append mode, unlike the cipher subclasses which rewrite the whole
        // file.
        if (isReadyToWrite() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mNeedsWriteReadPermissions == false || isWritePermissionGranted(mAppContext))) {
            return writeUnification(line, mAppContext, true);
        }
        return false;
    }

    @Override
    public String read() {
        // Returns null when the state or permission check fails, the same as a read error, so only
        // "" marks a missing file.
        if (isReadyToRead() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mNeedsWriteReadPermissions == false || isReadPermissionGranted(mAppContext))) {
            return readUnification(mAppContext);
        }
        return null;
    }

    @Override
    public boolean delete() {
        // Checks only the storage state, not permissions; File.delete also gives false when the
        // file does not exist.
        if (isReadyToWrite() == false) {
            return false;
        }
        File file = new File(getPathProvider().getPathForFile());
        return file.delete();
    }
}
