/*
 * Backs the app's contact reads and writes in tests with a single in-memory SQLite database.
 */
package net.galletor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for Android's contacts provider, which Robolectric does not have: registered under
 * ContactsContract.AUTHORITY, it keeps raw contacts, their data rows (mimetype, data1 to data15,
 * a photo's blob in data15) and groups in SQLite. Each raw contact is its own contact, so
 * contact_id is the raw contact's _id. Data rows are read with their contact's display_name (from
 * its last name row: given and family name, else data1) and photo_id. A raw contact is deleted
 * with its data rows.
 */
public class ContactsProviderStandIn extends ContentProvider {
	private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, GROUPS = 4;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
		URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		URIS.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
	}

	private SQLiteOpenHelper db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
						+ " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
				StringBuilder columns = new StringBuilder();
				for (int i = 1; i <= 15; i++)
					columns.append(", data").append(i);
				d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL" + columns + ")");
				d.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, system_id TEXT,"
						+ " deleted INTEGER NOT NULL DEFAULT 0, account_name TEXT, account_type TEXT)");
				d.execSQL("CREATE VIEW view_raw_contacts AS SELECT *, _id AS contact_id FROM raw_contacts");
				d.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id,"
						+ " (SELECT CASE WHEN COALESCE(n.data2, '') || COALESCE(n.data3, '') = '' THEN n.data1"
						+ " ELSE TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, '')) END FROM data n"
						+ " WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = "
						+ DatabaseUtils.sqlEscapeString(StructuredName.CONTENT_ITEM_TYPE)
						+ " ORDER BY n._id DESC LIMIT 1) AS display_name,"
						+ " (SELECT p._id FROM data p WHERE p.raw_contact_id = d.raw_contact_id AND p.mimetype = "
						+ DatabaseUtils.sqlEscapeString(Photo.CONTENT_ITEM_TYPE)
						+ " AND p.data15 IS NOT NULL ORDER BY p._id LIMIT 1) AS photo_id FROM data d");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		switch (URIS.match(uri)) {
		// Unlike Android, which aggregates raw contacts into contacts, contact_id here always
		// equals the raw contact's own _id.
		case RAW_CONTACTS: table = "view_raw_contacts"; break;
		case DATA: table = "view_data"; break;
		case GROUPS: table = "groups"; break;
		case PHONES:
			table = "view_data";
			selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
			selectionArgs = prepend(Phone.CONTENT_ITEM_TYPE, selectionArgs);
			break;
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	private static String[] prepend(String first, String[] rest) {
		String[] args = new String[rest == null ? 1 : rest.length + 1];
		args[0] = first;
		if (rest != null)
			System.arraycopy(rest, 0, args, 1, rest.length);
		return args;
	}

	private static String table(Uri uri) {
		switch (URIS.match(uri)) {
		case RAW_CONTACTS: return "raw_contacts";
		case DATA: return "data";
		case GROUPS: return "groups";
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.getWritableDatabase().insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		SQLiteDatabase d = db.getWritableDatabase();
		d.beginTransaction();
		try {
			// Unlike Android, which only marks a raw contact deleted unless the caller is a sync
			// adapter, this removes the row and its data rows at once.
			if (table.equals("raw_contacts"))
				d.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
						+ (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
			int n = d.delete(table, selection, selectionArgs);
			d.setTransactionSuccessful();
			return n;
		} finally {
			d.endTransaction();
		}
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike Android's provider, which returns the MIME type of its
		// contact tables.
		return null;
	}
}
