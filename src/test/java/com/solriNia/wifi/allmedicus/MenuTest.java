/*
 * Drives SolriNiaApp in English through its splash screen, each main-menu button and the dialogs
 * they raise. Each test checks what the screen shows, which intents leave the app and what ends up
 * in the files under the app's folder. Because the first launch leaves the results file empty,
 * most tests write THREE into it after launch, then open a screen and act on it through its views,
 * its dialogs and the Robolectric shadows.
 */
package com.solriNia.wifi.allmedicus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PieChart;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The start, the splash and each main-menu screen or dialog, opened from SolriNiaApp in English. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppCase {
	/**
	 * Three records, newest first, each made of a date, a glucose value, a type code, a time and a
	 * letter; the times are kept as written, one of them without a leading zero.
	 */
	static final String THREE = "2026-12-24,150,0,9:30,A\n2026-12-20,100,1,08:00,M\n2026-12-10,60,2,20:15,M\n";

	@Test
	public void startShowsTheMenuAndMakesTheFiles() throws Exception {
		launch();
		int[] ids = { R.id.ImgBtn1, R.id.ImgBtn2, R.id.ImgBtn3, R.id.ImgBtn4, R.id.ImgBtn5, R.id.ImgBtn6, R.id.ImgBtn7,
				R.id.ImgBtn8, R.id.ImgBtn9 };
		String texts = "";
		for (int id : ids) texts += ((Button) app.findViewById(id)).getText() + "|";
		assertEquals("My infor| Add|Result|Graph|E-mail|Home|Meter|Bluetooth|911|", texts);
		// The first launch leaves an empty results file, a default profile of name, gender in
		// brackets and date, and a finish.txt holding 0 in the internal files folder.
		assertEquals("", read(RESULTS));
		assertEquals("noname(male)2012/1/1", read(new File(DIR, "Name.txt")));
		assertEquals("0", read(new File(app.getFilesDir(), "finish.txt")));
	}

	@Test
	public void splashClosesOnATapOrAfterItsTimer() throws Exception {
		start_page tapped = Robolectric.buildActivity(start_page.class).setup().get();
		tapped.findViewById(R.id.newp01).performClick();
		assertTrue(tapped.isFinishing());
		start_page waited = Robolectric.buildActivity(start_page.class).setup().get();
		// The second splash screen is left alone for 2.3 seconds of real time, then the main
		// looper runs whatever its timer posted.
		Thread.sleep(2300);
		idle();
		assertTrue(waited.isFinishing());
	}

	@Test
	public void myInformationRefusesBadNamesAndAsksAboutTheResults() throws Exception {
		launch();
		write(RESULTS, THREE);
		My_Infor info = open(R.id.ImgBtn1, My_Infor.class);
		EditText name = info.findViewById(R.id.editText1);
		assertEquals("noname", name.getText().toString());
		name.setText("");
		info.findViewById(R.id.Btn_OK).performClick();
		assertEquals("Enter your name.", ShadowToast.getTextOfLatestToast());
		// A name containing '(' is refused and the field is cleared, because Name.txt uses '(' to
		// mark where the gender begins; neither refusal opens the results dialog.
		name.setText("Kim(");
		info.findViewById(R.id.Btn_OK).performClick();
		assertEquals("Do not use '(' letter.", ShadowToast.getTextOfLatestToast());
		assertEquals("", name.getText().toString());
		assertNull(ShadowDialog.getLatestDialog());

		name.setText("Kim");
		((RadioButton) info.findViewById(R.id.radio0)).setChecked(true);
		((DatePicker) info.findViewById(R.id.DatePicker01)).updateDate(1990, 4, 6);
		info.findViewById(R.id.Btn_OK).performClick();
		// Saving asks about the results. The negative answer keeps them, writes the profile with a
		// trailing newline and closes the screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Kim(Male)1990/5/6\n", read(new File(DIR, "Name.txt")));
		assertEquals(THREE, read(RESULTS));
		assertTrue(info.isFinishing());

		info = open(R.id.ImgBtn1, My_Infor.class);
		assertTrue(((RadioButton) info.findViewById(R.id.radio0)).isChecked());
		info.findViewById(R.id.Btn_OK).performClick();
		// This time the positive answer empties the results file.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", read(RESULTS));

		// With the folder deleted, saving and then giving the negative answer leaves the screen
		// open.
		for (File f : DIR.listFiles()) f.delete();
		DIR.delete();
		info = open(R.id.ImgBtn1, My_Infor.class);
		((EditText) info.findViewById(R.id.editText1)).setText("Lee");
		info.findViewById(R.id.Btn_OK).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(info.isFinishing());
	}

	@Test
	public void addRefusesAnEmptyValueAndInsertsByDate() throws Exception {
		launch();
		write(RESULTS, THREE);
		Add add = open(R.id.ImgBtn2, Add.class);
		// An empty value only shows a toast and leaves the file as it was.
		add.findViewById(R.id.add_Btn_OK).performClick();
		assertEquals("Enter your result.", ShadowToast.getTextOfLatestToast());
		assertEquals(THREE, read(RESULTS));

		add.findViewById(R.id.add_Set_DateText).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 11 is December; the two dialogs fill in the date and time fields.
		date.updateDate(2026, 11, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		add.findViewById(R.id.add_Set_TimeText).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(21, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((RadioButton) add.findViewById(R.id.add_radio2)).setChecked(true);
		((EditText) add.findViewById(R.id.add_Result_Text)).setText("123");
		add.findViewById(R.id.add_Btn_OK).performClick();
		String[] lines = read(RESULTS).split("\n");
		// The file stays newest first. The new record, dated between the second and third records,
		// lands at index 2, with its time padded to two digits and the third radio button saved as
		// type code 2.
		assertEquals("2026-12-15,123,2,21:05,M", lines[2]);
		assertEquals(4, lines.length);

		// After a save, the positive button clears the value field for another entry and keeps the
		// screen open; the negative button closes it.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", ((EditText) add.findViewById(R.id.add_Result_Text)).getText().toString());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.add_Result_Text)).setText("90");
		add.findViewById(R.id.add_Btn_OK).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(add.isFinishing());
		// The second insert leaves the newest record at the top.
		assertEquals("2026-12-24,150,0,9:30,A", read(RESULTS).split("\n")[0]);
	}

	@Test
	public void addPutsANoonReadingFirstAndKeepsAShortLine() throws Exception {
		launch();
		write(RESULTS, "2026-12-24,150,0,9:30,A\nnote\n");
		Add add = open(R.id.ImgBtn2, Add.class);
		((TextView) add.findViewById(R.id.add_Set_DateText)).setText("2026-12-24");
		((TextView) add.findViewById(R.id.add_Set_TimeText)).setText("12:15");
		((EditText) add.findViewById(R.id.add_Result_Text)).setText("99");
		add.findViewById(R.id.add_Btn_OK).performClick();
		// A 12:15 reading on the same day sorts before 9:30, so noon counts as later than the
		// morning. The line without fields is kept unchanged at the end.
		assertEquals("2026-12-24,99,0,12:15,M\n2026-12-24,150,0,9:30,A\nnote\n", read(RESULTS));
	}

	@Test
	public void resultListsAndDeletesFromTheRowOrItsButton() throws Exception {
		launch();
		write(RESULTS, THREE);
		Result result = open(R.id.ImgBtn3, Result.class);
		ListView list = result.getListView();
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 shows the second record: its value with the unit, then its date, time and type
		// label.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("100 mg/dL ", ((TextView) row.findViewById(R.id.toptext)).getText().toString());
		assertEquals("2026-12-20 08:00 PreMeal", ((TextView) row.findViewById(R.id.bottomtext)).getText().toString());

		// The row's button asks first. The negative answer keeps the file; the positive answer
		// removes that row's record.
		row.findViewById(R.id.btn_row).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(THREE, read(RESULTS));
		row.findViewById(R.id.btn_row).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2026-12-24,150,0,9:30,A\n2026-12-10,60,2,20:15,M\n", read(RESULTS));

		// Tapping the row itself asks in the same way, and the list is rebuilt from the file,
		// leaving one row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2026-12-10,60,2,20:15,M\n", read(RESULTS));
		assertEquals(1, result.getListView().getAdapter().getCount());
	}

	@Test
	public void chartShowsTheChosenWeeksAndSavesAScreenshot() throws Exception {
		launch();
		write(RESULTS, THREE);
		Chart chart = open(R.id.ImgBtn4, Chart.class);
		// The default one-week view charts 100 and then 150, oldest first, and leaves 60 out. The
		// pie counts one reading above the target, one in range and none below.
		assertEquals("[100.0, 150.0] [1.0, 1.0, 0.0]", charted(chart));
		chart.findViewById(R.id.Button03).performClick();
		// Button03 widens the range to all three readings, one in each pie category; Button01
		// returns to one week.
		assertEquals("[60.0, 100.0, 150.0] [1.0, 1.0, 1.0]", charted(chart));
		chart.findViewById(R.id.Button01).performClick();
		assertEquals("[100.0, 150.0] [1.0, 1.0, 0.0]", charted(chart));

		File png = new File(Environment.getExternalStorageDirectory(), "AMLKDr.png");
		// Tapping the chart saves a PNG of it to external storage.
		chart.findViewById(R.id.ChatLayout).performClick();
		assertTrue(png.length() > 0);
	}

	@Test
	public void chartTakesNoonAsNoonAndMakesUpNoCounts() throws Exception {
		launch();
		// The second record, a week older than the first, falls outside the one-week view and is
		// not counted in the pie.
		write(RESULTS, "2026-12-24,150,0,12:30,A\n2026-12-17,100,0,6:00,M\n");
		Chart chart = open(R.id.ImgBtn4, Chart.class);
		assertEquals("[150.0] [1.0, 0.0, 0.0]", charted(chart));
		TimeSeries readings = ((TimeChart) ((GraphicalView) ((LinearLayout) chart.findViewById(R.id.ChatLayout))
				.getChildAt(0)).getChart()).getDataset().getSeriesAt(1);
		// The 12:30 reading is placed at 12:30 on a 24-hour clock, not at half past midnight.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-24 12:30").getTime(), readings.getX(0), 0);

		// Once the file holds a line with too few fields, the redraw charts nothing and counts
		// nothing, including the well-formed record.
		write(RESULTS, "2026-12-24,150,0,9:30,A\n2026-12-23,high\n");
		chart.findViewById(R.id.Button01).performClick();
		assertEquals("[] [0.0, 0.0, 0.0]", charted(chart));
	}

	/** The line's values, then the pie's counts above, in and below the target. */
	static String charted(Chart chart) {
		// Builds text such as "[100.0, 150.0] [1.0, 1.0, 0.0]": first the y values of series 1 of
		// the line chart, then the pie's three counts.
		LinearLayout line = chart.findViewById(R.id.ChatLayout), pie = chart.findViewById(R.id.ChatLayout003);
		TimeSeries readings = ((TimeChart) ((GraphicalView) line.getChildAt(0)).getChart()).getDataset().getSeriesAt(1);
		PieChart counts = (PieChart) ((GraphicalView) pie.getChildAt(0)).getChart();
		String text = "[";
		for (int i = 0; i < readings.getItemCount(); i++) text += (i > 0 ? ", " : "") + readings.getY(i);
		text += "] [";
		for (int i = 0; i < counts.getSeries().getItemCount(); i++) text += (i > 0 ? ", " : "") + counts.getSeries().getValue(i);
		return text + "]";
	}

	@Test
	public void emailAttachesACopyNamedAfterThePerson() throws Exception {
		launch();
		write(RESULTS, THREE);
		// The attachment's name carries the name, the gender Female as 1 and the birth date as
		// yyyyMMdd; the attachment itself is a copy of the results.
		write(new File(DIR, "Name.txt"), "Kim(Female)1990/5/6\n");
		app.findViewById(R.id.ImgBtn5).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.parse("file:///sdcard/allmedi/A0A0001_Kim_1_19900506.ldr"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(THREE, read(new File(DIR, "A0A0001_Kim_1_19900506.ldr")));

		// Without Name.txt, the defaults are used: noname, 0 and the default date.
		new File(DIR, "Name.txt").delete();
		app.findViewById(R.id.ImgBtn5).performClick();
		assertEquals(Uri.parse("file:///sdcard/allmedi/A0A0001_noname_0_20120101.ldr"),
				shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void homeAndMeterInstructionsOpenTheirPages() {
		launch();
		app.findViewById(R.id.ImgBtn6).performClick();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://company.example/m/", home.getDataString());

		app.findViewById(R.id.ImgBtn7).performClick();
		AlertDialog dialog = dialog();
		String[] models = { "agm4000", "agm3000", "agm2200" };
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3 };
		// Each of the three dialog buttons opens the instruction page named after its model.
		for (int i = 0; i < 3; i++) {
			dialog.findViewById(buttons[i]).performClick();
			assertEquals("http://www.company.example/eng/01Products&Services/" + models[i] + "user.asp",
					shadowOf(app).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void bluetoothPairingListsScansAndBonds() {
		launch();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Switches the shadow adapter on and gives it one bonded device, so onCreate fills the
		// paired list.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:01");
		shadowOf(paired).setName("Meter A");
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
		Bt_pair pair = open(R.id.ImgBtn8, Bt_pair.class);
		ListView pairedList = pair.findViewById(R.id.paired_devices), found = pair.findViewById(R.id.new_devices);
		assertEquals("Meter A\n00:11:22:33:44:01", pairedList.getAdapter().getItem(0));

		pair.findViewById(R.id.bt_setting).performClick();
		assertTrue(adapter.isDiscovering());
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:02");
		shadowOf(other).setName("Meter B");
		// Lets the later createBond call succeed on this shadow device.
		shadowOf(other).setCreatedBond(true);
		pair.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		pair.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// The two broadcasts reach the receiver only when the main looper runs.
		idle();
		// There is a single row for the found device and no placeholder, because the scan found
		// something.
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("Meter B\n00:11:22:33:44:02", found.getAdapter().getItem(0));
		found.performItemClick(null, 0, 0);
		assertEquals(BluetoothDevice.BOND_BONDED, other.getBondState());

		// A finish while the list holds a device adds nothing. The next scan clears both lists, so
		// its empty finish puts the placeholder at row 0.
		pair.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		pair.findViewById(R.id.bt_setting).performClick();
		pair.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals("No devices found", found.getAdapter().getItem(0));
	}

	@Test
	public void bluetoothOffAsksForIt() {
		launch();
		Bt_pair pair = open(R.id.ImgBtn8, Bt_pair.class);
		// Bluetooth is not switched on here, so Bt_pair warns and asks the system to enable it.
		assertEquals("Bluetooth is off. Turn it on to pair the meter.", ShadowToast.getTextOfLatestToast());
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(pair).getNextStartedActivity().getAction());
	}

	@Test
	public void emergencyCallDialsPicksAndSavesTheNumber() throws Exception {
		launch();
		app.findViewById(R.id.ImgBtn9).performClick();
		AlertDialog dialog = dialog();
		EditText number = dialog.findViewById(R.id.editText1);
		// With no saved number, the field is empty and the first button dials the default 911.
		assertEquals("", number.getText().toString());
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("tel:911", called());

		dialog.findViewById(R.id.button2).performClick();
		// The second button starts a contact pick. The shadow resolver answers the picked data URI
		// with one number, which lands in the field.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri contact = Uri.parse("content://com.android.contacts/data/phones/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setResults(new Object[][] { { "01012345678" } });
		shadowOf(app.getContentResolver()).setCursor(contact, cursor);
		shadowOf(app).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("01012345678", number.getText().toString());
		// The third button dials the number in the field and saves it to phone.txt.
		dialog.findViewById(R.id.button3).performClick();
		assertEquals("tel:01012345678", called());
		assertEquals("01012345678", read(new File(DIR, "phone.txt")));

		app.findViewById(R.id.ImgBtn9).performClick();
		dialog = dialog();
		number = dialog.findViewById(R.id.editText1);
		assertEquals("01012345678", number.getText().toString());
		number.setText("");
		dialog.findViewById(R.id.button3).performClick();
		// An empty field is replaced by a fixed number, which is dialled and saved.
		assertEquals("tel:0100000000", called());
		assertEquals("0100000000", read(new File(DIR, "phone.txt")));
	}

	String called() {
		// Takes the next started intent, checks that it is a call and returns its tel: URI.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	@Test
	public void backAsksBeforeEnding() {
		launch();
		int pid = android.os.Process.myPid();
		// Back is consumed and opens a confirmation dialog. The negative answer keeps the process
		// alive; the positive answer kills it.
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(pid));
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(pid));
	}
}
