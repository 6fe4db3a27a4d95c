/*
 * Main menu screen that downloads glucose meter records over Bluetooth RFCOMM and over a USB
 * device, stores them as text lines in a file under /sdcard/allmedi, and opens the app's other
 * screens and dialogs. onCreate prepares the storage files and starts two timers: one waits for
 * Bluetooth connections every second, and one polls attached USB devices every ten seconds. Both
 * download paths share ck_thread, chk_last_str and pvs_text, and reach the UI only through
 * messageHandler and progressHandler. Each path loads the newest stored meter line with
 * readCheckResult, requests records from index 0 until one matches it, prepends the new lines with
 * readTextWriteResult, then sets the meter clock and sends a closing command. onClick sends each
 * menu button to an activity, the mail intent, the web page, the manual dialog or the call dialog.
 */
package com.solriNia.wifi.allmedicus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SolriNiaApp extends Activity implements View.OnClickListener{
    /**
     * What code for messageHandler that keeps the default title; codes 1 and 2 pick the download
     * start and download complete titles.
     */
    protected static final int MESSAGE_READ = 0;
    /**
     * First stored line tagged "A" in its fifth field, loaded by readCheckResult. A download stops
     * at the first record whose formatted line equals it, so records already on file are not added
     * twice. Both paths reset it to "" before loading.
     */
    String chk_last_str="";
  /**
   * Record count from byte 4 of the meter's 7-byte reply on the Bluetooth path, so 0 to 255. The
   * USB path uses a local variable with the same name instead.
   */
  int pvi_total_num=0;
  /**
   * Connected Bluetooth socket and its streams; write() sends through mmOutStream, so commands can
   * only go out after a connection has set it.
   */
  BluetoothSocket mmSocket = null;
  InputStream mmInStream=null;
  OutputStream mmOutStream=null;
  boolean cksendData=false;
  /**
   * Listening socket made once in onCreate; it stays null when there is no adapter or listening
   * fails, and Bluetooth is then never started.
   */
  private BluetoothServerSocket mmServerSocket = null;
  private final Handler handler = new Handler();
  private final Handler handler2 = new Handler();
  /**
   * Set by the accept loop in bluetoothStart and read by the download thread for every stream
   * access.
   */
  BluetoothSocket socket = null;
	int pvicnt=0;
	private UsbManager manager = null;
	private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface intf;
	/**
	 * True while a Bluetooth download thread runs. New accepted sockets are not served and the USB
	 * poll does nothing while it is set.
	 */
	private boolean ck_thread=false;
	/**
	 * Guards the USB poll against overlapping runs: set at the start of a poll and cleared at its
	 * end.
	 */
	private boolean ck_hid_thr=false;
	/**
	 * Record format chosen from byte 7 of the first USB reply: 4000 when it is non-zero, else
	 * 3000. It sets the request layout, the count width and the byte offsets used to decode.
	 */
	private int agmModel=3000;
	/**
	 * Index of the record last requested over Bluetooth; resendTask reads it so that a repeat asks
	 * for the same record.
	 */
	private int loc_cnt=0;
	private ProgressDialog progressDialog;
	 String local_Language;
    private TextView titleNames;
    private TimerTask bluetoothTask;
    private TimerTask cableTask;
    private TimerTask resendTask;
    /**
     * Body text for messageHandler's dialog. Worker threads set it just before they send a
     * message.
     */
    private String pvs_text="";
    /**
     * Number field of the call dialog, kept so onActivityResult can fill in a number picked from
     * the phone book.
     */
    private EditText callText;
    /**
     * One timer shared by every resend task; each task is cancelled as soon as the read it guards
     * returns.
     */
    private final Timer resendTimer = new Timer();
    /**
     * Set in onResume when the activity is started by a USB attach intent; any earlier instance is
     * closed first.
     */
    private Demo demo;
    
    /**
     * Runs on the main thread and shows an OK dialog whose body is pvs_text. The message code only
     * picks the title; any code other than 1 or 2 shows the generic "Message" title.
     */
    public Handler messageHandler = new Handler() {
  	  public void handleMessage(Message msg) {
  		  String txt1 = "메세지";
  			String txt2 = "확인";
  			// local_Language holds the locale's language name; the Korean texts are used only when
  			// it equals the Korean name.
  			if (!local_Language.equals("한국어")) {
  				txt1 = "Message";
  				txt2 = "OK";
  			}
  		  if( msg.what==MESSAGE_READ){
  			  
  		  }else if( msg.what==1){
  			  if(local_Language.equals("한국어")) txt1="다운로드 시작";
  			  else txt1="Download start";
  		  }else if( msg.what==2){
  			  if(local_Language.equals("한국어")) txt1="다운로드 완료";
  			  else txt1="Download Complete";
  		  }
              // The dialog body is whatever pvs_text holds when the message is handled, not when
              // it was sent.
              new AlertDialog.Builder(SolriNiaApp.this)
           .setTitle(txt1)
           .setMessage(pvs_text+"")
           .setPositiveButton(" "+txt2,
             new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
               dialog.dismiss();
              }

           })
           .show();
}};
/**
 * Code 0 shows an indeterminate progress dialog and code 1 dismisses the last one shown; worker
 * threads send these around each download.
 */
