/*
 * Bundles the five views of one contact row (two ImageViews, a CheckBox and two TextViews) so code
 * that fills the row can reach them again without searching the view tree.
 */
package com.renrerex;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactoViewHolder {
	
	ImageView whatsImg;
	CheckBox check;
	ImageView agendaImg;
	TextView nombre;
	TextView numero;
	
	/**
	 * Leaves all five views null; set each one through its setter before using its getter.
	 */
	public ContactoViewHolder() {
		
	}
	
	public ContactoViewHolder(ImageView whatsImg, CheckBox check,
			ImageView agendaImg, TextView nombre, TextView numero) {
		super();
		this.whatsImg = whatsImg;
		this.check = check;
		this.agendaImg = agendaImg;
		this.nombre = nombre;
		this.numero = numero;
	}

	public ImageView getWhatsImg() {
		return whatsImg;
	}

	public void setWhatsImg(ImageView whatsImg) {
		this.whatsImg = whatsImg;
	}
	
	public ImageView getAgendaImg() {
		return agendaImg;
	}

	public void setAgendaImg(ImageView agendaImg) {
		this.agendaImg = agendaImg;
	}

	public CheckBox getCheck() {
		return check;
	}

	public void setCheck(CheckBox check) {
		this.check = check;
	}

	public TextView getNombre() {
		return nombre;
	}

	public void setNombre(TextView nombre) {
		this.nombre = nombre;
	}

	public TextView getNumero() {
		return numero;
	}

	public void setNumero(TextView numero) {
		this.numero = numero;
	}

}
