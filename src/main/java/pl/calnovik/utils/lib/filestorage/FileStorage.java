package pl.calnovik.utils.lib.filestorage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.calnovik.utils.lib.filestorage.providers.paths.PathProvider;
import pl.calnovik.utils.lib.filestorage.providers.streams.StreamsProvider;

import timber.log.Timber;

/**
 * Base class used to compose storage providers and streams providers
 */
@SuppressWarnings({"SameParameterValue", "unused"})
public abstract class FileStorage {

    // Subclasses may replace this after construction, for example to wrap it with a cipher
    // provider.
    private StreamsProvider mStreamsProvider;

    public FileStorage(StreamsProvider streamsProvider) {
        mStreamsProvider = streamsProvider;
    }

    /**
     * Creates parent directories all the way to path
     *
     * @param isFilePath should be true if one provides full path to file
     *                   false if path to directory
     */
    public static boolean createParentDirs(String absolutePathFromRoot, boolean isFilePath) {
        // For a file path, only the part before the last separator is created. A path with no
        // separator, or only a leading one, returns false.
        if (isFilePath) {
            int lastSlashPosition = absolutePathFromRoot.lastIndexOf(File.separator);
            if (lastSlashPosition > 0) {
                absolutePathFromRoot = absolutePathFromRoot.substring(0,
                        lastSlashPosition);
            } else {
                return false;
            }
        }
        boolean status = false;
        File dir = new File(absolutePathFromRoot);

        // mkdirs - directories and parent directories convenience method
        // we don't want to create directory if it already exist, such attempt will return false
        if (dir.mkdirs()) {
            status = true;
        } else {
            if (dir.exists()) {
                status = true;
            }
        }
        return status;
    }

    public StreamsProvider getStreamsProvider() {
        return mStreamsProvider;
    }

    public void setStreamsProvider(StreamsProvider streamsProvider) {
        mStreamsProvider = streamsProvider;
    }

    public PathProvider getPathProvider() {
        return mStreamsProvider.getPathProvider();
    }

    // Checks the path from the current streams provider, so it follows any provider set later.
    public boolean exsists() {
        String pathToFile = mStreamsProvider.getPathProvider().getPathForFile();
        File file = new File(pathToFile);
        return file.exists();
    }

    /**
     * Write String to file saved using this storage composition
     *
     * @param append set true to append to existing file, false to overwrite
     */
    protected boolean writeUnification(String line, Context context, boolean append) {
        boolean status = true;
        try (OutputStream outputStream = mStreamsProvider.getOutputStream(context, append)) {
            // Uses the platform default charset; readUnification decodes with the same default, so
            // both sides must stay in step.
            byte[] buf = line.getBytes();
            outputStream.write(buf);
        } catch (IOException e) {
            Timber.e(e, "write error");
            status = false;
        }
        return status;
    }

    /**
     * Appends by reading the whole file and writing it back with the line added, for storages
     * whose streams can't append, such as the cipher ones. A file that can't be read is left as it
     * is rather than overwritten with the new text.
     */
    protected boolean appendByRewrite(String line, Context context) {
        String readedString = read();
        if (readedString == null) {
            return false;
        }
        return writeUnification(readedString + line, context, false);
    }

    protected boolean writeImageUnification(Bitmap bitmap, Bitmap.CompressFormat format, int quality, Context context) {
        boolean status = true;
        try (OutputStream outputStream = mStreamsProvider.getOutputStream(context, false)) {
            bitmap.compress(format, quality, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            Timber.e(e, "write error");
            status = false;
        }
        return status;
    }

    // Returns "" for a null stream (no file) and null when reading fails, so a caller can tell a
    // missing file from one it could not read.
    protected String readUnification(Context context) {
        String readedLine = "";
        try (InputStream inputStream = mStreamsProvider.getInputStream(context)) {
            if (inputStream != null) {
                DataInputStream inputStr = new DataInputStream(inputStream);
                // Reads in 1024-byte chunks and decodes only once at the end, so multibyte
                // characters split across chunks stay intact.
                byte[] byteBuffer = new byte[1024];
                int numOfReadedBytes;
                ByteArrayOutputStream collectorBytes = new ByteArrayOutputStream();
                while ((numOfReadedBytes = inputStr.read(byteBuffer)) != -1) {
                    collectorBytes.write(byteBuffer, 0, numOfReadedBytes);
                }
                readedLine = collectorBytes.toString();
            }
        } catch (IOException e) {
            Timber.e(e, "read error");
            readedLine = null;
        }
        return readedLine;
    }

    public abstract boolean write(String line);

    public abstract boolean writeImage(Bitmap bitmap, Bitmap.CompressFormat format, int quality);

    public abstract boolean append(String line);

    public abstract String read();

    /**
     * Cautious usage is advised
     */
    public abstract boolean delete();
}
