/*
 * Moves numbers from a legacy text file into the user number database. getOldNumberList parses the
 * file, and injectOldList adds each entry not already stored. oldListExists and clearOldList let
 * the caller check for the file and delete it afterwards.
 */
package pl.calnovik.numberblacklist.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;

import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.data.PhoneNumberLibExtension;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;
import pl.calnovik.utils.lib.filestorage.FileStorageInternal;

import timber.log.Timber;

public class OldFileReader {
    /**
     * Name of the legacy list file in internal storage.
     */
    private static String OLD_FILE_NAME = "blacklist";

    private Context mContext;
    private PhoneNumberDBUtil mDBUtil;
    private FileStorageInternal mFileStorageInternal;

    public OldFileReader(@NonNull Context context, @NonNull PhoneNumberDBUtil dbUtil) {
        mContext = context;
        mFileStorageInternal = new FileStorageInternal(context, OLD_FILE_NAME);
        mDBUtil = dbUtil;
    }

    /**
     * Returns true when the file held at least one valid line, even if every number was already
     * stored; duplicates are skipped by checking the database first.
     */
    public boolean injectOldList(){
        ArrayList<PhoneNumber> numbers = getOldNumberList();
        boolean isListInjected = false;
        if(!numbers.isEmpty()){
            for (PhoneNumber number : numbers) {
                if (!mDBUtil.isMatchingUserNumber(number.getNumber())) {
                    mDBUtil.addUserPhoneNumber(number.getNumber(), number.getActionType(), number.getName());
                }
            }
            isListInjected = true;
        }
        return isListInjected;
    }

    /**
     * Each line must have exactly five semicolon-separated fields, and other lines are dropped.
     * Field 0 is the number, parsed with the device country. Field 1 is the name. Field 2 equal to
     * "true" gives the block action, anything else action 0. The last two fields are ignored.
     */
    public ArrayList<PhoneNumber> getOldNumberList() {
        ArrayList<PhoneNumber> items = new ArrayList<>();
        String temp = mFileStorageInternal.read();
        // A missing or empty file gives an empty list, never null.
        if(temp != null && temp.length() > 0){
            String[] lines = temp.split("\n");
            Timber.d("FILE: " + temp);
            for(String line : lines){
                String[] entries = line.split(";");
                if(entries.length == 5){
                    PhoneNumberLibExtension tempParser = new PhoneNumberLibExtension(PhoneNumberUtil.getInstance(), entries[0], BlockingManager.getCountryCode(mContext));
                    int actionType = 0;
                    if(entries[2].equals("true")){
                        actionType = PhoneNumber.getActionTypeForBlock();
                    }
                    PhoneNumber tempNumber = new PhoneNumber(tempParser.getE164Long(), actionType, entries[1]);
                    items.add(tempNumber);
                }
            }
        }else{
            Timber.d("File empty or null");
        }
        return items;
    }

    public boolean oldListExists(){
        return mFileStorageInternal.exsists();
    }

    public boolean clearOldList(){
        return mFileStorageInternal.delete();
    }

}
