/*
 * Lists the device's contacts that have a WhatsApp data row, each shown with its WhatsApp profile
 * picture and a cached copy of its address-book photo, and lets the user copy the checked WhatsApp
 * pictures into contact photos or delete those photos. listaContactos rebuilds arraylist from the
 * contacts provider and binds AdapterGuia to it. Checkboxes write straight into the Contacto
 * objects, and the two batch tasks read those flags back while walking the same query in the same
 * order. Child activities are started with request codes, and onActivityResult uses those codes to
 * reload the list or to re-export one contact's photo. lvposicion carries the first visible row
 * across each reload so the scroll position comes back.
 */
package com.renrerex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListaActivity extends Activity {

	ImageView ivwhatsa, ivagen;
	Button bmarcartodos, bdesmarcartodos, beliminar, bsalir, bmarcarvacios;
	ImageButton ibactualizar, ibeliminar;
	ListView lvlista;
	/**
	 * PDG is a determinate bar shared by both batch tasks, with its maximum set to the checked
	 * count. PDG2 is an indeterminate spinner for the single-photo export.
	 */
	ProgressDialog PDG, PDG2;
	/**
	 * Filled by listaContactos in display-name order and handed by reference to AdapterGuia, so
	 * checkbox changes land here. The background tasks pair each cursor row with the entry at the
	 * same index.
	 */
	ArrayList<Contacto> arraylist= new ArrayList<Contacto>();
	Contacto objContacto;
	/**
	 * Saved before leaving the list or rebuilding it, then given to setSelection afterwards,
	 * because each rebuild sets a new adapter and the list returns to the top.
	 */
	int lvposicion;
	TextView tvversion;
	/**
	 * Set by openAgenda before opening a contact, and read in onActivityResult for request 222 to
	 * choose which number to re-export.
	 */
	String num_tel;
	
	@Override
	protected void onCreate( Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so the no-title and fullscreen
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView( R.layout.activity_lista );

		lvlista= (ListView) findViewById(R.id.listView1);
		bmarcartodos= (Button) findViewById(R.id.bmarcartodo);
		bdesmarcartodos= (Button) findViewById(R.id.bdesmarcartodo);
		bmarcarvacios= (Button) findViewById(R.id.bmarcarvacio);
		ivwhatsa= (ImageView) findViewById(R.id.ivwhatsa);
		ivagen= (ImageView) findViewById(R.id.ivagen);
		tvversion= (TextView) findViewById(R.id.tvtipo);
		ibactualizar= (ImageButton) findViewById(R.id.ibactualiza);
		ibeliminar= (ImageButton) findViewById(R.id.ibeliminar);
		
		PDG = new ProgressDialog(this);
		PDG.setMessage("");
		PDG.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		PDG.setIndeterminate(false);
		// The back key cannot dismiss it. The cancel listener closes the activity only if the
		// dialog is cancelled from code.
		PDG.setCancelable(false);
		PDG.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		PDG2= new ProgressDialog(this);
		PDG2.setMessage("");
		PDG2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		PDG2.setIndeterminate(true);
		PDG2.setCancelable(false);
		PDG2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		//version
		tvversion.setText("v 1.14");
		
	//iniciar metodos
		try
		{
			// The first load leaves every row unchecked. If loading throws, the exception is
			// swallowed and the list stays empty.
			listaContactos("desmarcados");
		} catch (FileNotFoundException e) {} 
		catch (IOException e) {}

		ivwhatsa.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The app counts as installed only when it has a launch intent. Otherwise the tap
				// does nothing.
				if(isAppInstalled("com.whatsapp"))
				{
					Intent intent = new Intent();
					String paquete= "com.whatsapp";
					String clase= "com.whatsapp.Main";
					ComponentName cn= new ComponentName(paquete, clase);
					intent.setComponent(cn);
					lvposicion=  lvlista.getFirstVisiblePosition();
					// The scroll position is saved first, because request 444 makes
					// onActivityResult rebuild the list and restore it.
					startActivityForResult(intent, 444);
				}
			}
		});
		
		bmarcartodos.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				lvposicion=  lvlista.getFirstVisiblePosition();
				try
				{
					// Mode "marcados" checks every checkable row. Like the other two buttons, this
					// reloads everything from the provider rather than toggling the rows already
					// shown.
					listaContactos("marcados");
				}
				catch(Exception e)
				{
				}
				lvlista.setSelection(lvposicion);
			}
		});
		
		bdesmarcartodos.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				lvposicion=  lvlista.getFirstVisiblePosition();
				try
				{
					listaContactos("desmarcados");
				}
				catch(Exception e)
				{
				}
				lvlista.setSelection(lvposicion);

			}
		});
		
		bmarcarvacios.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				lvposicion=  lvlista.getFirstVisiblePosition();
				try
				{
					// Mode "vacios" checks only the checkable rows whose contact has no PHOTO_ID,
					// so it selects contacts that do not yet have an agenda photo.
					listaContactos("vacios");
				}
				catch(Exception e)
				{
				}
				lvlista.setSelection(lvposicion);
			}
		});
		
		ibactualizar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				AlertDialog.Builder mensaje = new AlertDialog.Builder(ListaActivity.this);
				mensaje.setMessage("¿Realmente desea ASIGNAR las fotos marcadas a los contactos de su agenda?");
				mensaje.setTitle("Confirmacion");
				mensaje.setPositiveButton("SI", new DialogInterface.OnClickListener()
				{
				    @Override
					public void onClick(DialogInterface dialog, int id)
				    {
				    	// The update runs on a background thread after the user confirms.
				    	// dialog.cancel closes only this confirmation.
				    	AT_ActImgAgenda aia= new AT_ActImgAgenda();
				    	aia.execute(1);
				    	dialog.cancel();
				    }
				});
				mensaje.setNegativeButton("NO", new DialogInterface.OnClickListener()
				{
				    @Override
					public void onClick(DialogInterface dialog, int id)
				    {
				    	dialog.cancel();
				    }
				});
				mensaje.show();
				
			}
		});
		
		ibeliminar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				AlertDialog.Builder mensaje = new AlertDialog.Builder(ListaActivity.this);
				mensaje.setMessage("¿Realmente desea ELIMINAR las fotos marcadas de la agenda?");
				mensaje.setTitle("Confirmacion");
				mensaje.setPositiveButton("SI", new DialogInterface.OnClickListener()
				{
				    @Override
					public void onClick(DialogInterface dialog, int id)
				    {
				    	// The deletion task acts only on the rows that are checked when the user
				    	// confirms.
				    	AT_EliImgAgenda eia= new AT_EliImgAgenda();
				    	eia.execute(1);
				    	dialog.cancel();
				    }
				});
				mensaje.setNegativeButton("NO", new DialogInterface.OnClickListener()
				{
				    @Override
					public void onClick(DialogInterface dialog, int id)
				    {
				    	dialog.cancel();
				    }
				});
				mensaje.show();
			}
		});

	}
	//FIN METODO ONCREATE

	public void listaContactos(String marcados) throws FileNotFoundException, IOException
	{
		// Rebuilds the list from scratch on every call. The mode picks the check state:
		// "desmarcados" leaves rows unchecked, "marcados" checks them, "vacios" checks those
		// without a photo, and any other string leaves all unchecked.
		arraylist.clear();
		Uri URI = ContactsContract.Data.CONTENT_URI ; 
		String [ ] proyection = { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.Contacts.PHOTO_ID };
		// The same selection and display-name ordering are used by openAgenda and by the three
		// tasks. The batch tasks rely on getting rows in this same order to line them up with
		// arraylist by index.
		String where =  ContactsContract.CommonDataKinds.Phone.DATA1+" like '%@s.whatsapp.net' and " + ContactsContract.CommonDataKinds.Phone.DATA3 +" like '%whatsapp%'";
		String orderby= ContactsContract.Contacts.DISPLAY_NAME+" ASC";
		@SuppressWarnings("deprecation")
		Cursor cursor = getContentResolver().query(URI, proyection, where , null, orderby);
		if (cursor.moveToFirst())
		{
			do
			{
				String nombre= cursor.getString(0);
				// The number before the "@" of the WhatsApp id is the key for both picture folders
				// and for matching rows in the tasks.
				String numero= cursor.getString(1).split("@")[0];
				boolean checable=false;
				String path1= Environment.getExternalStorageDirectory().getAbsolutePath() +"/W_C/Agenda/"+numero+".png";
				File f1 = new File(path1);
				String path2= Environment.getExternalStorageDirectory().getAbsolutePath() +"/WhatsApp/Profile Pictures/"+numero+".jpg";
				File f2 = new File(path2);
				// A row can be checked if either the cached agenda picture or the WhatsApp picture
				// exists. With neither file, it stays unchecked in every mode, and the adapter
				// disables its checkbox.
				if(f1.exists() || f2.exists())
				{
					checable=true;
				}			
				boolean checked=false;
				if(checable)
				{
					if(marcados.equals("desmarcados"))
					{checked=false;}
					if(marcados.equals("marcados"))
					{checked=true;}
					if(marcados.equals("vacios"))
					{checked=cursor.isNull(2);}
				}
				// PHOTO_ID is null when the contact has no photo. This is recorded for every row,
				// whether or not it can be checked.
				boolean sinfoto=cursor.isNull(2);
				objContacto= new Contacto(nombre, numero, checked, checable, sinfoto);
				arraylist.add(objContacto);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		// A new adapter is built over the same arraylist on each rebuild, which is why callers
		// restore lvposicion afterwards.
		AdapterGuia adapter=new AdapterGuia(this, arraylist);
        lvlista.setAdapter(adapter);		
	}
	
	public void mens(String men)
	{
		Toast.makeText(this, men, Toast.LENGTH_LONG).show();
	}
	public void dialogo(String men)
	{
		AlertDialog.Builder mensaje = new AlertDialog.Builder(ListaActivity.this);
		mensaje.setMessage(men);
		mensaje.setPositiveButton("SALIR", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		mensaje.show();
	}
	/**
	 * Loads a bitmap through the content resolver from a URI given as a string. Parse or read
	 * failures reach the caller.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap getbitmap(String uri) throws FileNotFoundException, IOException
	{
		Bitmap bm= MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(uri));
		return bm;
	}
	
	/**
	 * Counts the entries whose isFotoagenda() is true, with one linear pass over arraylist.
	 */
	public int numfotosagen()
	{
		int contador=0;
		for(int i=0; i<arraylist.size(); i++)
		{
			Contacto conta= arraylist.get(i);
			if(conta.isFotoagenda())
			{
				contador++;
			}
		}
		return contador;		
	}
	/**
	 * Gives the progress maximum for both batch tasks. A result of 0 keeps their dialog from
	 * showing.
	 */
	public int numImgSeleccionadas()
	{
		int contador=0;
		for(int i=0; i<arraylist.size(); i++)
		{
			Contacto conta= arraylist.get(i);
			if(conta.isChecked())
			{contador++;}
		}
		return contador;		
	}
		
	/**
	 * Returns the index of the first entry with an equal number, or -1 when there is none.
	 */
	public int posicionpornumero(String numero)
	{
		int index=-1;
		for(int i=0; i<arraylist.size(); i++)
		{
			Contacto conta= arraylist.get(i);
			if(conta.getNumero().equals(numero))
			{
				index= i;
				break;
			}
		}
		return index;		
	}

	void openWhatsapp(String numero)
	{ 
		// An smsto: intent restricted to the WhatsApp package. Request 111 makes onActivityResult
		// reload the list when the user returns.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numero));
		intent.setPackage("com.whatsapp");  
		startActivityForResult(intent,111);
	}

	boolean isAppInstalled(String packageName)
	{
	  // A package with no launcher activity gets a null intent here and is reported as not
	  // installed.
	  Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
	  if (mIntent != null) 
	  {
		  return true;
	  } 
	  else 
	  {
		  return false;
	  }
	}
	
	/**
	 * Repeats the main query and opens the contact viewer for each row whose number equals num. If
	 * several rows match, one activity is started for each. Any failure is ignored.
	 */
	void openAgenda(String num)
	{
		try
		{
			Uri uri1= ContactsContract.Data.CONTENT_URI;
			String [ ] proyection1= {ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};
			String where1= ContactsContract.CommonDataKinds.Phone.DATA1+" like '%@s.whatsapp.net' and " + ContactsContract.CommonDataKinds.Phone.DATA3 +" like '%whatsapp%'";
			String orderby1= ContactsContract.Contacts.DISPLAY_NAME+" ASC";
			@SuppressWarnings("deprecation")
			Cursor cursor = getContentResolver().query(uri1, proyection1, where1 , null, orderby1);
		    if(cursor.moveToFirst())
		    {
		    	do
			    {
		    		String numero=cursor.getString(0).split("@")[0];
		    		if(numero.equals(num))
		    		{
		    			String raw_id_con=cursor.getString(1);
		    			// Stored before launching so that, on return with request 222,
		    			// AT_Imp1ImgAgen knows which number to export.
		    			num_tel= numero;
		    			// The legacy people URI is built with the row's RAW_CONTACT_ID appended.
		    			Intent i= new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/people/"+raw_id_con));
	    		          startActivityForResult(i, 222 ); 
		    		}
	    		}
			    while(cursor.moveToNext());
		    }
		    cursor.close();
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			if(requestCode == 111 || requestCode == 333 || requestCode == 444 )
			{
				listaContactos("desmarcados");
				lvlista.setSelection( lvposicion );
			}
			if(requestCode == 222 )
			{
				AT_Imp1ImgAgen iia= new AT_Imp1ImgAgen();
				iia.execute(num_tel);
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * View-holder adapter. The row listeners are created once per inflated view and always find
	 * their Contacto through the checkbox tag, so recycled rows act on the item they currently
	 * show.
	 */
	public class AdapterGuia extends ArrayAdapter<Contacto> 
	{
		private final Activity context;
		private final List<Contacto> list;
		
	  public AdapterGuia(Activity context, List<Contacto> list) 
	  {
		super(context, R.layout.item_list, list);
	    this.context = context;
	    this.list = list;
	  }
	  
	  @SuppressLint("InflateParams")
	  @Override
	  public View getView(int position, View  convertView, ViewGroup parent) 
	  {
	    View view;
	    if (convertView == null) 
	    {
	      LayoutInflater inflater = context.getLayoutInflater();
	      view = inflater.inflate(R.layout.item_list, null);
	      
	      // Declared final so the anonymous listeners below can reach the same holder for the life
	      // of this view.
	      final ContactoViewHolder viewHolder = new ContactoViewHolder();
	      viewHolder.whatsImg= (ImageView) view.findViewById(R.id.ivwhats);
	      viewHolder.check = (CheckBox) view.findViewById(R.id.cb1);
	      viewHolder.agendaImg= (ImageView) view.findViewById(R.id.ivagenda);
	      viewHolder.nombre = (TextView) view.findViewById(R.id.tv_nombre);
	      viewHolder.numero= (TextView) view.findViewById(R.id.tv_numero);
	      
	      viewHolder.check.setOnCheckedChangeListener(new OnCheckedChangeListener()
	      {
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	        {
              // Reads the tag at event time rather than capturing a Contacto, because the tag is
              // swapped each time the view is rebound.
              Contacto con = (Contacto) viewHolder.check.getTag();  	   
              con.setChecked(buttonView.isChecked());
	        }
	      });
	      
	      viewHolder.whatsImg.setOnClickListener(new OnClickListener() 
	      {
			public void onClick(View v) 
			{
		    	Contacto con = (Contacto) viewHolder.check.getTag();
				String imagePath= Environment.getExternalStorageDirectory().getAbsolutePath() +"/WhatsApp/Profile Pictures/"+con.getNumero()+".jpg";
				File f = new File(imagePath);
				// If the WhatsApp picture exists, it is opened in VisorActivity with request 333.
				// Otherwise a chat is opened with request 111. Both cases reload the list on
				// return.
				if(f.exists())
				{
					Intent intent = new Intent(ListaActivity.this, VisorActivity.class);
					intent.putExtra("imagePath", imagePath);
					intent.putExtra("telefono", con.getNumero());
					lvposicion=  lvlista.getFirstVisiblePosition();
					startActivityForResult(intent, 333);
				}
				else
				{
					lvposicion=  lvlista.getFirstVisiblePosition();
					openWhatsapp(con.getNumero());
				}
				
			}
		});
	      
	      viewHolder.agendaImg.setOnClickListener(new OnClickListener() 
	      {
	  		public void onClick(View v) 
	  		{
	  	    	Contacto con = (Contacto) viewHolder.check.getTag();
	  	    	lvposicion=  lvlista.getFirstVisiblePosition();
	  	    	openAgenda(con.getNumero());
	  		}
	  	  });
	      
	      view.setTag(viewHolder);
	      // The tag must be set before setChecked further down. setChecked fires the listener,
	      // which writes into the tagged Contacto, so an old tag would overwrite the previous
	      // item's flag.
	      viewHolder.check.setTag(list.get(position));
	    } 
	    else 
	    {
	      view = convertView;
	      ((ContactoViewHolder) view.getTag()).check.setTag(list.get(position));
	    }
	    
	    ContactoViewHolder holder = (ContactoViewHolder) view.getTag();
	    String path1= Environment.getExternalStorageDirectory().getAbsolutePath() +"/WhatsApp/Profile Pictures/"+list.get(position).getNumero()+".jpg";
		File f1 = new File(path1);
		// The WhatsApp picture is decoded only for checkable rows whose jpg exists. Every other
		// row shows the default icon, so a recycled view never keeps another contact's bitmap.
		if(list.get(position).isChecable())
		{
			if(f1.exists())
			{   
				// The full file is decoded on every bind, on the UI thread.
				Bitmap bm1= BitmapFactory.decodeFile(path1);
				holder.whatsImg.setImageBitmap(bm1);
			}
			else
			{
				holder.whatsImg.setImageResource(R.drawable.wasicon);
			}
		}
		else 
		{
			holder.whatsImg.setImageResource(R.drawable.wasicon);
		}
	    holder.check.setChecked(list.get(position).isChecked());
	    // Rows with neither picture get a disabled checkbox, matching the checable flag set in
	    // listaContactos.
	    holder.check.setEnabled(list.get(position).isChecable());
	    String path3= Environment.getExternalStorageDirectory().getAbsolutePath() +"/W_C/Agenda/"+list.get(position).getNumero()+".png";
		File fa = new File(path3);
		if(fa.exists())
		{
			Bitmap bm2 = BitmapFactory.decodeFile(path3);
			holder.agendaImg.setImageBitmap(bm2);
		}
		else
		{
			// Falls back to the default face icon when there is no cached agenda picture for this
			// number.
			holder.agendaImg.setImageResource(R.drawable.faceicon);
		}
	    holder.nombre.setText(list.get(position).getNombre());
	    holder.numero.setText(list.get(position).getNumero());
	    return view;
	  }
	}

	/**
	 * Copies each checked contact's WhatsApp picture into a new contact photo row and into the
	 * cache folder, then reports the count.
	 */
	private class AT_ActImgAgenda extends AsyncTask<Integer, Integer, Integer>
	{
		int cant=0;
		protected Integer doInBackground( Integer... params) 
		{
			int tipo= params[0];
			// Any failure ends the whole loop silently. cant still gets the photos assigned so far.
			try
			{
				Uri uri = ContactsContract.Data.CONTENT_URI;
				String[] proyection = { ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
				String where = ContactsContract.CommonDataKinds.Phone.DATA1+" like '%@s.whatsapp.net' and "+ ContactsContract.CommonDataKinds.Phone.DATA3 +" like '%whatsapp%'";
			    String orderby = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +" ASC";
			    Cursor cursor = getContentResolver().query(uri, proyection, where, null, orderby );
			    int contador=0;
			    // Starts at -1 so that the first cursor row is paired with arraylist index 0. It
			    // advances on every row, even when no jpg exists.
			    int con=-1;
			    try
			    {
			    if(cursor.moveToFirst())
			    {
			    	do
				    {
			    		String numero=cursor.getString(0).split("@")[0];
			    		String conid=cursor.getString(1);
			    		String rawid="";
			    		con=con+1;
			    		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatsApp/Profile Pictures/"+numero+".jpg";
			    		File f= new File(path);
			    		if(f.exists())
			    		{
			    			Contacto conta= arraylist.get(con);
			    			// The number check only acts when the row at this index still holds
			    			// the same contact as the list entry. If it does not, the row is
			    			// skipped.
			    			if(conta.isChecked() && numero.equals(conta.getNumero()) )
			    			{
			    				FileInputStream fis = new FileInputStream(f);
			    				ByteArrayOutputStream bos= new ByteArrayOutputStream();
			    				byte[] buf = new byte[1024];
			    				try 
			    				{
			    				    // Reads the whole jpg into memory in 1024-byte chunks. A read
			    				    // error keeps the bytes read so far.
			    				    for (int readNum; (readNum = fis.read(buf)) != -1;) 
			    				    {
			    				        bos.write(buf, 0 , readNum);	//write buffer to bos 
			    				    }
			    				} 
			    				catch (IOException ex)
			    				{
			    				}
			    				byte[] photoBytes = bos.toByteArray();
			    				bos.close();
			    				fis.close();
			    				try
			    				{
			    					Uri uri2=ContactsContract.Data.CONTENT_URI;
				    				String []proyection2= {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};
				    		    	// Looks up a raw contact id through the contact's phone data
				    		    	// row and takes the first match. If the lookup fails or finds
				    		    	// nothing, rawid stays empty.
				    		    	String where2= ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" ='"+conid+"' AND "+ ContactsContract.Data.MIMETYPE +" = '"+ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE+"'";	
			    					Cursor cursor2= getContentResolver().query(uri2, proyection2, where2 , null, null);
			    
				    		  		if(cursor2.moveToFirst())
				    		  		{
				    		  				rawid= cursor2.getString(0);
				    		  		}
				    		    	cursor2.close();
			    				}
			    				catch(Exception e)
			    				{
			    				}
			    				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
								// Inserts a new Photo row marked super primary for that raw
								// contact. A separate batch is applied for each contact.
								ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
										.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawid)
										.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
										.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
										.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photoBytes)
										.build());
								getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
								contador=contador+1;
								// The same bytes are also written to the cache folder, so after
								// the reload the row shows its agenda picture.
								String path2=Environment.getExternalStorageDirectory().getAbsolutePath()+"/W_C/Agenda/"+numero+".png";
								FileOutputStream fos = new FileOutputStream(path2);
								try
								{
									fos.write(photoBytes);
								}
								finally
								{
									fos.close();
								}
								// Progress is the running count of photos assigned, against a
								// maximum of the checked count.
								publishProgress(contador);
								num_tel=numero;
			    			}
			    		}
				    }
				    while(cursor.moveToNext());
			    }
			    }
			    finally
			    {
			    cursor.close();
			    // Set in finally so that onPostExecute still sees the partial count when a later
			    // row throws.
			    cant=contador;
			    }
			}
			catch(Exception e)
			{
			}
			return tipo;
		}
		
		protected void onProgressUpdate(Integer... values) 
		{
			PDG.setProgress(values[0]);
		}
		protected void onPreExecute() 
		{
			// With nothing checked, no dialog appears, yet the task still runs and reports 0.
			int num=numImgSeleccionadas();
			if(num>0)
			{
			PDG.setMessage("Actualizando imágenes de agenda");	
			PDG.setMax(num);
			PDG.show();
			}
		}
		
		protected void onPostExecute( Integer result)
		{
			// Calling dismiss is harmless when onPreExecute did not show the dialog.
			PDG.dismiss();
			mens(cant+" Imágenes ACTUALIZADAS");
			try
			{
				// Reloading after the update clears every check and refreshes both thumbnail
				// columns.
				listaContactos("desmarcados");
			} catch (FileNotFoundException e) {} 
			catch (IOException e) {}
			lvlista.setSelection(lvposicion );
		}

		@Override
		protected void onCancelled()
		{
			mens("Tarea CANCELADA");
		}
	}//fin tarea asincro
	
	/**
	 * Removes the contact photo and the cached picture of each checked contact, then reports the
	 * count.
	 */
	private class AT_EliImgAgenda extends AsyncTask<Integer, Integer, Integer> 
	{
		int cant=0;
		
		protected Integer doInBackground(Integer... params)
		{
			int tipo=params[0];
			try
			{
				Uri uri= ContactsContract.Data.CONTENT_URI;
				String []proyection= {ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
		    	String where= ContactsContract.CommonDataKinds.Phone.DATA1+" like '%@s.whatsapp.net' and "+ ContactsContract.CommonDataKinds.Phone.DATA3 +" like '%whatsapp%'";	
		    	String orderby= ContactsContract.Contacts.DISPLAY_NAME+" ASC";
		    	Cursor cursor= getContentResolver().query(uri, proyection, where , null, orderby);
		    	int contador=0;
		    	int con=-1;
		    	try
		    	{
		    	if(cursor.moveToFirst())
			    {
			    	do
				    {
			    		String numero= cursor.getString(0).split("@")[0];
			    		String conid= cursor.getString(1);
			    		con=con+1;
			    		// Same index pairing with arraylist as in AT_ActImgAgenda. The row is only
			    		// touched when the list entry is checked and holds the same number.
			    		Contacto conta= arraylist.get(con);
			    		if(conta.isChecked() && numero.equals(conta.getNumero()))
		    			{
				    	try
				    	{
				    		Uri uri2= ContactsContract.Data.CONTENT_URI;
		    				String []proyection2= {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};
		    		    	// Unlike the update task, this lookup has no MIMETYPE filter, so it
		    		    	// returns one row for each data row of the contact and the same raw id
		    		    	// can repeat. Once the first delete has run, the later ones match
		    		    	// nothing.
		    		    	String where2= ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" ='"+conid+"'";	
		    		    	Cursor cursor2= getContentResolver().query(uri2, proyection2, where2 , null, null);
				    		if(cursor2.moveToFirst())
				    		{
				    			do
				    			{
				    				String rawid= cursor2.getString(0);
				    				String mimeType= ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
				    				ArrayList<ContentProviderOperation> ops2 = new ArrayList<ContentProviderOperation>();
									// Deletes every Photo row of that raw contact, selected by
									// MIME type and raw id.
									ops2.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
										.withSelection(ContactsContract.Data.MIMETYPE + " = ? AND "
											+ ContactsContract.Data.RAW_CONTACT_ID + " = ?",new String[] { mimeType, rawid })
										.build());
									getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops2);
				    			}
				    			while(cursor2.moveToNext());
				    		}
				    		cursor2.close();
				    	}
				    	catch(Exception e)
				    	{
				    	}
				    	// The cached picture is deleted and the row counted even when the provider
				    	// delete above failed.
				    	String path3=Environment.getExternalStorageDirectory().getAbsolutePath()+"/W_C/Agenda/"+numero+".png";
					    File file= new File(path3);
					    file.delete();
					    contador=contador+1;
					    publishProgress(contador);
					    num_tel=numero;
						}
				    }
				    while(cursor.moveToNext());
			    }
		    	}
		    	finally
		    	{
			    cursor.close();
			    cant=contador;
		    	}
			}
			catch(Exception e)
			{
			}
			return tipo;
		}
		
		protected void onProgressUpdate(Integer... values) 
		{
			PDG.setProgress(values[0]);
		}
		
		/**
		 * Uses the same checked-count maximum as the update task, so the bar fills as contador
		 * climbs.
		 */
		protected void onPreExecute() 
		{
			int num=numImgSeleccionadas();
			if(num>0)
			{
				PDG.setMessage("Eliminando imágenes de agenda");	
				PDG.setMax(num);
				PDG.show();
			}
		}
		
		protected void onPostExecute(Integer result) 
		{
			try
			{
				// The list is rebuilt before the dialog is dismissed, so the deleted pictures are
				// already gone from the rows when the toast appears.
				listaContactos("desmarcados");
			} catch (FileNotFoundException e) {} 
			catch (IOException e) {}
			PDG.dismiss();	
			mens(cant+" Imágenes ELIMINADAS");
			lvlista.setSelection(lvposicion );
		}
		@Override
		protected void onCancelled() 
		{
			mens("Tarea CANCELADA");
		}
	}//fin tarea asincro

	/**
	 * Brings the cached agenda picture of one number in line with the address book after the
	 * contact viewer returns.
	 */
	@SuppressLint("InlinedApi")
	private class AT_Imp1ImgAgen extends AsyncTask<String, Integer, String>
	{
		protected String doInBackground(String... params) 
		{
			// This parameter shadows the activity field of the same name. It holds the number
			// passed from onActivityResult.
			String num_tel=params[0];
			// Stays empty when no row matches or nothing changes, and then onPostExecute shows no
			// toast. If several rows match, the last outcome wins.
			String result="";
			String path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/W_C/Agenda";
			try
			{
				Uri URI = ContactsContract.Data.CONTENT_URI ; 
				String [ ] proyection = {ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.Contacts.PHOTO_ID };
				String where =  ContactsContract.CommonDataKinds.Phone.DATA1+" like '%@s.whatsapp.net' and " + ContactsContract.CommonDataKinds.Phone.DATA3 +" like '%whatsapp%'";
				String orderby= ContactsContract.Contacts.DISPLAY_NAME+" ASC";
				Cursor cursor = getContentResolver().query(URI, proyection, where , null, orderby);
				if (cursor.moveToFirst())
				{
					do
					{
						String numero= cursor.getString(0).split("@")[0];
						boolean fotonull=cursor.isNull(1);
						if(numero.equals(num_tel))
						{
							// The contact has no photo now, so a leftover cached picture is
							// deleted.
							if(fotonull)
							{
								File f = new File(path+"/"+numero+".png");
								if(f.exists())
								{
									if(f.delete())
									{
										result="eliminada";
									}
								}
							}
							else
							{
								// PHOTO_ID holds the _id of the data row that stores the photo, so
								// appending it to Data.CONTENT_URI addresses that row directly.
								int id= cursor.getInt(1); 
								Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
								Cursor cursor2 = getContentResolver().query(photoUri, new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
								try
								{
									if (cursor2.moveToFirst())
									{
										byte[] fotoarray = cursor2.getBlob(0);
										// Overwrites the cached picture with the photo blob that
										// is in the address book now.
										FileOutputStream fos = new FileOutputStream(path+"/"+numero+".png");
										try
										{
											fos.write(fotoarray);
										}
										finally
										{
											fos.close();
										}
										result="actualizada";
									}
								}
								catch(Exception e)
								{
								}
								cursor2.close();							
							}
						}
					}
					while(cursor.moveToNext());
				}
				cursor.close();
			}
			catch(Exception e)
			{
			}
			return result;
		}
		
		protected void onProgressUpdate(Integer... values)
		{
			
		}
		/**
		 * The spinner is indeterminate because only one contact is handled.
		 */
		protected void onPreExecute() 
		{
			PDG2.setMessage("Actualizando");
			PDG2.show();
		}
		protected void onPostExecute(String result) 
		{
			try
			{
				listaContactos("desmarcados");
			} catch (FileNotFoundException e) {} 
			catch (IOException e) {}
			PDG2.dismiss();
			// The toast depends on result, and the list has already been rebuilt with every row
			// unchecked.
			if(result.equals("actualizada"))
			{
				mens("Imagen ACTUALIZADA");
			}
			if(result.equals("eliminada"))
			{
				mens("Imagen ELIMINADA");
			}
			lvlista.setSelection(lvposicion );
		}
		@Override
		protected void onCancelled() 
		{
			mens("Tarea CANCELADA");
		}
	}//fin AT_Imp1ImgAgen 
}//clase
