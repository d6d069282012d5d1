/*
 * Shows one image in a zoomable GestureImageView, taken from the "imagePath" extra, with buttons
 * to close the screen or delete the image. Delete removes the file at that same path, shows a
 * toast only when the deletion succeeds, and closes the activity either way.
 */
package com.renrerex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.polites.android.GestureImageView;

import java.io.File;

/**
 * Activity creada para mostrar una imagen de forma ampliada.
 */
public class VisorActivity extends Activity {
	
	GestureImageView giw_visor;
	Button bsalir, beliminar;
	String imagePath, telefono;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		setContentView(R.layout.activity_visor);
		
		giw_visor = (GestureImageView) findViewById(R.id.giv_visor);
		bsalir = (Button)findViewById(R.id.bsalir);
		beliminar = (Button)findViewById(R.id.beliminar);
		
		Intent intent = getIntent();
		// The launching intent must carry extras with imagePath, and it must be a plain file path,
		// since it is both parsed into a Uri for display and opened as a File for deletion.
		Bundle bundle = intent.getExtras();
		imagePath = bundle.getString("imagePath");
		telefono = bundle.getString("telefono");
		
		Uri uri = Uri.parse(imagePath);
		giw_visor.setImageURI(uri);
		
		bsalir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				VisorActivity.this.finish();
			}
		});
		
		beliminar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				File f = new File(imagePath);
				if(f.exists()){
					if(f.delete()){
						mens("Imagen ELIMINADA");
					}
				}
				VisorActivity.this.finish();
			}
		});
	}
	
	public void mens(String men){
		Toast t = Toast.makeText(VisorActivity.this, men, Toast.LENGTH_LONG);
		t.show();
	}
	
}
