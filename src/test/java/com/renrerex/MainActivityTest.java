/*
 * Checks the main screen: its buttons, the start-up import of contact photos into W_C/Agenda with
 * a progress dialog, and the help dialog with the bundled manual. Pruebas.terminarTareas drives
 * the import to its end. Assertions made before that call see the dialog still showing, and those
 * made after it see the finished result.
 */
package com.renrerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Pruebas.preparar();
	}

	@Test
	public void muestraSusBotonesYAbreLaLista() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Pruebas.terminarTareas();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ibayuda).getVisibility());
		assertTrue(main.findViewById(R.id.ibcontactos).performClick());
		assertEquals(ListaActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void importaLasFotosDeLaAgendaAlArrancar() throws Exception {
		Pruebas.contacto(1, "Ana", "34600000001", "foto-ana".getBytes());
		Pruebas.contacto(2, "Berta", "34600000002", "foto-berta".getBytes());
		Pruebas.contacto(3, "Carlos", "34600000003", null);
		// This PNG belongs to a number that has no contact. After the import it no longer exists,
		// since the folder then holds only the two expected files.
		Pruebas.escribir(Pruebas.agenda("34699999999"), "vieja".getBytes());

		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog progreso = ShadowDialog.getLatestDialog();
		assertTrue(progreso.isShowing());
		Pruebas.terminarTareas();

		assertFalse(progreso.isShowing());
		// Carlos has no photo row, so no PNG is written for him.
		String[] pngs = new File(Environment.getExternalStorageDirectory(), "W_C/Agenda").list();
		Arrays.sort(pngs);
		assertArrayEquals(new String[] {"34600000001.png", "34600000002.png"}, pngs);
		assertArrayEquals("foto-berta".getBytes(), Files.readAllBytes(Pruebas.agenda("34600000002").toPath()));
	}

	@Test
	public void sinFotosNoMuestraProgreso() {
		Pruebas.contacto(1, "Ana", "34600000001", null);
		Robolectric.buildActivity(MainActivity.class).setup();
		Pruebas.terminarTareas();
		// With no photo rows at all, no dialog is ever created.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void laAyudaMuestraElManual() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Pruebas.terminarTareas();
		main.findViewById(R.id.ibayuda).performClick();

		Dialog manual = ShadowDialog.getLatestDialog();
		assertTrue(manual.isShowing());
		WebView wv = (WebView) manual.findViewById(R.id.webView1);
		// The WebView is checked only for the URL it was asked to load. The asset is read
		// separately to show that the file exists and holds the expected heading.
		assertEquals("file:///android_asset/manual/index.html", shadowOf(wv).getLastLoadedUrl());
		try (InputStream in = main.getAssets().open("manual/index.html")) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Manual de usuario"));
		}
	}
}
