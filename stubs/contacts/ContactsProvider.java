// Stand-in for the Android contacts provider, which Robolectric lacks: ContactsContract.Data rows in
// an in-memory SQLite table, served at Data.CONTENT_URI (data and data/#) by query, insert and
// delete. contact_id is the raw contact id, display_name comes from the contact's StructuredName
// row and photo_id is the _id of its photo row, super-primary first, then the newest.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data3 TEXT, data15 BLOB, is_super_primary INTEGER DEFAULT 0)");
		db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id,"
				+ " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id"
				+ " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
				+ " (SELECT p._id FROM data p WHERE p.raw_contact_id = d.raw_contact_id"
				+ " AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "'"
				+ " ORDER BY p.is_super_primary DESC, p._id DESC LIMIT 1) AS photo_id"
				+ " FROM data d");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().size() > 1) {
			selection = DatabaseUtils.concatenateWhere(selection, Data._ID + " = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
		}
		return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(Data.CONTENT_URI, db.insert("data", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("data", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
