/*
 * Shows a profile form for name, sex and birth date in Korean or English, chosen by the device
 * display language, and pre-fills it from Name.txt on external storage. Pressing OK checks the
 * name, then a dialog offers to delete saved results. Either answer writes
 * "name(sex)year/month/day" plus a newline to Name.txt, and the Yes answer also empties
 * AMLKDr.txt. The activity then returns the name as the "data_name" extra with RESULT_OK. readFile
 * parses the same format back, splitting on the first '(' and ')' and on the first and last '/'.
 */
package com.solriNia.wifi.allmedicus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class My_Infor extends Activity implements View.OnClickListener {
	/**
	 * Display name of the current locale's language, compared with the Korean name to pick
	 * layouts, labels and messages.
	 */
	String local_Language;
    /**
     * Stays false until the name field is first tapped, so the pre-filled text is cleared only
     * once.
     */
    boolean name_chk;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	local_Language=""+getResources().getConfiguration().locale.getDisplayLanguage();
        
		if(local_Language.equals("한국어")){
			setContentView(R.layout.my_infor_kor);
		}else{
			setContentView(R.layout.my_infor);
		}
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
        name_chk=false;
        
        // Screen diagonal in inches, used to pick the padding
        DisplayMetrics matrix = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(matrix);
		int w = matrix.widthPixels;
		int h = matrix.heightPixels;
		float xdpi = matrix.xdpi;
		float ydpi = matrix.ydpi;
		// Example: 1080x1920 pixels at 480 dpi gives 2.25 by 4.0 inches, a diagonal of about 4.59,
		// which falls under 5.5 and takes the fixed small padding.
		float x_inch=w/xdpi;
		float y_inch=h/ydpi;
		double display=Math.sqrt(x_inch*x_inch+y_inch*y_inch);
		
		// These proportional values are kept only for diagonals from 5.5 up to under 9 inches; for
		// example h=1920 gives a top padding of 457 and a bottom of 64.
		int pad_Top=(int)(h/4.2);
		int pad_Bottom=h/30;
		int pad_Side=w/30;
		
       FrameLayout mMain = (FrameLayout)findViewById(R.id.frameLayout1);
       Button myOK=(Button)findViewById(R.id.Btn_OK);
       
       RadioButton radio_Male=(RadioButton)findViewById(R.id.radio0);
	   RadioButton radio_Female=(RadioButton)findViewById(R.id.radio1);
	   EditText Etext=(EditText) findViewById(R.id.editText1);
		
        if(display<5.5){
       	  pad_Top=90;
       	  pad_Bottom=5;
       	  pad_Side=10;
         }else if(display>=9){
        	 pad_Top=200;
        	 pad_Bottom=20;
        	 pad_Side=10;
        	 
        	 // On screens of 9 inches or more the OK button gets a fixed 150x110 pixel size,
        	 // anchored bottom centre.
        	 FrameLayout.LayoutParams applyButton=new FrameLayout.LayoutParams(150, 110, Gravity.BOTTOM | Gravity.CENTER);
       	     myOK.setLayoutParams(applyButton);
        }
        mMain.setPadding(pad_Side, pad_Top, pad_Side, pad_Bottom);
		
        // Runs before the listeners are attached, so a saved profile fills the fields before the
        // user can touch them.
        readFile();
		
        mMain.setOnClickListener(this);
        myOK.setOnClickListener(this);
        Etext.setOnClickListener(this);
	    
        if(local_Language.equals("한국어")){
			radio_Male.setText("남자");
			radio_Female.setText("여자");
		}
	   
	}
		  
	public void onClick(View v) { 
		if(v.getId()==R.id.Btn_OK) {
			DatePicker dateofbirthView = (DatePicker)findViewById(R.id.DatePicker01);
			final RadioGroup sexGroup = (RadioGroup)findViewById(R.id.radioGroup1);
			// The button and views are held in final locals because the dialog callbacks read them
			// after this method returns.
			final RadioButton sex = (RadioButton)findViewById(sexGroup.getCheckedRadioButtonId());
			String strSex = sex.getText().toString();
			final EditText Etext=(EditText) findViewById(R.id.editText1);
			Etext.requestFocus();
				
			if(Etext.getText().toString().equals("")) {
				if(local_Language.equals("한국어")) Toast.makeText(My_Infor.this, "이름이 없습니다.", Toast.LENGTH_SHORT).show();
				else Toast.makeText(My_Infor.this, "Enter your name.", Toast.LENGTH_SHORT).show();
				
			}else if(Etext.getText().toString().indexOf("(")!=-1) {
				if(local_Language.equals("한국어")) Toast.makeText(My_Infor.this, " '(' 는  사용 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				else Toast.makeText(My_Infor.this, "Do not use '(' letter.", Toast.LENGTH_SHORT).show();
				// A '(' would break readFile, which takes the name as everything before the first
				// '('.
				Etext.setText("");
			}else{
				
				Spanned myStr2=Html.fromHtml("<STRONG><FONT color=#ff0000> Save </FONT></STRONG><BR> Continue?");
				if(local_Language.equals("한국어")) myStr2 = Html.fromHtml("<STRONG><FONT color=#ff0000>  저장된 이전 혈당 결과값을 삭제 하시겠습니까?   </FONT></STRONG><BR> 삭제?");
			    else myStr2 = Html.fromHtml("<STRONG><FONT color=#ff0000>  Delete your Data?  </FONT></STRONG><BR> Delete?");
				
				String yestr="Yes";
				String nostr="NO";
				if(local_Language.equals("한국어")){
				   yestr = "네.";
				   nostr = "아니오.";
				}
				
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				// Not cancelable, so the dialog closes only through one of its two buttons.
				alt_bld.setMessage(myStr2)
			       .setCancelable(false)
			       .setPositiveButton(yestr, new DialogInterface.OnClickListener() { 
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Example: name Kim, Male, picked date 5 March 1990 gives
			        	   // "Kim(Male)1990/3/5\n". DatePicker months are zero-based, hence the
			        	   // +1.
			        	   String writeName=Etext.getText().toString()+"("+ sex.getText().toString()+")";
			        	   writeName +=dateofbirthView.getYear()+"/"+(dateofbirthView.getMonth()+1)+"/"+dateofbirthView.getDayOfMonth();
			        	   writeName+="\n";
			        	   // If the write fails, NwriteTxtResult has already shown the error, and
			        	   // the activity stays open without touching the results file.
			        	   if(!NwriteTxtResult(writeName, "/sdcard/allmedi/Name.txt")) return;
			        	   // Clear the stored results
			        	   NwriteTxtResult("", "/sdcard/allmedi/AMLKDr.txt");
							
							// The intent that started this activity is reused to carry the result
							// back.
							Intent intent = getIntent();
							String data_name=Etext.getText().toString();
							intent.putExtra("data_name", data_name);
							setResult(RESULT_OK, intent);
							finish();
							// Action for 'Yes' Button 
			           }
			       })
			       .setNegativeButton(nostr, new DialogInterface.OnClickListener() { 
			           public void onClick(DialogInterface dialog, int id) { 
			                // Action for 'NO' Button
			        	   String writeName=Etext.getText().toString()+"("+ sex.getText().toString()+")";
			        	   writeName +=dateofbirthView.getYear()+"/"+(dateofbirthView.getMonth()+1)+"/"+dateofbirthView.getDayOfMonth();
			        	   writeName+="\n";
			        	   // Same profile write as the Yes path, but the results file is kept.
			        	   if(!NwriteTxtResult(writeName, "/sdcard/allmedi/Name.txt")) return;
			           
							Intent intent = getIntent();
							String data_name=Etext.getText().toString();
							intent.putExtra("data_name", data_name);
							setResult(RESULT_OK, intent);
							finish();
			           
			           }
			       });
				AlertDialog alert = alt_bld.create(); 
				alert.show();
			}
		}else if(v.getId()==R.id.editText1) {
			EditText Etext=(EditText) findViewById(R.id.editText1);
			if(name_chk==false){
				Etext.setText("");
			    name_chk=true;
			}
		}else if(v.getId()==R.id.frameLayout1) {
			FrameLayout mMain = (FrameLayout)findViewById(R.id.frameLayout1);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Tapping the background hides the soft keyboard.
			imm.hideSoftInputFromWindow(mMain.getWindowToken(), 0);
		}

	}
	
	/**
	 * Overwrites the file, because the stream is opened without append. The text is encoded in the
	 * platform default charset. Any exception is shown as a toast and yields false.
	 */
	boolean NwriteTxtResult(String Results,String fileNames) {
	    
	    try {           
	        FileOutputStream fos = new FileOutputStream(fileNames);
	        fos.write(Results.getBytes());
			fos.close();        
        } catch (Exception e) {
        	Toast.makeText(My_Infor.this, ""+e.toString(), Toast.LENGTH_SHORT).show();
        	return false;
        	}
	    return true;
	}
	
	// Loads "name(sex)year/month/day" from Name.txt into the form
	void readFile(){
		EditText Etext=(EditText) findViewById(R.id.editText1);
        String strs="";
        RadioButton radio_Male=(RadioButton)findViewById(R.id.radio0);
	   RadioButton radio_Female=(RadioButton)findViewById(R.id.radio1);

		try {
          
			String filenames="/sdcard/allmedi/Name.txt";
		    FileInputStream fIn = new FileInputStream(filenames);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";
			// readLine strips line breaks and the lines are joined, so the trailing newline
			// written by onClick is gone.
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow;
			}
			myReader.close();
			strs=aBuffer;
			
			int ind=strs.indexOf("(");
			int indE=strs.indexOf(")");
			
			Etext.setText(strs.substring(0, ind));
			String strX=strs.substring(ind+1, indE);
			// Male is chosen when the text holds "남", which is part of the Korean male label, or
			// "Male". Anything else selects female.
			if(strX.indexOf("남")==-1 && strX.indexOf("Male")==-1){
			 radio_Female.setChecked(true);
			}else{
				radio_Male.setChecked(true);
			}
			DatePicker dateofbirthView = (DatePicker)findViewById(R.id.DatePicker01);
			
			String dateStr=strs.substring(indE+1);
			int indP=dateStr.indexOf("/");
			int indLP=dateStr.lastIndexOf("/");
			int _cYear=Integer.parseInt(""+dateStr.substring(0, indP));
			// The stored month is one-based and is converted back to zero-based; "1990/3/5" gives
			// year 1990, month 2, day 5.
			int _cMonth=Integer.parseInt(dateStr.substring(indP+1,indLP ))-1;
			int _cDay=Integer.parseInt((dateStr.substring(indLP+1)).replace("\n", ""));
			dateofbirthView.init(_cYear, _cMonth, _cDay, null);
			return;
		} catch (Exception e) {
			// Any failure, such as a missing file, a missing '(' or ')', or a non-numeric date
			// part, is swallowed. Fields set before the failure keep their new values.
			if(local_Language.equals("한국어")) ; 
		}
	}
}
