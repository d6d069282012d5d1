/*
 * Shows the start screen and, as soon as it is created, copies contact photos from the contacts
 * provider into W_C/Agenda on external storage, one file per number. An AsyncTask does the copy:
 * onPreExecute sizes and shows a progress dialog from numfotosagen, doInBackground writes files
 * and reports a running count, and onPostExecute dismisses the dialog. One button opens
 * ListaActivity; the other shows the bundled manual in a WebView dialog.
 */
package com.renrerex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity{

	ImageButton ibcontactos, ibayuda;
	ProgressDialog PDG;
	String fuente="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView below, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
		setContentView(R.layout.activity_main);
		
		ibcontactos = (ImageButton)findViewById(R.id.ibcontactos);
		ibayuda = (ImageButton)findViewById(R.id.ibayuda);
		
		PDG = new ProgressDialog(this);
        PDG.setMessage("");
        PDG.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        PDG.setIndeterminate(false);
        // With cancelable false, the back key cannot dismiss the dialog; the listener below closes
        // the activity only if the dialog is cancelled some other way.
        PDG.setCancelable(false);
        PDG.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MainActivity.this.finish();
			}
		});
		
		AT_ImpImgAgen ai = new AT_ImpImgAgen();
		// The argument 1 is carried through and returned as the task result, which onPostExecute
		// ignores.
		ai.execute(1);
		
        ibcontactos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, ListaActivity.class);
				MainActivity.this.startActivity(i);
			}
		});
        
        ibayuda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog manual = new Dialog(MainActivity.this);
				manual.setContentView(R.layout.manual_view);
				manual.setTitle("  MANUAL DE USUARIO");
				WebView wv = (WebView) manual.findViewById(R.id.webView1);
				
				wv.loadUrl("file:///android_asset/manual/index.html");
				manual.show();
			}
		});
	}
	
	public void mens(String men){
		Toast t = Toast.makeText(MainActivity.this, men, Toast.LENGTH_LONG);
		t.show();
	}
	
	@SuppressLint("InlinedApi")
	private class AT_ImpImgAgen extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			
			int tipo = params[0];
			int contador =0;
			
			//PARA SOLO CONTACTOS ENTRE WhatsApp Y LA AGENDA
			
			String dir_des = Environment.getExternalStorageDirectory().getAbsolutePath()+"/W_C/Agenda";
			File destAgenda = new File(dir_des);
			new EliminaCarpeta(destAgenda);
			// mkdirs creates W_C/Agenda and any missing parent folders, so the FileOutputStream
			// calls below can open files there.
			destAgenda.mkdirs();
			
			String[] proyection = {
					ContactsContract.Data.DATA1,
					ContactsContract.Data.PHOTO_ID
			};
			
			// Keeps only rows whose DATA1 matches the suffix pattern and whose DATA3 matches the
			// substring pattern; numfotosagen repeats this filter, so its count equals the photo
			// rows handled here.
			String where = ContactsContract.Data.DATA1+" like '%@s.whatsapp.net' and " +
					ContactsContract.Data.DATA3 + " like '%whatsapp%'";
			        
			Uri URI = ContactsContract.Data.CONTENT_URI;
			
			Cursor cursor = MainActivity.this.getContentResolver().query(URI, proyection, where, null, null);
			
			if (cursor.moveToFirst()) {
				do{
					// The number before the "@" of DATA1 names the file.
					String numero = cursor.getString(0).split("@")[0];
						
					boolean hayfoto = !cursor.isNull(1);
					
					if(hayfoto){
						int id = cursor.getInt(1);
						Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
						Cursor photoCursor = MainActivity.this.getContentResolver().query(photoUri, new String[] {ContactsContract.Data.DATA15}, null, null, null);
						// Any exception while reading or writing this one photo is caught, so the
						// loop goes on to the next row.
						try {
							if (photoCursor.moveToFirst()) {
								byte[] fotoarray = photoCursor.getBlob(0);
							
								FileOutputStream fos = new FileOutputStream(dir_des+"/"+numero+".png");
								
								try {
									fos.write(fotoarray);
								} finally {
									fos.close();
								}
								
							}
						
						} catch (Exception e) {
							
						}
						
						photoCursor.close();
						
						// The count rises for every row with a PHOTO_ID, even when no file was
						// written, so it ends at the maximum that numfotosagen set.
						contador++;
						publishProgress(contador);
					}
				}while (cursor.moveToNext());
			}
			cursor.close();
						
			return tipo;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			PDG.setProgress(values[0]);
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; when there are no photos, the dialog is
			// never shown.
			if (numfotosagen() > 0){
				PDG.setMessage("Importando imágenes de la agenda");
        		PDG.setMax(numfotosagen());
        		PDG.show();
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			PDG.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			mens("Tarea CANCELADA");
		}
	}
	
	public Bitmap damebitmap(String uri) throws FileNotFoundException, IOException{
		
		  Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uri));
		  
		  return bm;	  
	}
	
	/**
	 * Counts filtered Data rows with a non-null PHOTO_ID; for example, three rows with photos and
	 * two without give 3, which becomes the progress maximum.
	 */
	public int numfotosagen(){
		
		int contador=0;
		
		Uri URI = ContactsContract.Data.CONTENT_URI;
		String[] proyection = {ContactsContract.Data.PHOTO_ID};
		String where = ContactsContract.Data.DATA1+" like '%@s.whatsapp.net' and " +
				ContactsContract.Data.DATA3 + " like '%whatsapp%'";
        
		Cursor cursor = getContentResolver().query(URI, proyection, where, null, null);
		
		if (cursor.moveToFirst()) {
    		do{
    			if (!cursor.isNull(0)){
    				contador++;
    			}
    		}while (cursor.moveToNext());
    	}
		
		cursor.close();
		
		return contador;
	}
}
