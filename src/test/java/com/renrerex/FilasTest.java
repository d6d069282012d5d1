/*
 * Checks what a tap on either picture of the list's first row does, and how the list reacts when
 * the screen it opened returns. tocar clicks the picture and reads back the request that
 * Robolectric captured. Each test checks that request's code and intent, then either drives the
 * opened screen or feeds a result back with receiveResult. Contacts and files are seeded through
 * Pruebas before abrirLista, which also runs the main screen's start-up import.
 */
package com.renrerex;

import static com.renrerex.ListaActivityTest.ANA;
import static com.renrerex.ListaActivityTest.abrirLista;
import static com.renrerex.ListaActivityTest.fila;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** The taps on a row's pictures and what the list does when the opened screen returns. */
@RunWith(RobolectricTestRunner.class)
public class FilasTest {

	@Before
	public void setUp() {
		Pruebas.preparar();
	}

	/**
	 * Taps the picture with the given id on row 0 and pops the next request started for a result,
	 * so a later call sees only requests made after this one.
	 */
	static IntentForResult tocar(ListaActivity lista, int imagen) {
		fila(lista, 0).findViewById(imagen).performClick();
		return shadowOf(lista).getNextStartedActivityForResult();
	}

	@Test
	public void elVisorMuestraYEliminaLaFotoDePerfil() throws Exception {
		Pruebas.contacto(1, "Ana", ANA, null);
		// Having a profile picture file is what makes this tap open the viewer;
		// sinFotoDePerfilAbreElChat covers the case without one.
		Pruebas.escribir(Pruebas.perfil(ANA), "perfil".getBytes());
		ListaActivity lista = abrirLista();

		IntentForResult visorPedido = tocar(lista, R.id.ivwhats);
		assertEquals(333, visorPedido.requestCode);
		Intent i = visorPedido.intent;
		assertEquals(VisorActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Pruebas.perfil(ANA).getAbsolutePath(), i.getStringExtra("imagePath"));
		assertEquals(ANA, i.getStringExtra("telefono"));

		// The viewer is built from the exact intent the list sent, so it reads the same imagePath
		// and telefono extras.
		VisorActivity visor = Robolectric.buildActivity(VisorActivity.class, i).setup().get();
		assertNotNull(((ImageView) visor.findViewById(R.id.giv_visor)).getDrawable());
		visor.findViewById(R.id.bsalir).performClick();
		assertTrue(visor.isFinishing());
		// Leaving through bsalir keeps the file; in this test only beliminar removes it.
		assertTrue(Pruebas.perfil(ANA).exists());

		visor = Robolectric.buildActivity(VisorActivity.class, i).setup().get();
		visor.findViewById(R.id.beliminar).performClick();
		assertTrue(visor.isFinishing());
		assertFalse(Pruebas.perfil(ANA).exists());
		assertEquals("Imagen ELIMINADA", ShadowToast.getTextOfLatestToast());

		// Sends the list a successful result for the viewer request. Because the profile file is
		// gone, the row's picture now shows the wasicon drawable.
		shadowOf(lista).receiveResult(i, Activity.RESULT_OK, null);
		ImageView perfil = (ImageView) fila(lista, 0).findViewById(R.id.ivwhats);
		assertEquals(R.drawable.wasicon, shadowOf(perfil.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sinFotoDePerfilAbreElChat() {
		Pruebas.contacto(1, "Ana", ANA, null);
		// Without a profile file, the same tap sends an ACTION_SENDTO smsto: intent for the
		// number, pinned to the com.whatsapp package.
		IntentForResult chat = tocar(abrirLista(), R.id.ivwhats);
		assertEquals(111, chat.requestCode);
		assertEquals(Intent.ACTION_SENDTO, chat.intent.getAction());
		assertEquals("smsto:" + ANA, chat.intent.getDataString());
		assertEquals("com.whatsapp", chat.intent.getPackage());
	}

	@Test
	public void alVolverDelContactoActualizaOEliminaSuFoto() throws Exception {
		Pruebas.contacto(7, "Ana", ANA, "vieja".getBytes());
		ListaActivity lista = abrirLista();

		IntentForResult contacto = tocar(lista, R.id.ivagenda);
		assertEquals(222, contacto.requestCode);
		assertEquals(Intent.ACTION_VIEW, contacto.intent.getAction());
		assertEquals("content://contacts/people/7", contacto.intent.getDataString());

		// Before the result arrives, the old photo row is removed and a new one is inserted for
		// raw id 7. On return the list then finds new bytes and rewrites the agenda PNG, and
		// terminarTareas lets that background work and its toast complete.
		quitarFotos(lista);
		Pruebas.fila(7, Photo.CONTENT_ITEM_TYPE, null, null, "nueva".getBytes());
		shadowOf(lista).receiveResult(contacto.intent, Activity.RESULT_OK, null);
		Pruebas.terminarTareas();
		assertArrayEquals("nueva".getBytes(), Files.readAllBytes(Pruebas.agenda(ANA).toPath()));
		assertEquals("Imagen ACTUALIZADA", ShadowToast.getTextOfLatestToast());

		contacto = tocar(lista, R.id.ivagenda);
		// This time no photo row is left, so on return the agenda PNG is deleted instead.
		quitarFotos(lista);
		shadowOf(lista).receiveResult(contacto.intent, Activity.RESULT_OK, null);
		Pruebas.terminarTareas();
		assertFalse(Pruebas.agenda(ANA).exists());
		assertEquals("Imagen ELIMINADA", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Matches on mimetype only, so every contact's photo row is removed.
	 */
	private static void quitarFotos(Activity lista) {
		lista.getContentResolver().delete(Data.CONTENT_URI, Data.MIMETYPE + " = ?",
				new String[] {Photo.CONTENT_ITEM_TYPE});
	}
}