public Handler progressHandler = new Handler() {
	  public void handleMessage(Message msg) {
		  String txt1;
			String txt2;
		  if(local_Language.equals("한국어")){
		  		txt1="다운로드 ";
				txt2="다운로드 중.";	
			}
			else{
				txt1="Download";
				txt2="Downloading ";	
			}
	   if( msg.what==0){
		   // The reference is kept so a later code 1 can dismiss it. A second code 0 replaces the
		   // reference without closing the first dialog.
		   progressDialog= ProgressDialog.show(SolriNiaApp.this,txt1,txt2, true);
	   }else if( msg.what==1){
		   if(progressDialog!=null) progressDialog.dismiss();
	   }
	  }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display name of the device language, used by every Korean/English text choice in this
        // class.
        local_Language=this.getResources().getConfiguration().locale.getDisplayLanguage();
        setContentView(R.layout.main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 // Must follow setContentView because it looks up the buttons in the inflated layout.
		 mainViewAction();
		 // Opens the start page on top of the menu right away.
		 Intent intent = new Intent(SolriNiaApp.this,start_page.class);
 	     startActivity(intent);
 	    overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);

        // Resets finish.txt in the app's private storage to "0".
        writefinish("0");
        BluetoothServerSocket tmp = null;
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// The well-known Serial Port Profile UUID, under which the RFCOMM listening socket is
		// registered.
		UUID UUID_RFCOMM_GENERIC = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		File path = new File("/sdcard/allmedi");
		// Creates the data folder that all the text files below live in.
		if(path.isDirectory()==false) path.mkdirs();
		
		String filenames = "/sdcard/allmedi/AMLKDr.txt";
        File myFile= new File(filenames);
        // An empty AMLKDr.txt is created at first launch because readCheckResult and
        // readTextWriteResult do nothing when the file is missing, so no download would be saved.
        if(!myFile.isFile()){
        	NwriteTxtResult("",filenames);
        }
		filenames = "/sdcard/allmedi/Name.txt";
        File myFile1= new File(filenames);
        // Default profile in the name(sex)year/month/day form that sendMail parses.
        if(!myFile1.isFile()){
        	if(local_Language.equals("한국어")) NwriteTxtResult("이름없음(남자)2012/1/1",filenames);
        	else NwriteTxtResult("noname(male)2012/1/1",filenames);
        }

		// If listening throws, tmp stays null and Bluetooth downloads stay off for the life of
		// this activity.
		try {
			if (mBtAdapter != null) {
				tmp = mBtAdapter
						.listenUsingRfcommWithServiceRecord("GlucoDr",
								UUID_RFCOMM_GENERIC);
			}
		} catch (IOException e) {

		}
		mmServerSocket = tmp;
		if (mBtAdapter != null) {
			// Listening starts only when Bluetooth is already on at launch; turning it on later
			// does not start it here.
			if(mBtAdapter.isEnabled() && mmServerSocket != null){
				bluetoothStart();
				}
				}
		// The USB poll starts in every case.
		cableStart();
    }
    /**
     * Schedules a task that blocks in accept() until a device connects, then hands the connection
     * to a new worker thread. A Timer runs its tasks one after another on one thread, so the next
     * accept only begins after the previous run returns.
     */
    public void bluetoothStart() {
    	bluetoothTask = new TimerTask() {
		  		@Override
		  		public void run() {
		  			// accept() blocks; an IOException leaves socket unchanged, so the loop keeps
		  			// retrying while it is still null. Once set, the do-while still calls accept()
		  			// once on each later run.
		  			do {
                        try {
                            socket = mmServerSocket.accept();
                        } catch (IOException e) {
                        }
		  			} while (socket == null);
                        // While a download is running, a newly accepted socket is not served.
                        if (ck_thread==false) {
                            // Do work to manage the connection (in a separate thread)
                        	Log.i("Hells","bluetooth connect2");
                                mmSocket=socket;
                                InputStream tmpIn = null;
                                OutputStream tmpOut = null;
                                // Get the input and output streams
                                try {
                                    tmpIn = socket.getInputStream();
                                    tmpOut = socket.getOutputStream();
                                } catch (IOException e) {
                                }

                                mmInStream = tmpIn;
                                mmOutStream = tmpOut;
                                // The download runs on its own thread so that the timer thread can
                                // return to accept().
                                new Thread(new Runnable() {
                                        public void run() {
                                        // readbuffer takes one read; tmpbuffer gathers a frame of
                                        // up to 50 bytes; tmpbyt_cnt is the write position in it
                                        // and byt_num counts all bytes read.
                                        byte readbuffer[] = new byte[50];
                                        byte tmpbuffer[] = new byte[50];
                                        int tmpbyt_cnt=0;
                                        int byt_num=0;
                                        byte cmdbuffer[]= new byte[7];
                                            try {
                                                // read until the 13-byte result frame has arrived
                                                while (true) {
                                                	Log.i("Hells","bluetooth connect");
                                                	// Set on every pass so the USB poll and new accepts
                                                	// stay off during the download.
                                                	ck_thread=true;
                                                    mmInStream = socket.getInputStream();
                            	  int bytes = mmInStream.read(readbuffer);
                            	  for(int i=0;i<bytes && tmpbyt_cnt<tmpbuffer.length;i++){
                            		  tmpbuffer[tmpbyt_cnt]=readbuffer[i];
                            		  tmpbyt_cnt++;}
                            	  byt_num+=bytes;
                            	  if(byt_num>=13) break;
                                                }

							  // Reading from the first frame: the low two bits of byte 7 are the
							  // high bits and byte 8 the low byte, giving 0 to 1023. Byte 7 = 0x01
							  // and byte 8 = 0x2C give 256 + 44 = 300 mg/dL.
							  int gluco=0x100* (0x03&tmpbuffer[7]) + unsignedInt(tmpbuffer[8]);
							  
								if(local_Language.equals("한국어")) pvs_text="혈당값은 "+gluco+"mg/dL 입니다.";
								else pvs_text="Glucose Result "+gluco+"mg/dL.";
								// Shows the progress dialog and a dialog with the current reading
								// before the record download begins.
								progressHandler.sendEmptyMessage(0);
                              messageHandler.sendEmptyMessage(MESSAGE_READ);
								ck_thread=true;
                                // Resets the gathering state so the next reply starts at
                                // tmpbuffer[0].
                                tmpbyt_cnt=0;
                                byt_num=0;

                                // Command sent before the record count is read. The buffer has
                                // seven bytes and write() sends all of them, the last one left at
                                // 0.
                                cmdbuffer[0]=(byte) 0x80;
								cmdbuffer[1]=(byte) 0x01;
								cmdbuffer[2]=(byte) 0xfe;
								cmdbuffer[3]=0x00;
								cmdbuffer[4]=(byte) 0x81;
								cmdbuffer[5]=(byte) 0xfe;
								
								write(cmdbuffer);
							 // Short pause before the reply is read.
							 try {Thread.sleep(80); 
								} catch (InterruptedException e) {
								}
							 
							 Log.i("Hells","bluetooth connectxx");
								// Gathers at least seven bytes; byte 4 of this reply is the record
								// count.
								do{
                              mmInStream = socket.getInputStream();
								int bytes = mmInStream.read(readbuffer);
								for (int i = 0; i < bytes && tmpbyt_cnt < tmpbuffer.length; i++) {
									tmpbuffer[tmpbyt_cnt] = readbuffer[i];
									tmpbyt_cnt++;
								}
								Log.i("Hells","bluetooth connectyy"+byt_num);
								byt_num += bytes;
								}while(byt_num<7);
                              tmpbyt_cnt=0;
                              byt_num=0;
                              pvi_total_num= unsignedInt(tmpbuffer[4]);
                              // chk_last_str is cleared first, so it stays "" when the file has no
                              // tagged line and then no record can match it.
                              chk_last_str="";
                 				readCheckResult();
                              
                           // exitfor ends the record loop once a record equals the stored line;
                           // only records before that match are kept in pv_strs.
                           boolean exitfor = false;
                           String pv_strs="";
                              byte[] reqbuffer=new byte[7];   
                              Log.i("Hells","pvi_total_num ="+pvi_total_num);   
                              boolean err_bt = false;
                           loc_cnt=0;
                             // The index goes out as one byte, matching the one-byte count, so
                             // indexes run from 0 to 255.
                             for( int i=0;i<pvi_total_num;i++){
                          	  if(exitfor)break;
                          	   // request record i
                          	   reqbuffer[0] = (byte) 0x80;
								reqbuffer[1] = 0x02;
								reqbuffer[2] = (byte) 0xfd;
								reqbuffer[3] = 0x01;
								reqbuffer[4] = (byte) i;
								// Two check bytes: byte 5 is the inverted XOR of bytes 0, 2 and 4,
								// and byte 6 the inverted XOR of bytes 1 and 3. For i = 0:
								// 0x80^0xFD^0x00 = 0x7D, inverted 0x82; 0x02^0x01 = 0x03, inverted
								// 0xFC.
								reqbuffer[5] = (byte) (~(reqbuffer[0] ^ reqbuffer[2] ^ reqbuffer[4])&0xFF);
								reqbuffer[6] = (byte) (~(reqbuffer[1] ^ reqbuffer[3])&0xFF);
                        	   write(reqbuffer);
                        	   // Published before the read so the resend task repeats this same
                        	   // index.
                        	   loc_cnt=i;
                        	   
                        	   boolean blnBT = true;
							      
							   // Repeats reads until a full 13-byte record has been gathered or
							   // the stream throws.
							   while (blnBT)
							   {
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
									Log.i("Hells","AAA");
									try{
										mmInStream= socket.getInputStream();
										Log.i("Hells","AAA1");
										
										// repeats the request every second until an answer arrives
										resendStart();
										byte[] byteBuff = new byte[20];			
										// Reads up to 20 bytes, which may be only part of a
										// record.
										int nSize = mmInStream.read(byteBuff, 0, byteBuff.length);
										resendTask.cancel();
										Log.i("Hells","AAA2");
										for (int ii = 0; ii < nSize && tmpbyt_cnt < tmpbuffer.length; ii++) {
											tmpbuffer[tmpbyt_cnt] = byteBuff[ii];
											tmpbyt_cnt++;
										}
										Log.i("Hells","p="+tmpbuffer[0]+" "+tmpbuffer[1]+" "
										+tmpbuffer[2]+" "+tmpbuffer[3]+" "
												+tmpbuffer[4]+" "+tmpbuffer[5]+" "
												+tmpbuffer[6]+" "+tmpbuffer[7]+" "
												+tmpbuffer[8]+" "+tmpbuffer[9]+" "
												+tmpbuffer[10]+" "	+tmpbuffer[11]+" "
													+tmpbuffer[12] );			 
								
										// Part of a record only adds to byt_num; decoding waits
										// for the loop to gather 13 bytes.
										byt_num += nSize;
										if(byt_num>=13){
											tmpbyt_cnt=0;
									        byt_num=0;
									       
									       	// Date packing: bits 7 to 1 of byte 5 are the year
									       	// after 2000, bit 0 of byte 5 plus the top three bits
									       	// of byte 6 the month, and the low five bits of byte 6
									       	// the day. Byte 5 = 0x0A and byte 6 = 0x6F give 2005,
									       	// 111>>>5 = 3 and 15.
									       	int gyear=(tmpbuffer[5]>>> 1)+2000;
									       
									        int gmonth=0x100*((tmpbuffer[5]&0x01)) + unsignedInt(tmpbuffer[6]);
									        gmonth=(gmonth>>>5);
									        int gday= 0x1f & tmpbuffer[6]; 
									        // Time packing: the low three bits of byte 9 and the
									        // top two bits of byte 10 give the hour, and the low
									        // six bits of byte 10 the minute. Byte 9 = 0x03 and
									        // byte 10 = 0x5E give (768+94)>>>6 = 13 and 30.
									        int ghour=0x100* (0x07&tmpbuffer[9]) + unsignedInt(tmpbuffer[10]);
									        ghour=(ghour>>>6);
									        int gmin=0x3f & tmpbuffer[10];
									        int gevent=(tmpbuffer[9]>>>3);
									        // The event field written to the file is always 0.
									        gevent=0;
											// Same 10-bit glucose layout as the first reading,
											// taken from the record's bytes 7 and 8.
											int glucodata=0x100* (0x03&tmpbuffer[7]) + unsignedInt(tmpbuffer[8]);
									        // Stored line form, e.g. "2005-3-15,300,0,13:30,A".
									        // Month, day and minute are not zero-padded, and the
									        // trailing "A" is the fifth field that readCheckResult
									        // looks for.
									        String pv_tmpstr=gyear+"-"+gmonth+"-"+gday+","+ glucodata
											+ "," +gevent+","+ ghour+":"+ gmin+","+"A"; 	
									        // A record equal to the stored line is not added and
									        // ends the loop; any other record is appended with a
									        // newline.
									        if(chk_last_str.equals(null)) pv_strs+=pv_tmpstr+"\n";
											else if(pv_tmpstr.equals(chk_last_str))exitfor=true;
											else
											pv_strs+=pv_tmpstr+"\n";
											blnBT = false;
												}
								}
									catch(IOException e)
									{
										// A read failure ends this record's loop and flags err_bt
										// so the outer loop stops.
										Log.i("Hells",""+e.toString());
										err_bt=true;
										blnBT = false;
									}
							   }
							   // On failure the progress dialog is dismissed and the record loop
							   // is left. The clock and closing steps below still run and replace
							   // pvs_text with the completion text.
							   if(err_bt){
								   if(local_Language.equals("한국어")) pvs_text="혈당값은 "+gluco+"mg/dL 입니다.";
									else pvs_text="Glucose Result "+gluco+"mg/dL.";
								   progressHandler.sendEmptyMessage(1);
								   resendTask.cancel();
								   break;
							   }
							   // Cancels the repeat for this record before the next index is
							   // requested.
							   resendTask.cancel();
                          }
                           // set the meter clock to the current time
                           Calendar c = Calendar.getInstance();
                           int mYear = c.get(Calendar.YEAR);
                           int mMonth = c.get(Calendar.MONTH);
                           int mDay = c.get(Calendar.DAY_OF_MONTH);
                           int mHour = c.get(Calendar.HOUR_OF_DAY);
                           int mMinute = c.get(Calendar.MINUTE);
                           int mSec= c.get(Calendar.SECOND);
                           mMonth=mMonth+1;
						   mYear=mYear-2000;
				   		byte[] timebuffer=new byte[12];
						
						// Clock-set command; byte 10 is the inverted XOR of the even bytes 0 to 8
						// and byte 11 the inverted XOR of the odd bytes 1 to 9, the same rule as
						// the record request.
						timebuffer[0] = (byte)0x80;
						timebuffer[1] = 0x07;
						timebuffer[2] = (byte)0xf8;
						timebuffer[3] = 0x04;
						timebuffer[4]=(byte)mYear;
						timebuffer[5]=(byte) mMonth;
						timebuffer[6]=(byte) mDay;
						timebuffer[7]=(byte) mHour;
						timebuffer[8]=(byte) mMinute;
						timebuffer[9]=(byte) mSec;
						timebuffer[10] = (byte)(~(timebuffer[0]^timebuffer[2]
                                                                                 ^timebuffer[4]^
                                                                                 timebuffer[6]^timebuffer[8])
                                                  &0xFF);
						timebuffer[11] = (byte)(~(timebuffer[1]^timebuffer[3]^
								timebuffer[5]^timebuffer[7]^timebuffer[9])
                                                  &0xFF);

						// Pause before the completion dialog and the closing command.
						write(timebuffer);
						 try {Thread.sleep(100); 
						} catch (InterruptedException e) {
						} 
						 if(local_Language.equals("한국어")) pvs_text="다운로드 완료.";
						 else pvs_text="Download complete.";
						progressHandler.sendEmptyMessage(1);
						messageHandler.sendEmptyMessage(2);
						// Closing command, sent once because the loop below runs a single time,
						// with a 100 ms pause after it.
						cmdbuffer[0] = (byte)0x80;
						cmdbuffer[1] = 0x01;
						cmdbuffer[2] = (byte)0xfe;
						cmdbuffer[3] = 0x0b;
						cmdbuffer[4] = (byte)0x81;
						cmdbuffer[5] = (byte)0xf5;
						for(int it=0;it<1;it++){
							write(cmdbuffer);
							try {Thread.sleep(100);  
							} catch (InterruptedException e) {
							} 
						}
                                       // ck_thread is cleared before the file write, so from here
                                       // the USB poll may run again.
                                       ck_thread=false;
                                       // New lines go in front of the stored ones, which keeps the
                                       // newest record first for the next readCheckResult.
                                       readTextWriteResult(pv_strs);
                                       Log.i("Hello.class","c13xx ");
                                       } catch (IOException e) {
                                       // Any stream failure outside the per-record loop ends the
                                       // download without saving, and only clears ck_thread.
                                       ck_thread=false;
                                       }   
                                           }
                                           }
                                ).start();
                        }
		  		}
		  	};
		  	// Fixed-delay schedule: each run starts one second after the previous one ends, and a
		  	// call makes a new Timer every time.
		  	Timer timer = new Timer();
		  	timer.schedule(bluetoothTask, 0, 1000);	
	}
    /**
     * Builds the same 7-byte request as the download loop but for loc_cnt, with the same two check
     * bytes, and schedules it on resendTimer. It fires after one second and then every second
     * until the caller cancels it.
     */
    public void resendStart() {
    	resendTask = new TimerTask() {
		  		@Override
		  		public void run() {
                              byte[] reqbuffer=new byte[7];   
                              reqbuffer[0] = (byte) 0x80;
								reqbuffer[1] = 0x02;
								reqbuffer[2] = (byte) 0xfd;
								reqbuffer[3] = 0x01;
								reqbuffer[4] = (byte) loc_cnt;
								reqbuffer[5] = (byte) (~(reqbuffer[0] ^ reqbuffer[2] ^ reqbuffer[4])&0xFF);
								reqbuffer[6] = (byte) (~(reqbuffer[1] ^ reqbuffer[3])&0xFF);
                        	   write(reqbuffer);
		  		
		  	}};
		  	resendTimer.schedule(resendTask, 1000, 1000);	
	}
    protected void Update() {
        Runnable updater = new Runnable() {
            public void run() {

            }
        };
        handler.post(updater);
        return;
    }
    /**
     * Sends the whole array on the Bluetooth stream; an IOException is dropped, so a failed send
     * shows only as a missing reply.
     */
    public void write(byte[] bytes) {
        try {
            mmOutStream.write(bytes);
        } catch (IOException e) { }
    }

    /**
     * Scans AMLKDr.txt from the top and keeps the first line whose fifth comma-separated field
     * contains "A". A line with fewer than five fields, including an empty one, throws; the catch
     * swallows it, and chk_last_str keeps whatever it held before.
     */
    void readCheckResult(){
    	try {
         	       String filenames = "/sdcard/allmedi/AMLKDr.txt";
         	       File myFile = new File(filenames);
         	       
         	       if(myFile.isFile()){
                          FileInputStream   fIn= new FileInputStream(filenames);
             	    	   BufferedReader myReader= new BufferedReader( new InputStreamReader(fIn));
                          String aDataRow = "";
                          while ((aDataRow = myReader.readLine()) != null) {
                        	  if(aDataRow.split(",")[4].indexOf("A")!=-1)
                        	  {
                        		  chk_last_str=aDataRow;
                        	  break;
                        	  }
                         }
                          myReader.close();
         	    		   
         	       }
    	}
                       catch (Exception e) {
                       }
         
    }
    /**
     * Reads the whole file, puts Results in front of it and writes the result back. Each old line
     * gets a trailing newline, and nothing is written when the file does not exist.
     */
    void readTextWriteResult(String Results){
    	 try {
      	       String str="";
      	       String filenames = "/sdcard/allmedi/AMLKDr.txt";
      	       File myFile = new File(filenames);
      	       
      	       if(myFile.isFile()){
      	    	 FileInputStream   fIn= new FileInputStream(filenames);
         	       BufferedReader myReader= new BufferedReader( new InputStreamReader(fIn));
                       String aDataRow = "";
                       while ((aDataRow = myReader.readLine()) != null) {
                      	 str=str+aDataRow+"\n";
                       }
                       
                       myReader.close();
      	    		Results=Results+str;
      	           	 NwriteTxtResult(Results,filenames);
      	      }
            
      		}catch (Exception e) {
            }
    }

    /**
     * Back opens a localized confirm dialog and returns true so the key does not close the
     * activity. Yes kills the whole process, which also ends the timers and download threads; No
     * only closes the dialog.
     */
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
    	Spanned htmlStr;
    	     if(KeyCode==KeyEvent.KEYCODE_BACK   ){
    	    	 String yestr= "Yes";
    	    	 String nostr="NO";
    	    	 if(local_Language.equals("한국어")) {
    	    		 htmlStr= Html.fromHtml("<STRONG><FONT color=#ff0000>  종료   </FONT></STRONG><BR> 종료하시겠습니까?") ;
    	    		yestr= "예";
    	    	 nostr="아니오";
    	    	 }
    	    	 else{
    	    		htmlStr= Html.fromHtml("<STRONG><FONT color=#ff0000>  finish.  </FONT></STRONG><BR> finish?") ;
    	    		yestr= "Yes";
    	    	 nostr="NO";
    	    	 }
    	    
    	        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
                alt_bld.setMessage(htmlStr)
                        .setCancelable(false)
                        .setPositiveButton(yestr,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                    // Action for 'Yes' Button
                            	android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(nostr,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Action for 'NO' Button
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alt_bld.create();
                alert.show();
                            
                    return true;
            }
            return super.onKeyDown(KeyCode, event);
    }

    /**
     * Writes the given text to finish.txt in the app's private storage; any failure is ignored.
     */
    void writefinish(String Results){
        try {
            FileOutputStream fos = openFileOutput("finish.txt",MODE_WORLD_READABLE);
            fos.write(Results.getBytes());
            fos.close();
        }catch (Exception e) {
        }
}

    /**
     * Masks off the sign extension, e.g. (byte)0xFE = -2 gives 254.
     */
    public static int unsignedInt(byte i) {
    	
    	return 0x00FF & i;
    	}
    /**
     * Masks the sign-extended byte to 16 bits: 5 gives 5, but -2 gives 65534, not 254.
     */
    public static int unsignedInt32(byte i) {
    	return 0xffff &  i;
    	}
    /**
     * Sets the labels, sizes and click handling of the nine menu buttons from the screen size. The
     * diagonal is the pixel size divided by dpi: 480x800 at 240 dpi gives 2 by 3.33 inches, about
     * 3.89, which falls in the small class.
     */
    private void mainViewAction(){
		DisplayMetrics matrix = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(matrix);
		int w = matrix.widthPixels;
		int h = matrix.heightPixels;
		float xdpi = matrix.xdpi;
		float ydpi = matrix.ydpi;
		float x_inch=(w)/xdpi;
		float y_inch=(h)/ydpi;
		// screen diagonal in inches
		double display = Math.sqrt( x_inch*x_inch + y_inch*y_inch);
		
	    FrameLayout mMain = (FrameLayout) findViewById(R.id.frameLayout2);

        Button mMy_infor = (Button) findViewById(R.id.ImgBtn1);
        Button mAdd = (Button) findViewById(R.id.ImgBtn2);
        Button mResult = (Button) findViewById(R.id.ImgBtn3);
        Button mChart = (Button) findViewById(R.id.ImgBtn4);
        Button mEmail = (Button) findViewById(R.id.ImgBtn5);
        Button mHome = (Button) findViewById(R.id.ImgBtn6);
        Button mMeter = (Button) findViewById(R.id.ImgBtn7);
        Button mBt = (Button) findViewById(R.id.ImgBtn8);
        Button mCall = (Button) findViewById(R.id.ImgBtn9);
        
        // Background and labels follow the same language test as the rest of the class.
        if(local_Language.equals("한국어")){
        	mMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.kor_bk));
        	mMy_infor.setText("나의 정보");
        	mAdd.setText("추가");
        	mResult.setText("결과값");
        	mChart.setText("그래프");
        	mEmail.setText("이메일");
        	mHome.setText("홈페이지");
        	mMeter.setText("사용법");
        	mBt.setText("블루투스");
        	mCall.setText("긴급전화");
        }else{
        	mMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.eng_bk));
        	mMy_infor.setText("My infor");
        	mAdd.setText(" Add");
        	mResult.setText("Result");
        	mChart.setText("Graph");
        	mEmail.setText("E-mail");
        	mHome.setText("Home");
        	mMeter.setText("Meter");
        	mBt.setText("Bluetooth");
        	mCall.setText("911");
        }
        int pad_Top,pad_Bottom,pad_Side,btn_w,btn_h,Text_Size;
        // Three size classes. Below 5.5 inches and between 5.5 and 9 the padding follows the
        // screen, e.g. h = 800 gives top 200 and bottom 80, and w = 480 gives side 16. From 9
        // inches on, fixed pixel values are used.
        if(display<5.5){
    		pad_Top=h/4;
    		pad_Bottom=h/10;
    		pad_Side=(w)/ 30;
    		btn_w=105;
    		btn_h=126;
    		Text_Size=15;
    			}
    	else if(display>=9){
    		pad_Top=300;
    		pad_Bottom=150;
    		pad_Side=30;
    		btn_w=180;
    		btn_h=194;
    		Text_Size=30;
    	}else{
    		pad_Top=h/4;
    		pad_Bottom=h/10;
    		pad_Side=(w)/ 30;
    		btn_w=126;
    		btn_h=151;
    		Text_Size=20;
    	}
        mMain.setPadding(pad_Side,pad_Top, pad_Side, pad_Bottom);
        // The gravities place the nine buttons as a 3x3 grid inside the padded frame.
        mMy_infor.setLayoutParams(new FrameLayout.LayoutParams(btn_w,btn_h, Gravity.LEFT|Gravity.TOP));
        mAdd.setLayoutParams(new FrameLayout.LayoutParams(btn_w,btn_h, Gravity.CENTER_HORIZONTAL|Gravity.TOP));
        mResult.setLayoutParams(new FrameLayout.LayoutParams(btn_w,btn_h, Gravity.RIGHT|Gravity.TOP));
        mChart.setLayoutParams(new FrameLayout.LayoutParams(btn_w,btn_h, Gravity.LEFT|Gravity.CENTER_VERTICAL));
        mEmail.setLayoutParams(new FrameLayout.LayoutParams(btn_w,btn_h, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL));
        mHome.setLayoutParams(new FrameLayout.LayoutParams(btn_w,btn_h, Gravity.RIGHT|Gravity.CENTER_VERTICAL));
        mMeter.setLayoutParams(new FrameLayout.LayoutParams(btn_w,btn_h, Gravity.LEFT|Gravity.BOTTOM));
        mBt.setLayoutParams(new FrameLayout.LayoutParams(btn_w,btn_h, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM));
        mCall.setLayoutParams(new FrameLayout.LayoutParams(btn_w,btn_h, Gravity.RIGHT|Gravity.BOTTOM));
        mMy_infor.setTextSize(Text_Size);
        mAdd.setTextSize(Text_Size);
        mResult.setTextSize(Text_Size);
        mChart.setTextSize(Text_Size);
        mEmail.setTextSize(Text_Size);
        mHome.setTextSize(Text_Size);
        mMeter.setTextSize(Text_Size);
        mBt.setTextSize(Text_Size);
        mCall.setTextSize(Text_Size);
    	// All nine buttons share this activity as listener; onClick tells them apart by id.
    	mMy_infor.setOnClickListener(this);
    	mAdd.setOnClickListener(this);
    	mResult.setOnClickListener(this);
    	mChart.setOnClickListener(this);
    	mEmail.setOnClickListener(this);
    	mHome.setOnClickListener(this);
    	mMeter.setOnClickListener(this);
    	mCall.setOnClickListener(this);
    	mBt.setOnClickListener(this);
    }
    /**
     * Acts only when the intent that started the activity is a USB attach. It closes any earlier
     * demo, loads one for the attached device with handler, and shows its title as a toast when
     * there is one.
     */
    @Override
  	public void onResume() {
     
  	super.onResume();
  	Intent intent = getIntent();
      String action = intent.getAction();
      if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
    	  if (demo != null) demo.close();
    	  demo = Demo.loadDemo(this, (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE), handler);
    	  String title = demo != null ? demo.getDeviceTitle() : null;
    	  if (title != null) Toast.makeText(this, title, Toast.LENGTH_LONG).show();
      }

  }
	/**
	 * Every ten seconds the task posts to handler2 on the main thread, which starts a new worker
	 * thread, so the USB transfers never run on the UI thread. The worker skips Android major
	 * version 2 and below, and skips while ck_thread or ck_hid_thr is set.
	 */
	public void cableStart () {
    	cableTask = new TimerTask() {
		  		@Override
		  		public void run() {
		  			handler2.post(new Runnable() {
				          public void run() {
		  			new Thread(new Runnable() {
		  				public void run() {
		  					// The major version is the text before the first dot, or the whole
		  					// string: "2.3.3" gives 2 and is skipped, "4.4" gives 4, and "10"
		  					// gives 10.
		  					boolean ck_ver=false;
		  					if(ck_thread==false){
		  						String version = Build.VERSION.RELEASE;
		  						Log.i("TAG", "version is " + version);
		  						int indx=version.indexOf(".");
		  						if(indx==-1) indx=version.length();
		  						int vle= Integer.parseInt(version.substring(0,indx));
		  						if(vle<=2)
		  							ck_ver=true;
		  						else ck_ver=false;
		  					}
	  					// ck_ver stays false when a Bluetooth download is running; the inner
	  					// ck_thread test then keeps the USB work from starting.
	  					if (ck_hid_thr==false&& ck_ver ==false) {  
	  						ck_hid_thr=true;
	  					if(ck_thread==false){
	  					// A local count, apart from the field used by the Bluetooth path.
	  					int pvi_total_num = 0;
	  					int inresult = 0;
	  					Log.i("Hells","HID connect");
	  					manager = (UsbManager) getSystemService(Context.USB_SERVICE);
	  					HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
	  					Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
	  					
	  					while (deviceIterator.hasNext()) {
	  							// Only a device with these vendor and product IDs is used; any
	  							// other device is passed over.
	  							device = deviceIterator.next();// check (vid and pid)
	  							if (device.getVendorId() == 1240	&& device.getProductId() == 63) {
	  								
	  								intf = device.getInterface(0);// get HID Interface from USB Device
	  								connection = manager.openDevice(device);// open Connection from USB Device

	  							// A failed open leaves the device loop through the else branch
	  							// below; a failed interface claim closes the connection and leaves
	  							// it too.
	  							if (connection != null) {
	  								// check connection
	  								if(connection.claimInterface(intf, true)){
	  									// Endpoint 1 of interface 0 is taken for writes and
	  									// endpoint 0 for reads.
	  									UsbEndpoint endpointOUT = intf.getEndpoint(1);// get write endpoint 
	  									UsbEndpoint endpointIN = intf.getEndpoint(0);// get read endpoint

	  									byte getResults[] = new byte[64];
	  									byte glucoDrpacket[] = new byte[64];
	  									// glucoDt carries one command byte per transfer in element
	  									// 0; the other 63 bytes stay 0.
	  									byte glucoDt[] = new byte[64];

										// element 0 holds the packet length; bytes are sent one per transfer
										glucoDrpacket[0] = 7;
										glucoDrpacket[1] = (byte) 0x80;
										glucoDrpacket[2] = 0x01;
										glucoDrpacket[3] = (byte) 0xfe;
										glucoDrpacket[4] = (byte) 0x00;
										glucoDrpacket[5] = (byte) 0x81;
										glucoDrpacket[6] = (byte) 0xfe;
	  									
	  									// Sends bytes 1 to 6 of the start command one transfer at
	  									// a time, with 1 ms between them.
	  									for(int i=1;i<7;i++){
	  										glucoDt[0] = glucoDrpacket[i];
	  										connection.bulkTransfer(endpointOUT, glucoDt, 64, 1000);// Write Command Packet
	  										try {Thread.sleep(1); } catch (InterruptedException e) {e.printStackTrace();}
	  									}
	  									 // Up to five reads with a one-second timeout each; only a
	  									 // full 64-byte reply counts.
	  									 for(int i=0;i<5;i++){
	  									inresult= connection.bulkTransfer(endpointIN, getResults, 64, 1000);
	  									if (inresult == 64) break;
	  									 }
	  									if(inresult == 64){
	  										// A reply is used only when its first byte is 0x80.
	  										if (unsignedInt(getResults[0]) == 0x80) {
	  										if(getResults[7]!=0) agmModel=4000;
	  										else agmModel=3000;
		  										String pv_strs="";
		  									chk_last_str="";
      						 				readCheckResult();
		  									// The 3000 format gives the count in one byte; the
		  									// 4000 format in two, high byte first: 0x01, 0x2C
		  									// gives 300.
		  									if(agmModel==3000)
		  									pvi_total_num=unsignedInt(getResults[4]);
		  									else 
		  										pvi_total_num=unsignedInt(getResults[4])*256+unsignedInt(getResults[5]);
		                                       // With a zero count nothing is requested, and the
		                                       // clock is not set.
		                                       if(pvi_total_num!=0){
		                                       pvs_text="";
		                                       progressHandler.sendEmptyMessage(0);
		                                       for(int i=0;i<pvi_total_num;i++){
		                                    	   
		                                    	   // request record i, retried once on a checksum mismatch
		                                    	   for(int jj=0;jj<2;jj++){
		                                    	   if(agmModel==3000){
		                                    	   glucoDrpacket[0] = 8;
		  									glucoDrpacket[1] = (byte) 0x80;
		  									glucoDrpacket[2] = 0x02;
		  									glucoDrpacket[3] = (byte) 0xfd;
		  									glucoDrpacket[4] = 0x01;
		  									glucoDrpacket[5] = (byte) i;
		  									// Same check bytes as the Bluetooth request, shifted
		  									// by one position because element 0 holds the length.
		  									glucoDrpacket[6] = (byte) (~(glucoDrpacket[1] ^ glucoDrpacket[3] ^ glucoDrpacket[5])&0xFF);
		  									glucoDrpacket[7] = (byte) (~(glucoDrpacket[2] ^ glucoDrpacket[4])&0xFF);
		                                    for(int ix=1;ix<8;ix++){
		                                        glucoDt[0]=glucoDrpacket[ix];
		                                        connection.bulkTransfer(endpointOUT, glucoDt, 64, 1000);// Write Command Packet
		                                        }	
		                                    for(int j=0;j<5;j++){
		                                    	inresult= connection.bulkTransfer(endpointIN, getResults, 64, 1000);
		                                    	if (inresult == 64) break;
		                                         }
		                                    // 3000 reply check: byte 11 is the inverted XOR of the
		                                    // even bytes 0 to 10 and byte 12 of the odd bytes 1 to
		                                    // 9.
		                                    byte[] chksum={(byte) (~(getResults[0] ^ getResults[2] ^ getResults[4] ^ getResults[6] ^ getResults[8] ^ getResults[10])&0xFF),
		                                    		(byte) (~(getResults[1] ^ getResults[3] ^ getResults[5] ^ getResults[7] ^ getResults[9])&0xFF)};
		                                    if(chksum[0]==getResults[11] && chksum[1]==getResults[12]) break;
		  									}else{
		  										glucoDrpacket[0] = 9;
	                                    	   glucoDrpacket[1] = (byte) 0x80;
	                                    	   glucoDrpacket[2] = (byte) 0x03;
	                                    	   glucoDrpacket[3] = (byte) 0xfc;
	                                    	   glucoDrpacket[4] = (byte) 0x01;
	                                    	   // Two-byte index, high then low: record 300 goes out
	                                    	   // as 1 and 44.
	                                    	   glucoDrpacket[5] = (byte) (i/256);
	                                    	   glucoDrpacket[6] = (byte) (i%256);
	                                    	   glucoDrpacket[7] = (byte) (~(glucoDrpacket[1] ^
	                                    			   glucoDrpacket[3] ^ glucoDrpacket[5])&0xFF);
	                                    	   glucoDrpacket[8] = (byte) (~(glucoDrpacket[2] ^ glucoDrpacket[4] ^ glucoDrpacket[6])&0xFF);
	                                    	   
			                                    for(int ix=1;ix<9;ix++){
			                                        glucoDt[0]=glucoDrpacket[ix];
			                                        connection.bulkTransfer(endpointOUT, glucoDt, 64, 1000);// Write Command Packet
			                                        }	
			                                    for(int j=0;j<5;j++){
			                                    	inresult= connection.bulkTransfer(endpointIN, getResults, 64, 1000);
			                                    	if (inresult == 64) break;
			                                         }
		  									}
		                                    // 4000 reply check: byte 12 covers the even bytes 0 to
		                                    // 10 and byte 13 the odd bytes 1 to 11. This test runs
		                                    // after either branch.
		                                    byte[] chksum={(byte) (~(getResults[0] ^ getResults[2] ^ getResults[4] ^ getResults[6] ^ getResults[8] ^ getResults[10])&0xFF),
		                                    		(byte) (~(getResults[1] ^ getResults[3] ^ getResults[5] ^ getResults[7] ^ getResults[9] ^ getResults[11])&0xFF)};
		                                    if(chksum[0]==getResults[12] && chksum[1]==getResults[13]) break;
		  									}
		                                    
		                            		int gyear, gmonth, gday, ghour, gmin, gevent, glucodata;
		                            		// Same bit packing as the Bluetooth record. The 3000
		                            		// layout starts the date at byte 5 and the 4000 layout
		                            		// at byte 6, so every field sits one byte later.
		                            		if(agmModel==3000){
		  	                              		gyear = (getResults[5] >>> 1) + 2000;
		  	                        			gmonth = 0x100 * ((getResults[5] & 0x01)) + unsignedInt(getResults[6]);
		  	                        			gmonth = (gmonth >>> 5);
		  	                        			gday = 0x1f & getResults[6];
		  	                        			ghour = 0x100 * (0x07 & getResults[9])
		  	                        					+ unsignedInt(getResults[10]);
		  	                        			ghour = (ghour >>> 6);
		  	                        			gmin = 0x3f & getResults[10];
		  	                        			gevent = getResults[9] >>> 3;
			  	                        			gevent = 0;
			  	                        			glucodata = 0x100 * (0x03 & getResults[7])
			  	                        					+ unsignedInt(getResults[8]);
		                            		}else{
		  	                              		gyear = (getResults[6] >>> 1) + 2000;
		  	                        			gmonth = 0x100 * ((getResults[6] & 0x01)) + unsignedInt(getResults[7]);
		  	                        			gmonth = (gmonth >>> 5);
		  	                        			gday = 0x1f & getResults[7];
		  	                        			ghour = 0x100 * (0x07 & getResults[10])
		  	                        					+ unsignedInt(getResults[11]);
		  	                        			ghour = (ghour >>> 6);
		  	                        			gmin = 0x3f & getResults[11];
		  	                        			// The event decoded here is overwritten with 0, so
		  	                        			// every stored line carries event 0.
		  	                        			gevent = unsignedInt(getResults[10]) >>> 6;
			  	                        			gevent = 0;
			  	                        			glucodata = 0x100 * (0x03 & getResults[8])
			  	                        					+ unsignedInt(getResults[9]);
			  	                        			
		                            		}
		  									String pv_tmpstr=gyear+"-"+gmonth+"-"+gday+","+ glucodata
														+ "," +gevent+","+ ghour+":"+ gmin+","+"A";
		  									// A match with the stored line leaves the record loop;
		  									// earlier records stay in pv_strs.
		  									if(chk_last_str.equals(null)) pv_strs+=pv_tmpstr+"\n";
											else if(pv_tmpstr.equals(chk_last_str))break;
											else
		  									pv_strs+=pv_tmpstr+"\n";
		  									
		  									// 10 ms pause between records.
		  									try{Thread.sleep(10);}catch(InterruptedException e) {e.printStackTrace();}
		                                    }
		                                    }
		                                    
		                                    // The new lines are saved before the clock-set command
		                                    // is sent.
		                                    readTextWriteResult(pv_strs);
		                                    // set the meter clock to the current time
		                                    Calendar c = Calendar.getInstance();
		                                    int mYear = c.get(Calendar.YEAR);
		                                    int mMonth = c.get(Calendar.MONTH);
		                                    int mDay = c.get(Calendar.DAY_OF_MONTH);
		                                    int mHour = c.get(Calendar.HOUR_OF_DAY);
		                                    int mMinute = c.get(Calendar.MINUTE);
		                                    int mSec= c.get(Calendar.SECOND);
			  					// Same clock-set command as the Bluetooth path: element 0 is the
			  					// length 13, bytes 1 to 10 are the command and time, and bytes 11
			  					// and 12 are the check bytes. The reply is read and not checked.
			  					glucoDrpacket[0] = 13;
			  					glucoDrpacket[1] = (byte) 0x80;
			  					glucoDrpacket[2] = 0x07;
			  					glucoDrpacket[3] = (byte) 0xf8;
			  					glucoDrpacket[4] = 4;
			  					glucoDrpacket[5] = (byte) (mYear - 2000);
								glucoDrpacket[6] = (byte) (mMonth + 1);
								glucoDrpacket[7] = (byte) mDay;
			  					glucoDrpacket[8] = (byte) mHour;
			  					glucoDrpacket[9] = (byte) mMinute;
			  					glucoDrpacket[10] = (byte) mSec;
			  					glucoDrpacket[11] = (byte) (~(glucoDrpacket[1] ^ glucoDrpacket[3] ^ glucoDrpacket[5] ^ glucoDrpacket[7] 
			  							^ glucoDrpacket[9])&0xFF);
			  					glucoDrpacket[12] = (byte) (~(glucoDrpacket[2] ^ glucoDrpacket[4] ^ glucoDrpacket[6] ^ glucoDrpacket[8] ^ 
			  							glucoDrpacket[10])&0xFF);
			  					for(int ix=1;ix<13;ix++){
			  						glucoDt[0] = glucoDrpacket[ix];
			  						connection.bulkTransfer(endpointOUT, glucoDt, 64, 1000);// Write Command Packet
			  					}	
			  					for(int j=0;j<5;j++){
                                	inresult= connection.bulkTransfer(endpointIN, getResults, 64, 1000);
                                	if (inresult == 64) break;
                                     }

	                            // Closing command, sent once, with the same 1 ms pacing and
	                            // five-read wait as the start command.
	                            for(int j=0;j<1;j++){
						  				glucoDrpacket[0] = 7;
	  									glucoDrpacket[1] = (byte) 0x80;
	  									glucoDrpacket[2] = 0x01;
	  									glucoDrpacket[3] = (byte) 0xfe;
	  									glucoDrpacket[4] = 11;
	  									glucoDrpacket[5] = (byte) 0x81;
	  									glucoDrpacket[6] = (byte) 0xf5;
	  									for (int ix = 1; ix < 7; ix++) {
	  										glucoDt[0] = glucoDrpacket[ix];
	  										connection.bulkTransfer(endpointOUT, glucoDt, 64, 1000);// Write Command Packet
	  										try {
	  											Thread.sleep(1);
	  										} catch (InterruptedException e) {
	  											e.printStackTrace();
	  										}
	  									}
	  									for (int ix = 0; ix < 5; ix++) {
	  										inresult = connection.bulkTransfer(endpointIN, getResults, 64, 1000);
	  										if (inresult == 64)
	  											break;
	  									}
						  			  }
	                            // Clears the text and dismisses the progress dialog shown at the
	                            // start of the download.
	                            pvs_text="";
	                            progressHandler.sendEmptyMessage(1);
		  										
		  									}
	  									}
	  									// Runs after every successful interface claim, whatever
	  									// the reply was.
	  									destroy_2();
	  								}else{
	  									connection.close();
	  									break;
	  								}
	  							}else break;
	  						}
	  					}
	  					}
	  						// Cleared here so the next poll can run; the worker thread then ends.
	  						ck_hid_thr=false;
	  					}
	  				}
	  				 }).start();
				          }
				          });
		  		}
		  	};
		  	Timer timer = new Timer();
		  	// Fixed-delay schedule: a run starts ten seconds after the previous one has posted its
		  	// worker.
		  	timer.schedule(cableTask, 0, 10000);	
	}
	/**
	 * Releases the claimed interface, closes the connection and drops the USB references; the next
	 * poll opens the device again from scratch.
	 */
	private void destroy_2() {
		connection.releaseInterface(intf);
		connection.close();
		device = null;
		manager=null;
		connection = null;
		intf = null;
		
	}
	/**
	 * Builds a send intent whose subject is the raw Name.txt text and whose attachment is a copy
	 * of AMLKDr.txt. The copy's name is "A0A0001_" + name + "_" + sex code + "_" + birth date as
	 * year plus two-digit month and day, e.g. "3" becomes "03".
	 */
	private void sendMail(){
		String str="";  
		String aBuffer="";
		String aDataRow="";
		try {
	       String filenam = "/sdcard/allmedi/Name.txt";
	       File myFile = new File(filenam);
	       
	       if(myFile.isFile()){
	    	   FileInputStream   fIn= new FileInputStream(filenam);
	    	   BufferedReader myReader= new BufferedReader( new InputStreamReader(fIn));
	    	   aBuffer="";
	    	   while ((aDataRow = myReader.readLine()) != null) {
	    		   aBuffer += aDataRow ;
	    	   }
	    	   myReader.close();
	    	   
	    	   str=aBuffer;
	       }
		}catch (Exception e) {
		}

		// Reads AMLKDr.txt into aBuffer; the mail only uses the file through the copy below.
		try {
         String filenames = "/sdcard/allmedi/AMLKDr.txt";
         File myFile = new File(filenames);
         
         if(myFile.isFile()){
        	 FileInputStream   fIn= new FileInputStream(filenames);
        	 BufferedReader myReader= new BufferedReader( new InputStreamReader(fIn));
        	 aBuffer="";
        	 while ((aDataRow = myReader.readLine()) != null) {
        		 aBuffer += aDataRow ;
        	 }
        	 myReader.close();
         }
		}catch (Exception e) {
		}
		
		// name file format: name(sex)year/month/day
		if(str.indexOf("(")==-1 || str.indexOf(")")==-1) {
			if(local_Language.equals("한국어")) str="이름없음(남자)2012/1/1";
			else str="noname(male)2012/1/1";
		}
		// The name is the text before "(". The sex part is taken from "(" up to ")" and keeps the
		// "(", which does not matter for the contains tests below.
		int ind=str.indexOf("(");
		String d_name=str.substring(0, ind);
		ind=str.indexOf("(");
		int ind2=str.indexOf(")");
		String d_sex=str.substring(ind, ind2);
		String d_birth=str.substring(str.indexOf(")")+1);
		ind=d_birth.indexOf("/");
		String d_year=d_birth.substring(0, ind);
		d_birth=d_birth.substring(ind+1);
		ind=d_birth.indexOf("/");
		String d_month=d_birth.substring(0, ind);
		d_birth=d_birth.substring(ind+1);
		String d_day=d_birth.substring(0);
		 DecimalFormat df = new DecimalFormat("00");
		// Month and day are padded to two digits, so a birth part of year/3/7 becomes year
		// followed by "0307". A non-numeric month or day makes parseInt throw.
		d_birth=d_year+df.format(Integer.parseInt(d_month))+df.format(Integer.parseInt(d_day));
		// The sex code is "1" when the part contains 여 or F, and "0" otherwise.
		if(d_sex.indexOf("여")!=-1) d_sex="1";
		else if(d_sex.indexOf("F")!=-1) d_sex="1";
		else d_sex="0";
		String d_result="A0A0001_"+d_name+"_"+d_sex+"_"+	d_birth;
		       		
					Intent intent = new Intent("android.intent.action.SEND");
					intent.setType("text/html");
					intent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@company.example"});
					intent.putExtra("android.intent.extra.SUBJECT",str);
					// Copies the file to its new name before the intent is started, so the
					// attachment path exists when the mail app reads it.
					copyFile("/sdcard/allmedi/AMLKDr.txt", "/sdcard/allmedi/"+d_result+".ldr"); 
					intent.putExtra("android.intent.extra.STREAM", Uri.parse("file:///sdcard/allmedi/"+d_result+".ldr"));
					startActivity(intent);
				
	}
			
	/**
	 * Copies the file in 1 KB chunks. It returns false when the source is missing or any step
	 * throws, and true after a full copy.
	 */
	private boolean copyFile(String files ,String save_file) {
		File file = new File(files);
        if (file != null ) {
             boolean isFileExist = file.exists();
            
            try {
            	if (isFileExist) {
            		FileInputStream fis = new FileInputStream(file);
            		FileOutputStream newfos = new FileOutputStream(save_file);
            		int readcount=0;
            		byte[] buffer = new byte[1024];
            		
            		while((readcount = fis.read(buffer,0,1024))!= -1){
            			newfos.write(buffer,0,readcount);
            		}
            		newfos.close();
            		fis.close();
            	}else{
            		return false;
            	}
            } catch(Exception e) {
            	e.printStackTrace();
            	return false;
            }
        } 
		return true;
    }
	/**
	 * Opens a fixed web page in whatever app handles ACTION_VIEW.
	 */
	private void showAllmedi(){
		Uri uri = Uri.parse("http://company.example/m/");
		Intent itent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(itent);
				
	}
	/**
	 * Sets the manual dialog's title from the language and opens it.
	 */
	private void showUseMeter(){
		  String ustr="";
		  if (local_Language.equals("한국어")) ustr="사용법";
		  else ustr="Testing Instruction";
		  openCustomDialog(ustr);
	}
	
	/**
	 * Inflates custom_dialog with three buttons, each opening a manual page for one meter model in
	 * the browser, using the Korean or English page path. The Close button has an empty handler,
	 * so it only dismisses the dialog.
	 */
	void openCustomDialog(String stxt) {
	    AlertDialog.Builder customDialog = new AlertDialog.Builder(this);
	    // 다이얼로그 제목바의 제목 표시
	    customDialog.setTitle(stxt);
	    // xml로 정의한 외관을 포함하는 뷰를 생성합니다.
	  	LayoutInflater dialogInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = dialogInflater.inflate(R.layout.custom_dialog, null);
	  	Button dlge1 = (Button) view.findViewById(R.id.button1);
	    Button dlge2 = (Button) view.findViewById(R.id.button2);
	    Button dlge3 = (Button) view.findViewById(R.id.button3);
	    dlge1.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	String ustr = "";
			    if(local_Language.equals("한국어"))	ustr="http://www.company.example/01Products&Services/agm4000user.asp";
	        	else ustr="http://www.company.example/eng/01Products&Services/agm4000user.asp";
	        	Uri uri = Uri.parse(ustr);
	        	
	        	Intent itent = new Intent(Intent.ACTION_VIEW, uri);
	        	startActivity(itent);
	        }

	    });

	    dlge2.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	String ustr = "";
			    if(local_Language.equals("한국어"))	ustr="http://www.company.example/01Products&Services/agm3000user.asp";
	        	else ustr="http://www.company.example/eng/01Products&Services/agm3000user.asp";
	        	Uri uri = Uri.parse(ustr);
	        	
	        	Intent itent = new Intent(Intent.ACTION_VIEW, uri);
	        	startActivity(itent);
	        }

	    });

	    dlge3.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	String ustr = "";
			    if(local_Language.equals("한국어"))	ustr="http://www.company.example/01Products&Services/agm2200user.asp";
	        	else ustr="http://www.company.example/eng/01Products&Services/agm2200user.asp";
	        	Uri uri = Uri.parse(ustr);
	        	
	        	Intent itent = new Intent(Intent.ACTION_VIEW, uri);
	        	startActivity(itent);
	        }
	    });
	    // 취소 버튼을 추가합니다.
	    String ustr = "";
	    if(local_Language.equals("한국어"))	ustr="닫기";
	    else ustr="Close";
	    customDialog.setNegativeButton(ustr, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {          
	        }
	    });
	    // 방금 구성한 다이얼로그 뷰를 표시합니다.
	    customDialog.setView(view);
	    customDialog.show();
	}
	/**
	 * Sets the emergency-call dialog's title from the language and opens it.
	 */
	private void showCall(){
		String ustr="";
		  if (local_Language.equals("한국어")) ustr="긴급 전화";
		  else ustr="Emergency call";
		  openCallDialog(ustr);
	}
	/**
	 * Inflates call_dialog, pre-fills the number from phone.txt and keeps the field in callText
	 * for onActivityResult. If phone.txt cannot be read, the exception skips the pre-fill. The
	 * field's fallback is a fixed placeholder number.
	 */
	void openCallDialog(String stxt) {
	    AlertDialog.Builder customDialog = new AlertDialog.Builder(this);
	    // 다이얼로그 제목바의 제목 표시
	    customDialog.setTitle(stxt);
	    // xml로 정의한 외관을 포함하는 뷰를 생성합니다.
	  	LayoutInflater dialogInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = dialogInflater.inflate(R.layout.call_dialog, null);
	  	Button dlge1 = (Button) view.findViewById(R.id.button1);
	    Button dlge2 = (Button) view.findViewById(R.id.button2);
	    Button dlge3 = (Button) view.findViewById(R.id.button3);
	    final EditText Etext = (EditText) view.findViewById(R.id.editText1);
	    callText = Etext;
	    try {
	    	String filenames = "/sdcard/allmedi/phone.txt";
	    	FileInputStream   fIn= new FileInputStream(filenames);
	    	BufferedReader myReader= new BufferedReader( new InputStreamReader(fIn));
	    	String aDataRow = "";
	    	String aBuffer = "";
	    	
	    	while ((aDataRow = myReader.readLine()) != null) {
	    		aBuffer += aDataRow ;
	    	}
	    	myReader.close();
	    	if (aBuffer=="") {
	    		Etext.setText("0100000000");
	    	} else {
	    		Etext.setText(aBuffer);
	    	}
			
	       }catch (Exception e) {
	       }
	  	
	    // Button 1 dials the local emergency number, 119 for Korean and 911 otherwise; buttons 2
	    // and 3 open the phone book and place the call.
	    if(local_Language.equals("한국어")){
	    	dlge1.setText("119");
	    	dlge2.setText("전화번호부");
	    	dlge3.setText("전화걸기");
	    }else{
	    	dlge1.setText("911");
	    	dlge2.setText("phone book");
	    	dlge3.setText("Call");
	    }
	    
	    // ACTION_CALL dials at once instead of opening the dialer, which needs the CALL_PHONE
	    // permission.
	    dlge1.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
        	    String tmpTel;
	        	if(local_Language.equals("한국어")){
	  	    		  tmpTel = "119";
	  	    	  }else{
	  	    		tmpTel = "911";  
	  	    	  }
	        	Intent intent = new Intent("android.intent.action.CALL",  Uri.parse("tel:" + tmpTel));
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startActivity(intent);

	        }
	    });
	    // Request code 0 ties the picked contact back to onActivityResult.
	    dlge2.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
  	    	  Intent intent = new Intent(Intent.ACTION_PICK);
  	    	  intent.setData(Uri.parse("content://com.android.contacts/data/phones"));
  	    	  startActivityForResult(intent, 0);
	        }
	    });
	    // An empty field is replaced with the placeholder number, and the number is saved to
	    // phone.txt before the call, so the next dialog shows it.
	    dlge3.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
        	    if (Etext.getText().toString().equals("")) {
        	    	Etext.setText("0100000000");
        	    }
        	    NwriteTxtResult(Etext.getText()+"", "/sdcard/allmedi/phone.txt");
        	    String tmpTel = Etext.getText().toString();
	    	      Intent intent = new Intent("android.intent.action.CALL",  Uri.parse("tel:" + tmpTel));
	        	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	  startActivity(intent);
	        }
	    });
	    // 취소 버튼을 추가합니다.
	    String ustr = "";
	    if(local_Language.equals("한국어"))	ustr="닫기";
	    else ustr="Close";
	    customDialog.setNegativeButton(ustr, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {          
	        }
	    });
	    // 방금 구성한 다이얼로그 뷰를 표시합니다.
	    customDialog.setView(view);
	    customDialog.show();
	}
	/**
	 * Replaces the whole file with the text in the platform's default encoding; failures are only
	 * logged.
	 */
	void NwriteTxtResult(String Results,String fileNames){
    try {
        FileOutputStream fos = new FileOutputStream(fileNames);
        fos.write(Results.getBytes());
        fos.close();
    }catch (Exception e) {
        Log.i("Hello.class","pv_strs gggg"+e.toString());
    }
}
	/**
	 * Sends each menu button by view id: four open activities with a zoom transition, Email and
	 * Home start outside intents, and Meter and Call open dialogs.
	 */
	@Override
	public void onClick(View v) {
					 if (v.getId() == R.id.ImgBtn1) {
					    	 Intent intent = new Intent(SolriNiaApp.this,My_Infor.class);
					    	 startActivity(intent);
					    	overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
					    	 }
					     else if (v.getId() == R.id.ImgBtn2) {
					    	 Intent intent = new Intent(SolriNiaApp.this,Add.class);
					    	 startActivity(intent);
					    	 overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
					    	 }
					     else if (v.getId() == R.id.ImgBtn3) {
					    	 Intent intent = new Intent(SolriNiaApp.this,Result.class);
					    	 startActivity(intent);
					    	 overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
					     }else if (v.getId() == R.id.ImgBtn4) {
                                  Intent intent = new Intent(SolriNiaApp.this,Chart.class);
                                  startActivity(intent);
                                  overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
                              }else if (v.getId() == R.id.ImgBtn5) {
        			         sendMail();
        			         overridePendingTransition(R.anim.fade,R.anim.zoom_exit);
        			     } else if (v.getId() == R.id.ImgBtn6) {
        			         showAllmedi();
        			         overridePendingTransition(R.anim.hold,R.anim.zoom_exit);
        			     } else if (v.getId() == R.id.ImgBtn7) {
        			    	 showUseMeter();
        			     } else if (v.getId() == R.id.ImgBtn8) {
        			    	 Intent intent = new Intent(SolriNiaApp.this,Bt_pair.class);
  					    	 startActivity(intent);
  					    	 overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
        			     }
        			     else if (v.getId() == R.id.ImgBtn9) {
        			    	 showCall();
        			     }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the phone book pick. It reads the NUMBER column of the chosen row and puts
		// the first result into the call dialog's field.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null && callText != null) {
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) callText.setText(cursor.getString(0));
				cursor.close();
			}
		}
	}
}
