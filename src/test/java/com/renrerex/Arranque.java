/*
 * Starts MainActivity under Robolectric, runs its start-up work to the end, then prints the
 * activity's name and the resource names of the image buttons on screen. It finds those buttons by
 * walking depth-first from the content root.
 */
package com.renrerex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: mvn test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() {
		Pruebas.preparar();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The start-up work runs as AsyncTasks on the paused executor that Pruebas.preparar
		// installs, so it only finishes when this call drives it.
		Pruebas.terminarTareas();
		StringBuilder botones = new StringBuilder();
		ViewGroup raiz = (ViewGroup) main.findViewById(android.R.id.content);
		listar(raiz, botones);
		System.out.println(main.getClass().getSimpleName() + " en pantalla, botones:" + botones);
	}

	private static void listar(View v, StringBuilder botones) {
		// isShown is false when the view or any ancestor is not visible, so buttons inside hidden
		// containers are not listed.
		if (v instanceof ImageButton && v.isShown()) {
			botones.append(' ').append(v.getResources().getResourceEntryName(v.getId()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				listar(((ViewGroup) v).getChildAt(i), botones);
			}
		}
	}
}
