package com.renrerex;

import java.io.File;

/**
 * Borra la carpeta dada con todo lo que contiene.
 */
public class EliminaCarpeta {

	public EliminaCarpeta(File carpeta) {
		File[] hijos = carpeta.listFiles();
		if (hijos != null) {
			for (File hijo : hijos) {
				new EliminaCarpeta(hijo);
			}
		}
		carpeta.delete();
	}
}
