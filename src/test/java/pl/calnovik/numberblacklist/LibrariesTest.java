/*
 * Robolectric tests of the helper libraries the app builds on: the contact picker, plain and
 * encrypted file storage on internal and external storage, JSON reading and writing through
 * FileIO, and bulk inserts into the blocked-number database. Each test starts from fresh app
 * singletons. Many reads go through a new storage object or the raw file, so what is checked is
 * what reached disk.
 */
package pl.calnovik.numberblacklist;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;

import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.DeviceRunner;
import pl.calnovik.numberblacklist.data.Plan;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberEntry;
import pl.calnovik.utils.ContactPicker;
import pl.calnovik.utils.fileio.FileIO;
import pl.calnovik.utils.lib.filestorage.CipherFileStorageExternalBound;
import pl.calnovik.utils.lib.filestorage.CipherFileStorageExternalUnbound;
import pl.calnovik.utils.lib.filestorage.CipherFileStorageInternal;
import pl.calnovik.utils.lib.filestorage.FileStorage;
import pl.calnovik.utils.lib.filestorage.FileStorageExternalBound;
import pl.calnovik.utils.lib.filestorage.FileStorageExternalUnbound;
import pl.calnovik.utils.lib.filestorage.FileStorageInternal;
import pl.calnovik.utils.lib.filestorage.providers.streams.CipherStreamsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class LibrariesTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void contactPickerStartsThePickerAndReturnsDigitsOnlyNumbersWithNames() {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting the picker shows a toast and starts an ACTION_PICK on the contacts list for a
        // result.
        ContactPicker.letUserChoseContact(7, activity);
        assertEquals("Choose a contact", ShadowToast.getTextOfLatestToast());
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());

        // Numbers come back as digits only, with no country code added: "+1 (650) 555-0111" gives
        // 16505550111 and "650 555 0112" gives 6505550112.
        List<String[]> phones = ContactPicker.getAllPhonesNumbersWithName(picked(
                Host.contact("Ann", "+1 (650) 555-0111", "650 555 0112")), activity);
        assertEquals(Arrays.asList("16505550111 Ann", "6505550112 Ann"), joined(phones));

        ShadowToast.reset();
        // A contact with no phone, or with only a phone that has no digits such as "***", gives
        // null and a toast.
        assertNull(ContactPicker.getAllPhonesNumbersWithName(picked(Host.contact("Bob")), activity));
        assertEquals("This contact has no phone number", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(ContactPicker.getAllPhonesNumbersWithName(picked(Host.contact("Carl", "***")), activity));
        assertEquals("This contact has no phone number", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The result intent the picker would deliver: the contacts URI with the contact id appended.
     */
    private static Intent picked(long contactId) {
        return new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
    }

    /**
     * Joins number and name with a space so rows compare as plain strings.
     */
    private static List<String> joined(List<String[]> rows) {
        List<String> joined = new ArrayList<>();
        for (String[] row : rows) {
            joined.add(row[0] + " " + row[1]);
        }
        return joined;
    }

    @Test
    public void internalStorageWritesReadsAndAppendsAtEveryDepth() {
        // A leading slash, one folder and two nested folders must all work.
        for (String path : new String[]{"/plain.txt", "dir/one.txt", "dir/sub/two.txt"}) {
            FileStorage storage = new FileStorageInternal(mApp, path);
            assertTrue(storage.write("first"));
            assertTrue(storage.append(" second"));
            // A fresh object does the reading, so the result comes from the file and not from the
            // writer.
            assertEquals(path, "first second", new FileStorageInternal(mApp, path).read());
            assertTrue(path, storage.exsists());
            assertTrue(path, storage.delete());
            assertFalse(path, storage.exsists());
            // After delete, read gives an empty string, not null.
            assertEquals(path, "", storage.read());
        }
    }

    @Test
    public void cipherStorageReadsBackWhatItWroteAndHidesIt() throws Exception {
        FileStorage seeded = new CipherFileStorageInternal(mApp, "secret.txt", 42, false);
        assertTrue(seeded.write("PIN 1234"));
        assertTrue(seeded.append(", PUK 5678"));
        // The same name and seed in a new object read back both the write and the append.
        assertEquals("PIN 1234, PUK 5678", new CipherFileStorageInternal(mApp, "secret.txt", 42, false).read());
        byte[] raw = Files.readAllBytes(new File(mApp.getFilesDir(), "secret.txt").toPath());
        // The plain text must not show in the file's bytes.
        assertFalse(new String(raw).contains("PIN"));
        // Another seed gives different text, so the seed takes part in the encoding.
        assertNotEquals("PIN 1234, PUK 5678", new CipherFileStorageInternal(mApp, "secret.txt", 43, false).read());

        FileStorage plain = new FileStorageInternal(mApp, "plain.txt");
        assertTrue(plain.write("not encrypted"));
        // Appending encrypted text to an unencrypted file fails and leaves the file as it was.
        assertFalse(new CipherFileStorageInternal(mApp, "plain.txt", 42, false).append(" more"));
        assertEquals("not encrypted", plain.read());

        // The backward-compatibility seed with the flag set must still read back what it writes.
        FileStorage old = new CipherFileStorageInternal(mApp, "old.txt", CipherStreamsProvider.SEED_BACKWARD_COMPATIBILITY, true);
        assertTrue(old.write("legacy"));
        assertEquals("legacy", old.read());
    }

    @Test
    public void externalStorageBoundNeedsNoPermissionUnboundDoes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Bound storage works with no storage permission granted.
        FileStorage bound = new FileStorageExternalBound(mApp, Environment.DIRECTORY_DOCUMENTS, "notes/a.txt");
        assertTrue(bound.write("bound"));
        assertEquals("bound", bound.read());
        FileStorage boundCipher = new CipherFileStorageExternalBound(mApp, Environment.DIRECTORY_DOCUMENTS, "b.txt", 7, false);
        assertTrue(boundCipher.write("hidden"));
        assertEquals("hidden", boundCipher.read());

        FileStorage unbound = new FileStorageExternalUnbound(mApp, "shared/c.txt");
        // Unbound storage without the permissions refuses to write and reads null.
        assertFalse(unbound.write("refused"));
        assertNull(unbound.read());
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(unbound.write("shared"));
        assertTrue(unbound.append("!"));
        assertEquals("shared!", unbound.read());
        // Unbound paths are relative to the root of external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shared/c.txt").exists());
        FileStorage unboundCipher = new CipherFileStorageExternalUnbound(mApp, "shared/d.txt", 7, false);
        assertTrue(unboundCipher.write("hidden"));
        assertEquals("hidden", unboundCipher.read());
        assertTrue(unbound.delete());
    }

    @Test
    public void fileIoWritesAndReadsJson() {
        FileStorage storage = new FileStorageInternal(mApp, Plan.FILENAME);
        // A missing file reads as null.
        assertNull(FileIO.readFromFile(storage, new TypeToken<ArrayList<Plan>>() {
        }.getType()));
        assertTrue(FileIO.writeToFile(storage, Arrays.asList(new Plan(2, 60000, 120000))));
        // Gson needs the TypeToken to know the list's element type, since there is no
        // ArrayList<Plan>.class.
        ArrayList<Plan> plans = FileIO.readFromFile(storage, new TypeToken<ArrayList<Plan>>() {
        }.getType());
        assertEquals(1, plans.size());
        assertEquals(2, plans.get(0).getDayIndex());
        assertEquals(120000, plans.get(0).getTimeTo());

        // Writing a single Plan replaces the list in the file, and it reads back with Plan.class.
        assertTrue(FileIO.writeToFile(storage, new Plan(5, 1, 2)));
        Plan plan = FileIO.readFromFile(storage, Plan.class);
        assertEquals(5, plan.getDayIndex());
    }

    @Test
    public void bulkInsertGoesInBatchesOf500() {
        PhoneNumberDBUtil db = new PhoneNumberDBUtil(mApp);
        // An empty array inserts nothing and does not fail.
        db.insertMultiPhoneNumberUser(new long[0]);
        assertEquals(0, db.getUsersPhoneNumbers().size());
        db.insertMultiPhoneNumberUser(numbers(1000, 500));
        assertEquals(500, db.getUsersPhoneNumbers().size());
        // 501 numbers, 2000 to 2500, cross the 500 boundary named in the test. Only the last gets
        // action 2, so 2500 having it and 2499 having 0 shows the actions stay lined up with their
        // numbers across batches.
        long[] more = numbers(2000, 501);
        int[] actions = new int[501];
        actions[500] = 2;
        db.insertMultiPhoneNumber(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, more, actions);
        assertEquals(1001, db.getUsersPhoneNumbers().size());
        assertEquals(2, db.getPhoneNumber(2500).getActionType());
        assertEquals(0, db.getPhoneNumber(2499).getActionType());
        // The single-action overload gives all 501 numbers action 1; 1001 + 501 = 1502 rows.
        db.insertMultiPhoneNumber(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, numbers(3000, 501), 1);
        assertEquals(1502, db.getUsersPhoneNumbers().size());
        assertEquals(1, db.getPhoneNumber(3500).getActionType());
    }

    /**
     * Consecutive numbers from first: numbers(2000, 501) is 2000 to 2500.
     */
    private static long[] numbers(long first, int count) {
        long[] numbers = new long[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = first + i;
        }
        return numbers;
    }
}
