/*
 * Lets the user enter one glucose reading with its date, time and meal state (normal, before a
 * meal or after a meal), and saves it as a comma-separated line in a text file on external
 * storage. onCreate sizes the padding from the screen's physical diagonal. When the display
 * language is Korean, it swaps in Korean images and labels. It also sets the date and time labels
 * to the current moment. The picker dialogs write into shared fields and redraw those labels, and
 * saving reads the labels back. Saving rewrites the whole file with the new line merged in by
 * date, then asks whether to enter another value.
 */
package com.solriNia.wifi.allmedicus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Add extends Activity implements View.OnClickListener 
{
	/**
	 * Display name of the device language. Every Korean-versus-English choice in this activity
	 * compares it with the Korean name.
	 */
	private String local_Language = "";

	
	/**
	 * Date and time chosen by the pickers. onCreate sets them to the current time. mMonth is
	 * 0-based, as Calendar uses.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMin;

    /**
     * Called when the date dialog is confirmed. It stores the picked date and refreshes the date
     * label, which is what addSaveResult later reads.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDateDisplay();
                }
            };
    /**
     * Called when the time dialog is confirmed. It stores the hour and minute and refreshes the
     * time label.
     */
    private final TimePickerDialog.OnTimeSetListener mTimeSetListenr =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMin = minute;
                updateTimeDisplay();
            	}
            };

	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    	local_Language = getResources().getConfiguration().locale.getDisplayLanguage();
		setContentView(R.layout.add);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        
        DisplayMetrics matrix = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(matrix);
        
        int info_Width = matrix.widthPixels;
        int info_Height = matrix.heightPixels;
        
        float info_Density_X = matrix.xdpi;
        float info_Density_Y = matrix.ydpi;
        
        // Physical width and height in inches come from pixels divided by dots per inch. For
        // example, 480x800 px at 240 dpi gives 2 by about 3.33 inches, so the diagonal is about
        // 3.9 inches.
        float x_inchs = info_Width /info_Density_X;
        float y_inchs = info_Height /info_Density_Y ;
        
        double display_Inchs = Math.sqrt(x_inchs * x_inchs + y_inchs * y_inchs);
        
        // Default padding scales with the screen. An 800 px tall screen gives a top padding of
        // 190, and the bottom padding is 26.
        int pad_Top = (int) (info_Height/4.2);
        int pad_Bottom = info_Height/30;
        int pad_Side = info_Width/30;
        
        
        FrameLayout mMain = (FrameLayout)findViewById(R.id.frameLayout1);
        Button addOK = (Button) findViewById(R.id.add_Btn_OK);
        TextView addResultTitle = (TextView) findViewById(R.id.add_Lab_Result_Title);
        TextView addDateTitle = (TextView) findViewById(R.id.add_Lab_Date_Title);
        TextView addTimeTitle = (TextView) findViewById(R.id.add_Lab_Time_Title);
        TextView addDateChange = (TextView) findViewById(R.id.add_Set_DateText);
        TextView addTimeChange = (TextView) findViewById(R.id.add_Set_TimeText);
        
        TextView textView1  = (TextView) findViewById(R.id.textView1);
        TextView textView2  = (TextView) findViewById(R.id.textView2);
        RadioButton addNormal = (RadioButton) findViewById(R.id.add_radio0);
        RadioButton addPreMeal = (RadioButton) findViewById(R.id.add_radio1);
        RadioButton addPostMeal = (RadioButton) findViewById(R.id.add_radio2);

        // Screens under 5.5 inches and screens of 9 inches or more use fixed padding instead. The
        // large ones also get a fixed 150x110 save button anchored bottom-centre.
        if(display_Inchs < 5.5)
        {
        	pad_Top = 90;
        	pad_Bottom = 5;
            pad_Side = 10;
        }
        else if(display_Inchs >= 9.0)
        {
        	pad_Top = 200;
        	pad_Bottom = 20;
            pad_Side = 10;
        	addOK.setLayoutParams(new FrameLayout.LayoutParams(150, 110, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    	local_Language = getResources().getConfiguration().locale.getDisplayLanguage();
        mMain.setPadding(pad_Side, pad_Top, pad_Side, pad_Bottom);
        
        if(local_Language.equals("한국어")) 
        {
        	mMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_bk_kor));
        	addOK.setBackgroundDrawable(getResources().getDrawable(R.drawable.xml_save_kor));
        	addResultTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.result_kor));
        	addDateTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.date_kor));
        	addTimeTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_kor));
        	addNormal.setText("보통");
        	addPreMeal.setText("식전");
        	addPostMeal.setText("식후");
        	textView1.setText("*식후 2시간 이후 140 mg/dL 이하");
        	textView2.setText("*저혈당 70 mg/dL 이하  ");
        }  

		addOK.setOnClickListener(this);
		addDateChange.setOnClickListener(this);
		addTimeChange.setOnClickListener(this);
		mMain.setOnClickListener(this);
        
        // The first pickers and labels show the moment the activity opens.
        final Calendar calen = Calendar.getInstance();
        mYear = calen.get(Calendar.YEAR);
        mMonth= calen.get(Calendar.MONTH);
        mDay = calen.get(Calendar.DAY_OF_MONTH);
        mHour = calen.get(Calendar.HOUR_OF_DAY);
        mMin = calen.get(Calendar.MINUTE);
        updateDateDisplay();
        updateTimeDisplay();
        
	}	
	@Override
	public void onClick(View view) 
	{
		

		if(view.getId() == R.id.add_Btn_OK)
		{
			
	        // A blank field only shows a toast, so nothing is written to the file.
	        final EditText addResultT = (EditText) findViewById(R.id.add_Result_Text);
			if( (""+addResultT.getText()).equals(""))
			{
				if(local_Language.equals("한국어"))  Toast.makeText(Add.this,"혈당값을 입력하세요.", Toast.LENGTH_SHORT).show();
				else Toast.makeText(Add.this,"Enter your result.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				String yestr = "Yes";
				String nostr = "NO";
				if(local_Language.equals("한국어"))
				{
					yestr = "예";
					nostr = "아니요";
				}
				// The record is written before the dialog appears, so both buttons act on a value
				// that is already saved.
				addSaveResult();
				Spanned htmlStr = Html.fromHtml("<STRONG><FONT color=#ff0000> Saved result. </FONT></STRONG><BR> Continue?");
				if(local_Language.equals("한국어"))  htmlStr = Html.fromHtml("<STRONG><FONT color=#ff0000> 결과값이 저장되었습니다. </FONT></STRONG><BR> 계속 입력 하시겠습니까?");
				
				final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				// The dialog cannot be dismissed without a choice. Yes clears only the value field
				// and keeps the date, time and meal choice for the next entry.
				alt_bld.setMessage(htmlStr).setCancelable(false).setPositiveButton(yestr,
						        new DialogInterface.OnClickListener() {
									
						        	public void onClick(DialogInterface dialog, int id) {
						        		
						        		addResultT.setText("");
						        	
						        	    }
						        });			
				// No closes the activity and returns to the previous screen.
				alt_bld.setNegativeButton(nostr,
                        new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
                        });
				
				AlertDialog alert = alt_bld.create();
				alert.show();
			}
		}
		else if (view.getId() == R.id.add_Set_DateText) 
		{
			// Id 0 opens the date picker and id 1 the time picker, as built in onCreateDialog.
			showDialog(0);
		}
		else if (view.getId() == R.id.add_Set_TimeText) 
		{
			showDialog(1);
		}
		else if (view.getId() == R.id.frameLayout1) 
		{
			// A tap on the background hides the soft keyboard.
			FrameLayout mMain = (FrameLayout)findViewById(R.id.frameLayout1);
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mMain.getWindowToken(), 0);
		}
	}	
    /**
     * Builds the managed dialog for each id. Android creates a managed dialog once and then reuses
     * it, so the starting values come from the fields as they were at the first open. The time
     * picker uses a 24-hour view to match the HH:mm label.
     */
    protected final Dialog onCreateDialog(int intID) {
        switch (intID) {

        case 0: {
            return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        case 1: {
        	return new TimePickerDialog(this,mTimeSetListenr, mHour, mMin, true);

        }
	        
        }

        return null;
    }
    /**
     * Writes the date as yyyy-MM-dd with zero padding. For example, mMonth 2 and mDay 5 become
     * "-03-05". The text is later parsed by checkLastDate and stored as field 0.
     */
    private void updateDateDisplay() {
    	TextView addSetDate = (TextView)findViewById(R.id.add_Set_DateText);

    	addSetDate.setText(
    		new StringBuilder()
    		// Month is 0 based so add 1
            .append(mYear).append("-")
            .append(String.format("%02d",(mMonth + 1))).append("-")
            .append(String.format("%02d",mDay)));
    }    
    /**
     * Writes the time as HH:mm, the form that checkLastDate parses and that is stored as field 3.
     */
    private void updateTimeDisplay() {
    
    	TextView addSetTime = (TextView)findViewById(R.id.add_Set_TimeText);

    	addSetTime.setText(
    			new StringBuilder()
    			.append(String.format("%02d",mHour)).append(":") 
    			.append(String.format("%02d",mMin)));	
    }
	/**
	 * Builds one record in the form date,value,event,time,M plus a newline. The event is 0 for
	 * normal, 1 for before a meal and 2 for after a meal.
	 */
	private void addSaveResult() 
	{
		String Results = "";
		
		EditText addResultText  = (EditText) findViewById(R.id.add_Result_Text);
		TextView addDateText  = (TextView) findViewById(R.id.add_Set_DateText);
		TextView addTimeText  = (TextView) findViewById(R.id.add_Set_TimeText);
		RadioGroup eventGroup = (RadioGroup)findViewById(R.id.add_radioGroup1);
        RadioButton events  = (RadioButton)findViewById(eventGroup.getCheckedRadioButtonId());


        Results = Results + addDateText.getText().toString();	
        // The reading is stored as an integer, so input such as "095" is saved as 95.
        Results = Results + "," + Integer.parseInt( addResultText.getText().toString());
        
    	if(events.getId() == R.id.add_radio0) Results = Results + "," + 0;
    	else if(events.getId() == R.id.add_radio1)  Results = Results + "," + 1;
    	else if(events.getId() == R.id.add_radio2)  Results = Results +"," + 2;
        Results = Results + "," + addTimeText.getText().toString(); 
        Results = Results + ",M" +"\n" ;
        
        // Sort key for the new record, in the same "yyyy-MM-dd HH:mm" form that checkLastDate
        // expects.
        String date_str = addDateText.getText().toString() +" "+addTimeText.getText().toString();
		
		readTextWriteResult( Results, date_str);
	}
	// Inserts the new record before the first stored line dated later than it, then rewrites the file
	void  readTextWriteResult(String Results, String inpTxt)
	{
	       String strs= "";
		   boolean chkOk = false;
		   String filenames = "/sdcard/allmedi/AMLKDr.txt";
		   try{
			   File myFile = new File(filenames); 
			   myFile.isFile();
		       FileInputStream fIn = new FileInputStream(filenames);
		       BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));	       
		       String word;
		        do
		        {
		 		       word = myReader.readLine();
		 		       if(word == null) break;
		 		       
					   String[] StrArray = word.split(",");
					   // Rebuilds the stored line's key from field 0 (date) and field 3 (time). A
					   // line with four or fewer fields is passed whole, which fails to parse, so
					   // checkLastDate returns false for it.
					   String txtStr = StrArray.length > 3 ? StrArray[0] + " " + StrArray[3] : word; 	                    
					                    
						if(chkOk == false)
						{
		                    
		 					// While a stored line is strictly later than the new one, it is copied
		 					// unchanged. At the first line that is the same or earlier, the new
		 					// record goes in front of it. For example, on the same day stored
		 					// lines at 10:00 and 08:00 with a new entry at 09:00 give 10:00,
		 					// 09:00, 08:00. This keeps the file newest first.
		 					if(checkLastDate(txtStr,inpTxt))
		 					{
		 						strs = strs + word + "\n";
		 					}
		 					else 
		 					{
		 						strs = strs + Results; 
			 					strs = strs + word + "\n";
		 						chkOk = true;
		 					}
						}
						else strs = strs + word + "\n";
						
		         }while(word != null);
		         myReader.close();
		         
		         // If no line was earlier or equal, for example when every stored line is later or
		         // the file is empty, the record is appended at the end.
		         if(chkOk == false) strs = strs + Results; 
		         NwriteTxtResult(strs,filenames);
				
          }
	      catch(Exception e)
	      {
	    	  
	    	  // A file that does not exist yet is created with just this record. Any other failure
	    	  // only shows the exception text.
	    	  if(!new File(filenames).exists()) NwriteTxtResult(Results, filenames);
	    	  else Toast.makeText(Add.this,""+e.toString(), Toast.LENGTH_SHORT).show();
	      }
	}
	/**
	 * Replaces the whole file's contents with the given text, using the platform's default
	 * charset.
	 */
	void  NwriteTxtResult(String Results, String fileNames)
	{
	      try
	      {
	   		FileOutputStream  fos = new FileOutputStream(fileNames);
			fos.write( Results.getBytes() );
	   	    fos.close();
	      }catch (Exception e){Toast.makeText(Add.this,""+e.toString(), Toast.LENGTH_SHORT).show();}		
	}

	/**
	 * Returns true only when the first timestamp is strictly later than the second. If either
	 * string fails to parse as "yyyy-MM-dd HH:mm", it returns false.
	 */
	boolean  checkLastDate(String LngTxtDate1,String LngInputDate2)
	{
		boolean chkOK = false;
		SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    try 
		{
			Date myDate1 = formats.parse(LngTxtDate1);
			Date myDate2 = formats.parse(LngInputDate2);

	        long ttl = myDate1.getTime();
	        long ttl2 = myDate2.getTime();
	        
	        if(ttl > ttl2) chkOK = true;
		} catch (ParseException e) {e.printStackTrace();}
	    
		return chkOK;
	}
	/**
	 * Overwrites "finish.txt" in the app's private storage and ignores any error.
	 */
	void writefinish(String Results)
	{
		String filenames = "finish.txt";
		try{
				 FileOutputStream  fos = openFileOutput(filenames,MODE_PRIVATE);
				 fos.write( Results.getBytes() );
				 fos.close();
			}catch (Exception e){}
	}	
}
