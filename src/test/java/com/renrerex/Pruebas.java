package com.renrerex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import contacts.ContactsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the start and the tests share: the contacts stand-in registered, the app's AsyncTasks run
 * to their end on demand, and contacts and pictures seeded as the device would hold them.
 */
final class Pruebas {

	static PausedExecutorService tareas;

	static void preparar() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		tareas = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tareas);
	}

	static void terminarTareas() {
		shadowOf(Looper.getMainLooper()).idle();
		tareas.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A contact with its name, phone and messaging-app rows and, when foto is given, a photo row. */
	static void contacto(long raw, String nombre, String numero, byte[] foto) {
		fila(raw, StructuredName.CONTENT_ITEM_TYPE, nombre, null, null);
		fila(raw, Phone.CONTENT_ITEM_TYPE, "+" + numero, null, null);
		fila(raw, "vnd.android.cursor.item/vnd.com.whatsapp.profile", numero + "@s.whatsapp.net", "WhatsApp", null);
		if (foto != null) {
			fila(raw, Photo.CONTENT_ITEM_TYPE, null, null, foto);
		}
	}

	static Uri fila(long raw, String mimetype, String data1, String data3, byte[] data15) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, raw);
		v.put(Data.MIMETYPE, mimetype);
		v.put(Data.DATA1, data1);
		v.put(Data.DATA3, data3);
		v.put(Data.DATA15, data15);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, v);
	}

	/** The photo bytes of the contact's photo row, or null when it has none. */
	static byte[] foto(long raw) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
				new String[] {Photo.PHOTO}, Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
				new String[] {String.valueOf(raw), Photo.CONTENT_ITEM_TYPE}, null)) {
			return c.moveToFirst() ? c.getBlob(0) : null;
		}
	}

	static File perfil(String numero) {
		return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Profile Pictures/" + numero + ".jpg");
	}

	static File agenda(String numero) {
		return new File(Environment.getExternalStorageDirectory(), "W_C/Agenda/" + numero + ".png");
	}

	static void escribir(File f, byte[] bytes) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(bytes);
		}
	}
}
