package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's address book: the contacts provider (authority com.android.contacts)
 * that a phone has and Robolectric lacks. It answers the queries the app makes through
 * ContactsContract: the contact list (Contacts.CONTENT_URI: _id, display_name, in_visible_group)
 * and one contact's phone numbers and email addresses (Phone.CONTENT_URI and Email.CONTENT_URI
 * with "contact_id = ?"). The host puts the phone owner's contacts in with add(); it is read-only
 * for the app.
 */
public class Contacts extends ContentProvider {

    /** Rows: id, display name, mobile number (or null), email address (or null). */
    private final List<String[]> people = new ArrayList<>();

    /** Adds a visible contact with a mobile number and a work email (either may be null); returns its id. */
    public synchronized String add(String name, String mobile, String email) {
        String id = String.valueOf(people.size() + 1);
        people.add(new String[] {id, name, mobile, email});
        return id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (ContactsContract.Contacts.CONTENT_URI.equals(uri)) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.IN_VISIBLE_GROUP});
            for (String[] p : people) c.addRow(new Object[] {p[0], p[1], 1});
            return c;
        }
        boolean phones = Phone.CONTENT_URI.equals(uri);
        if (!phones && !Email.CONTENT_URI.equals(uri)) return null;
        // Phone.NUMBER and Email.DATA are both the data1 column, TYPE is data2.
        MatrixCursor c = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE});
        for (String[] p : people) {
            String value = phones ? p[2] : p[3];
            if (value != null && (args == null || args.length == 0 || p[0].equals(args[0]))) {
                c.addRow(new Object[] {p[0], value, phones ? Phone.TYPE_MOBILE : Email.TYPE_WORK});
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
