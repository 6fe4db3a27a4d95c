/*
 * Shows the readings stored as comma-separated lines in a text file on external storage as a list,
 * and lets the user delete one after a confirmation dialog. readFile parses every line into a
 * Person row (value plus a detail string) held in m_results and binds it through PersonAdapter. A
 * row tap or a row's delete button passes the row index to deleteResult, which rewrites the file
 * without that line. The listener then clears m_results and calls readFile again. Labels and
 * layout switch to Korean when the device display language is Korean.
 */
package com.solriNia.wifi.allmedicus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Result extends ListActivity {
	TextView selection;	
	String locallanguage="";	
	String[] items = new String[] {"lorem"};
	private long  pviselect =0;
	ArrayList<Person> m_results = new ArrayList<Person>();
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		locallanguage=getResources().getConfiguration().locale.getDisplayLanguage();
		// The display language name is compared as text, so only a locale whose display language
		// reads exactly this string selects the Korean layout and labels.
		if(locallanguage.equals("한국어")){		
			setContentView(R.layout.listview_kor);
		} 
		else{				
			setContentView(R.layout.listview);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		float x =dm.xdpi;
		float y =dm.ydpi;
		// Pixels divided by dpi give inches (int over float gives a float). Example: 1080 px at
		// 400 dpi is 2.7 and 1920 px at 400 dpi is 4.8, so the diagonal is sqrt(7.29 + 23.04),
		// about 5.51.
		float a=w/x;
		float b=h/y;
		// screen diagonal in inches
		double display = Math.sqrt(a*a+b*b);
		FrameLayout mMain = (FrameLayout)findViewById(R.id.frameLayout1) ;	
		// Top padding depends on the diagonal: under 5.5 inches gives 90, 9 or more gives 150,
		// otherwise 140. The 5.51 example falls in the middle band and gets 140.
		int pad_Top=140;
		if(display<5.5){pad_Top=90;}
		else if(display>=9){pad_Top=150;}
		else{pad_Top=140;}			
		mMain.setPadding(0, pad_Top, 0, 0);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		readFile();
		
	}
	
	void readFile(){				
		// This adapter is replaced at the end of the method, after the file has been read.
		setListAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, items));
		try {
			BufferedReader myReader=null;
			String filenames="/sdcard/allmedi/AMLKDr.txt";
	 		String strLine="";
	 		File myFile = new File(filenames);
	 		if(myFile.isFile()==true){
				FileInputStream fIn = new FileInputStream (filenames);
				myReader = new BufferedReader(new InputStreamReader(fIn));			
				while((strLine = myReader.readLine()) != null)  {
					if(strLine!=null) {
						// Each line needs at least four fields; a shorter line throws, the catch
						// shows a toast, reading stops, and the rows added so far are still bound
						// below. Rows are added in file order, so list position i is always file
						// line i, which deleteResult relies on.
						String StrArray[] = strLine.split(",");		
						// Example: "a,120,2,b" gives the detail "a b PostMeal" (or the Korean
						// label) and the value "120". Field 2 values other than 0, 1 and 2 fall
						// back to the normal label.
						String txtStr=StrArray[0]+" "+StrArray[3];
						if(locallanguage.equals("한국어")){
								if(StrArray[2].equals("0")){txtStr=txtStr+" 보통";}
								else if(StrArray[2].equals("1")){txtStr=txtStr+" 식전";}
								else if(StrArray[2].equals("2")){txtStr=txtStr+" 식후";}
								else{txtStr=txtStr+" 보통";} 
							}
							else{
								if(StrArray[2].equals("0")){txtStr=txtStr+" Normal";}
								else if(StrArray[2].equals("1")){txtStr=txtStr+" PreMeal";}
								else if(StrArray[2].equals("2")){txtStr=txtStr+" PostMeal";}
								else{txtStr=txtStr+" Normal";}
							}
						// Field 1 becomes the value, which getView parses as an int, so it must be
						// an integer string.
						Person p1 = new Person(StrArray[1], txtStr);
						m_results.add(p1);
					}
				 }			
				myReader.close();
			}
			}catch(Exception e){
				Toast.makeText(this, "Nothing", Toast.LENGTH_SHORT).show();
				
			}
		PersonAdapter m_adapter = new PersonAdapter(Result.this, R.layout.row, m_results);
		setListAdapter(m_adapter);
		
			
	}

	/**
	 * Copies every line except the zero-based index xi, adding a newline to each kept line, then
	 * overwrites the file. Example: lines L0, L1, L2 with xi 1 give "L0\nL2\n". If the file is
	 * missing nothing is written.
	 */
	void deleteResult(long xi){		
		int ci=0;
		try {
			BufferedReader myReader=null;
			String filenames="/sdcard/allmedi/AMLKDr.txt";
	 		String strLine="";
	 		String str="";
	 		File myFile = new File(filenames);
	 		if(myFile.isFile()==true){
				FileInputStream fIn = new FileInputStream (filenames);
				myReader = new BufferedReader(new InputStreamReader(fIn));			
				while((strLine = myReader.readLine()) != null)  {
					if(strLine!=null) {
						if(ci!=xi){str=str+strLine+"\n";}
						ci++;
						}
				 }			
				myReader.close();
				NwriteTxtResult(str,filenames);
			}			
			}catch(Exception e){
				Toast.makeText(this, "Nothing", Toast.LENGTH_SHORT).show();
				
			}
		
	}	
	void writeTxtResult(String Results){
		try{
			FileOutputStream fos = openFileOutput("AMLKDr.txt", MODE_WORLD_READABLE);
		      fos.write(Results.getBytes());
		      fos.close();			
		}catch(Exception e){}
	}
	/**
	 * Replaces the whole content of the file at the given path with Results; a failure shows the
	 * exception text in a toast.
	 */
	void NwriteTxtResult(String Results,String fileNames){
		try{
		      FileOutputStream fos = new FileOutputStream (fileNames);
		      fos.write(Results.getBytes());
		      fos.close();			
		}catch(Exception e){
			Toast.makeText(this, ""+e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// For an ArrayAdapter the item id is the position, so this is the row and file line index.
		// It is kept in a field so the dialog listener can read it later.
		pviselect=id;	
		Spanned Hmlstr=Html.fromHtml("<STRONG><FONT color=#ff0000> \u00b0\u00e1\u00b0\u00fa\u00b0\u00aa \u00bb\u00e8\u00c1\u00a6 </FONT></STRONG>"+"<BR> \u00bb\u00e8\u00c1\u00a6 \u00c7\u00d5\u00b4\u00cf\u00b4\u00d9.");		
		if(locallanguage.equals("한국어")){
			Hmlstr=Html.fromHtml("<STRONG><FONT color=#FFFFFF > "+m_results.get(position).value+"mg/dL </FONT></STRONG>"+"<BR> 삭제하겠습니까?.");
		}
		else{
			Hmlstr=Html.fromHtml("<STRONG><FONT color=#ff0000> "+m_results.get(position).value+"mg/dL </FONT></STRONG>"+"<BR> Delete?.");
		}
		String yestr="Yes";String nostr="NO";
		if(locallanguage.equals("한국어")){yestr="예";nostr="아니오";}
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		// With cancel disabled the dialog closes only through its two buttons.
		alt_bld.setMessage(Hmlstr)
				.setCancelable(false)
				.setPositiveButton(yestr, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							   							
								deleteResult(pviselect);
								// readFile appends to m_results, so the list must be emptied first
								// or every row would appear twice.
								m_results.clear();								
								readFile();
								
							}
				})
				.setNegativeButton(nostr, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
							     // Action for 'NO' Button
						     	 dialog.cancel();
						     	 
						}
				});		
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	
	/**
	 * Holds one reading: value is the numeric text and detail is the prebuilt description line.
	 */
	class Person {

		private String value = "";
		private String detail = "";

		public Person(String _Value, String _Detail) {
			value = _Value;
			detail = _Detail;
		}

		public String getValue() {
			return value;
		}

		public String getDetail() {
			return detail;
		}
	}
	private class PersonAdapter extends ArrayAdapter<Person> {

		private ArrayList<Person> items;

		public PersonAdapter(Context context, int textViewResourceId,
				ArrayList<Person> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// A recycled row view is reused, so every branch below must overwrite the texts and
			// the listener.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			
			final Person p = items.get(position);
			
			if (p != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);
				Button bttn = (Button) v.findViewById(R.id.btn_row);
				if(locallanguage.equals("한국어")){
					bttn.setText(" 삭제   ");
				}
				else{
					bttn.setText("Delete");
				}
				// A new listener is set on each bind, capturing this row's position; it runs the
				// same confirm, delete and reload sequence as a row tap.
				bttn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {		
			    
				Spanned Hmlstr=Html.fromHtml("<STRONG><FONT color=#ff0000> \u00b0\u00e1\u00b0\u00fa\u00b0\u00aa \u00bb\u00e8\u00c1\u00a6 </FONT></STRONG>"+"<BR> \u00bb\u00e8\u00c1\u00a6 \u00c7\u00d5\u00b4\u00cf\u00b4\u00d9.");                	                	
         		if(locallanguage.equals("한국어")){         			
         			Hmlstr=Html.fromHtml("<STRONG><FONT color=#FFFFFF > "+m_results.get(position).value+"mg/dL </FONT></STRONG>"+"<BR> 삭제하겠습니까?");
         		}
         		else{
         			Hmlstr=Html.fromHtml("<STRONG><FONT color=#ff0000> "+m_results.get(position).value+"mg/dL </FONT></STRONG>"+"<BR> Delete?");
         		}
         		String yestr="Yes";String nostr="NO";
         		if(locallanguage.equals("한국어")){yestr="예";nostr="아니오";}
         		AlertDialog.Builder alt_bld = new AlertDialog.Builder(Result.this);
		        alt_bld.setMessage(Hmlstr)
		        		.setCancelable(false)
		        		.setPositiveButton(yestr, new DialogInterface.OnClickListener() {
             		      public void onClick(DialogInterface dialog, int id) {

             		    	 deleteResult(position);
										m_results.clear();								
										readFile();
            	                                
             		      }
             	            })
             	   .setNegativeButton(nostr, new DialogInterface.OnClickListener() {
             	      public void onClick(DialogInterface dialog, int id) {
             	        // Action for 'NO' Button
             	    	 dialog.cancel();
             	    }
             	});
             	//Creating dialog box
             	AlertDialog alert = alt_bld.create();             	
             	alert.show();
				}
				});
				if (tt != null) {
					String goodtext="";String Nottext="";
					if(!locallanguage.equals("한국어")){
						goodtext="";Nottext="";
					}
					Spanned Hmlstr=Html.fromHtml("<STRONG><FONT color=#ff0000> </FONT></STRONG>");
					// Color bands: 70 or less is yellow, 71 to 139 is white, over 140 is red.
					// Exactly 140 matches no branch and is shown as plain text.
					if(Integer.parseInt(p.getValue()) <= 70){
						Hmlstr=Html.fromHtml("<STRONG><FONT color=#FFFF00>" +p.getValue() +" mg/dL "+Nottext+"</FONT></STRONG> ");
						tt.setText(Hmlstr);
					}else{
						
						if(Integer.parseInt(p.getValue()) < 140){	
							Hmlstr=Html.fromHtml("<STRONG><FONT color=#FFFFFF>" +p.getValue() +" mg/dL "+goodtext+"</FONT></STRONG> ");
							tt.setText(Hmlstr);
						}else{
							if(Integer.parseInt(p.getValue()) > 140){	
								Hmlstr=Html.fromHtml("<STRONG><FONT color=#FF0000>" +p.getValue() +" mg/dL "+Nottext+"</FONT></STRONG> ");
								tt.setText(Hmlstr);
							}else{
								tt.setText(p.getValue());
							}
						}
					}
				}
				if (bt != null) {
					bt.setText(p.getDetail());
				}
			}

			return v;
		}
	}
}
