/*
 * Runs the menu and screens with the Korean resources. Under these, the locale's display language
 * matches the name Bt_pair compares against. The tests check the Korean labels, the Korean default
 * profile, the emergency number offered here and the Korean layout of each screen.
 */
package com.solriNia.wifi.allmedicus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PieChart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The same screens on a device whose language shows as "한국어": Korean texts and layouts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class KoreanTest extends AppCase {
	@Test
	public void menuAndDialogsAreKorean() throws Exception {
		launch();
		assertEquals("나의 정보", ((Button) app.findViewById(R.id.ImgBtn1)).getText().toString());
		assertEquals("긴급전화", ((Button) app.findViewById(R.id.ImgBtn9)).getText().toString());
		// The first launch writes the default profile with the Korean placeholder name and gender
		// word, in the same format as the English one.
		assertEquals("이름없음(남자)2012/1/1", read(new File(DIR, "Name.txt")));

		app.findViewById(R.id.ImgBtn9).performClick();
		AlertDialog call = dialog();
		// With no saved number, the dialog's first button offers 119 and dials it.
		assertEquals("119", ((Button) call.findViewById(R.id.button1)).getText().toString());
		call.findViewById(R.id.button1).performClick();
		assertEquals("tel:119", shadowOf(app).getNextStartedActivity().getDataString());

		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("아니오", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void screensUseTheKoreanLayouts() throws Exception {
		launch();
		// The records are written after launch and before any screen that reads them is opened.
		write(RESULTS, MenuTest.THREE);
		My_Infor info = open(R.id.ImgBtn1, My_Infor.class);
		assertEquals("확인", ((Button) info.findViewById(R.id.Btn_OK)).getText().toString());
		RadioButton male = info.findViewById(R.id.radio0);
		assertEquals("남자", male.getText().toString());
		assertTrue(male.isChecked());

		Add add = open(R.id.ImgBtn2, Add.class);
		add.findViewById(R.id.add_Btn_OK).performClick();
		assertEquals("혈당값을 입력하세요.", ShadowToast.getTextOfLatestToast());

		Result result = open(R.id.ImgBtn3, Result.class);
		ListView list = result.getListView();
		android.view.View row = list.getAdapter().getView(0, null, list);
		// The newest record comes first, with its time as stored and its type code 0 shown as the
		// Korean label.
		assertEquals("2026-12-24 9:30 보통", ((TextView) row.findViewById(R.id.bottomtext)).getText().toString());
		assertEquals(" 삭제   ", ((Button) row.findViewById(R.id.btn_row)).getText().toString());

		Chart chart = open(R.id.ImgBtn4, Chart.class);
		assertEquals("1주", ((Button) chart.findViewById(R.id.Button01)).getText().toString());
		LinearLayout pie = chart.findViewById(R.id.ChatLayout003);
		// In the default one-week view, one of the two charted readings lies above the target, so
		// the first category's label carries a count of 1.
		assertEquals("목표치 이상 (1)", ((PieChart) ((GraphicalView) pie.getChildAt(0)).getChart()).getSeries().getCategory(0));

		open(R.id.ImgBtn8, Bt_pair.class);
		// Bluetooth is not switched on in this test, so opening Bt_pair shows only its Korean
		// warning.
		assertEquals("블루투스가 꺼져 있습니다. 혈당계를 연결하려면 켜 주세요.", ShadowToast.getTextOfLatestToast());
	}
}
