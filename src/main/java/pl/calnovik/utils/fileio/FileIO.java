/*
 * Serializes objects to JSON with Gson and stores the text through a FileStorage, then reads it
 * back and deserializes it. Writing an object always overwrites the file rather than appending.
 */
package pl.calnovik.utils.fileio;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import pl.calnovik.utils.lib.filestorage.FileStorage;

@SuppressWarnings("unused")
public class FileIO {

    private static final String TAG = FileIO.class.getSimpleName();

    private static final String DIR_SEPARATOR = "/";

    public static boolean writeToFile(FileStorage fs, Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return writeToFile(fs, json, false);
    }

    /**
     * Returns false only when the storage call throws; the boolean that write or append itself
     * returns is not passed on.
     */
    public static boolean writeToFile(FileStorage fs, String json, boolean append) {
        try {
            if (append) {
                fs.append(json);
            } else {
                fs.write(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Null or empty file text yields null without calling Gson; the result is cast to whatever
     * type the caller assigns it to.
     */
    public static <C> C readFromFile(FileStorage fs, Class classToReadFile) {
        String jsonOrNull = fs.read();
        C deserialized = null;
        if (jsonOrNull != null && !jsonOrNull.isEmpty()) {
            Gson gson = new Gson();
            deserialized = (C) gson.fromJson(jsonOrNull, classToReadFile);
        }
        return deserialized;
    }

    /**
     * Takes a full Type so generic targets such as lists, built with Gson's TypeToken, keep their
     * element type.
     */
    public static <T> T readFromFile(FileStorage fs, final Type type) {
        String jsonOrNull = fs.read();
        T deserialized = null;
        if (jsonOrNull != null && !jsonOrNull.isEmpty()) {
            Gson gson = new Gson();
            deserialized = gson.fromJson(jsonOrNull, type);
        }
        return deserialized;
    }
}
