/*
 * Exercises the contact list screen: row order and content, the three marking buttons, photo
 * assignment and deletion behind a confirmation dialog, and opening the messaging app. Each test
 * seeds contacts, profile pictures and agenda PNGs through Pruebas, then opens the list with
 * abrirLista, which first runs the main screen's start-up import. Rows are read with fila, which
 * makes the ListView build its child views. FilasTest also uses these static helpers and ANA.
 */
package com.renrerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ListaActivityTest {

	static final String ANA = "34600000001", BERTA = "34600000002", CARLOS = "34600000003";

	@Before
	public void setUp() {
		Pruebas.preparar();
	}

	/** Opens the list as the user does: the main screen with its import, then its contacts button. */
	static ListaActivity abrirLista() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The import must finish before the click, or its task would still be pending when the
		// list starts.
		Pruebas.terminarTareas();
		main.findViewById(R.id.ibcontactos).performClick();
		// The started intent is only captured, not launched, so the list is then built from it by
		// hand.
		Intent abrir = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ListaActivity.class, abrir).setup().get();
	}

	static View fila(Activity lista, int posicion) {
		ListView lv = (ListView) lista.findViewById(R.id.listView1);
		// Without populateItems the ListView has no laid-out children, and getChildAt would return
		// null.
		shadowOf(lv).populateItems();
		return lv.getChildAt(posicion);
	}

	static CheckBox casilla(Activity lista, int posicion) {
		return (CheckBox) fila(lista, posicion).findViewById(R.id.cb1);
	}

	static boolean[] marcadas(Activity lista) {
		// The size is fixed at three because each test that calls this seeds exactly three
		// contacts.
		boolean[] m = new boolean[3];
		for (int i = 0; i < m.length; i++) {
			m[i] = casilla(lista, i).isChecked();
		}
		return m;
	}

	static void confirmar(Activity lista, int boton, int respuesta) {
		lista.findViewById(boton).performClick();
		// Clicks the chosen dialog button, then runs the pending tasks so the work and its toast
		// are done before the assertions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(respuesta).performClick();
		Pruebas.terminarTareas();
	}

	@Test
	public void listaLosContactosPorNombre() throws Exception {
		Pruebas.contacto(1, "Carlos", CARLOS, null);
		Pruebas.contacto(2, "Ana", ANA, null);
		Pruebas.contacto(3, "Berta", BERTA, "foto".getBytes());
		Pruebas.escribir(Pruebas.perfil(ANA), "perfil".getBytes());
		ListaActivity lista = abrirLista();

		assertEquals("v 1.14", ((TextView) lista.findViewById(R.id.tvtipo)).getText().toString());
		String[][] esperadas = {{"Ana", ANA}, {"Berta", BERTA}, {"Carlos", CARLOS}};
		for (int i = 0; i < esperadas.length; i++) {
			View v = fila(lista, i);
			assertEquals(esperadas[i][0], ((TextView) v.findViewById(R.id.tv_nombre)).getText().toString());
			assertEquals(esperadas[i][1], ((TextView) v.findViewById(R.id.tv_numero)).getText().toString());
			// Only Carlos, who has neither a profile picture nor a photo row, gets a disabled
			// checkbox.
			assertEquals(i < 2, v.findViewById(R.id.cb1).isEnabled());
		}
	}

	@Test
	public void marcaTodasNingunaYLasVacias() throws Exception {
		Pruebas.contacto(1, "Ana", ANA, "foto".getBytes());
		Pruebas.contacto(2, "Berta", BERTA, null);
		Pruebas.contacto(3, "Carlos", CARLOS, null);
		Pruebas.escribir(Pruebas.perfil(BERTA), "perfil".getBytes());
		ListaActivity lista = abrirLista();

		// Ana has a photo row, Berta has only a profile picture and Carlos has neither. Marking
		// all therefore skips Carlos, and marking the empty ones selects only Berta.
		lista.findViewById(R.id.bmarcartodo).performClick();
		assertArrayEquals(new boolean[] {true, true, false}, marcadas(lista));
		lista.findViewById(R.id.bdesmarcartodo).performClick();
		assertArrayEquals(new boolean[] {false, false, false}, marcadas(lista));
		lista.findViewById(R.id.bmarcarvacio).performClick();
		assertArrayEquals(new boolean[] {false, true, false}, marcadas(lista));
	}

	@Test
	public void asignaLasFotosDePerfilMarcadas() throws Exception {
		Pruebas.contacto(1, "Ana", ANA, null);
		Pruebas.contacto(2, "Berta", BERTA, null);
		Pruebas.contacto(3, "Carlos", CARLOS, null);
		Pruebas.escribir(Pruebas.perfil(ANA), "perfil-ana".getBytes());
		Pruebas.escribir(Pruebas.perfil(BERTA), "perfil-berta".getBytes());
		ListaActivity lista = abrirLista();
		casilla(lista, 0).performClick();
		casilla(lista, 1).performClick();

		// Cancelling with the negative button writes neither a photo row nor an agenda file for
		// Ana.
		confirmar(lista, R.id.ibactualiza, AlertDialog.BUTTON_NEGATIVE);
		assertNull(Pruebas.foto(1));
		assertFalse(Pruebas.agenda(ANA).exists());

		// Confirming copies each marked contact's profile picture bytes into its photo row and, as
		// Berta shows, into its agenda PNG. The toast reports the count, 2, and unmarked Carlos
		// stays without a photo.
		confirmar(lista, R.id.ibactualiza, AlertDialog.BUTTON_POSITIVE);
		assertEquals("2 Imágenes ACTUALIZADAS", ShadowToast.getTextOfLatestToast());
		assertArrayEquals("perfil-ana".getBytes(), Pruebas.foto(1));
		assertArrayEquals("perfil-berta".getBytes(), Pruebas.foto(2));
		assertArrayEquals("perfil-berta".getBytes(), Files.readAllBytes(Pruebas.agenda(BERTA).toPath()));
		assertNull(Pruebas.foto(3));
		// Every checkbox is cleared after the update.
		assertArrayEquals(new boolean[] {false, false, false}, marcadas(lista));
	}

	@Test
	public void eliminaSoloLasFotosMarcadas() throws Exception {
		Pruebas.contacto(1, "Ana", ANA, "foto-ana".getBytes());
		Pruebas.contacto(2, "Berta", BERTA, "foto-berta".getBytes());
		Pruebas.contacto(3, "Carlos", CARLOS, null);
		ListaActivity lista = abrirLista();
		casilla(lista, 0).performClick();

		// Only the marked Ana loses both her photo row and her agenda PNG, while Berta keeps both.
		confirmar(lista, R.id.ibeliminar, AlertDialog.BUTTON_POSITIVE);
		assertEquals("1 Imágenes ELIMINADAS", ShadowToast.getTextOfLatestToast());
		assertNull(Pruebas.foto(1));
		assertFalse(Pruebas.agenda(ANA).exists());
		assertArrayEquals("foto-berta".getBytes(), Pruebas.foto(2));
		assertTrue(Pruebas.agenda(BERTA).exists());
	}

	@Test
	public void abreLaAppDeMensajeriaSoloSiEstaInstalada() throws Exception {
		Pruebas.contacto(1, "Ana", ANA, "foto".getBytes());
		ListaActivity lista = abrirLista();
		// With no launcher activity for com.whatsapp known to the package manager, the tap starts
		// nothing.
		lista.findViewById(R.id.ivwhatsa).performClick();
		assertNull(shadowOf(lista).getNextStartedActivity());

		ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
		IntentFilter lanzador = new IntentFilter(Intent.ACTION_MAIN);
		lanzador.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers a launcher activity for com.whatsapp in the shadow package manager so the next
		// tap can resolve it.
		shadowOf(lista.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(lista.getPackageManager()).addIntentFilterForActivity(main, lanzador);
		casilla(lista, 0).performClick();
		lista.findViewById(R.id.ivwhatsa).performClick();

		Intent abierta = shadowOf(lista).getNextStartedActivity();
		assertEquals(main, abierta.getComponent());
		// Returning from the messaging app clears the box that was marked before the tap.
		shadowOf(lista).receiveResult(abierta, Activity.RESULT_OK, null);
		assertFalse(casilla(lista, 0).isChecked());
	}
}
