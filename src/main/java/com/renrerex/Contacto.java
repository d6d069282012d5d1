/*
 * Holds one contact entry as plain mutable state: a name, a number, a row id and three independent
 * flags (checked, checable, fotoagenda), read and written through getters, setters and two
 * toggles. No rule ties the flags together, so checked can be true while checable is false.
 */
package com.renrerex;

public class Contacto {
	
	protected String nombre;
	protected String numero;
	protected boolean checked;
	protected boolean checable;
	protected boolean fotoagenda;
	protected long id;
	
	
	/**
	 * Leaves id at its default of 0; use the six-argument constructor or setId once a row id is
	 * known.
	 */
	public Contacto(String nombre, String numero, boolean checked,
			boolean checable, boolean fotoagenda) {
		super();
		this.nombre = nombre;
		this.numero = numero;
		this.checked = checked;
		this.checable = checable;
		this.fotoagenda = fotoagenda;
	}


	public Contacto(String nombre, String numero, boolean checked,
			boolean checable, boolean fotoagenda, long id) {
		super();
		this.nombre = nombre;
		this.numero = numero;
		this.checked = checked;
		this.checable = checable;
		this.fotoagenda = fotoagenda;
		this.id = id;
	}


	public String getNombre() {
		return nombre;
	}


	public void setNombre(String nombre) {
		this.nombre = nombre;
	}


	public String getNumero() {
		return numero;
	}


	public void setNumero(String numero) {
		this.numero = numero;
	}


	public boolean isChecked() {
		return checked;
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Inverts checked, so two calls in a row restore the starting value; toggleChecable works the
	 * same way for checable.
	 */
	public void toggleChecked() {
		this.checked = !this.checked;
	}


	public boolean isChecable() {
		return checable;
	}


	public void setChecable(boolean checable) {
		this.checable = checable;
	}
	
	public void toggleChecable() {
		this.checable = !this.checable;
	}


	public boolean isFotoagenda() {
		return fotoagenda;
	}


	public void setFotoagenda(boolean fotoagenda) {
		this.fotoagenda = fotoagenda;
	}


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}

}
