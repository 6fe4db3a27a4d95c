/*
 * Shows blood glucose readings from a comma-separated text file on external storage as a time line
 * chart and as a pie chart counting readings above, within and below 70–140 mg/dL. onCreate sizes
 * the line-chart container, draws both charts for a one-week window and makes this activity the
 * click listener for four buttons; onClick redraws both charts with a window of one to four weeks.
 * lineChart and pieChart each reopen and parse the file, take its first row as the reference time
 * and call chekDate to stop reading at the first row that falls outside the window. Each redraw
 * empties its target layout before adding a new chart view.
 */
package com.solriNia.wifi.allmedicus;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class Chart extends Activity implements View.OnClickListener
{
    //디스플레이사이즈
    private int height = 0;

    //화면 언어
    private String local_Language;

    double x = 0;
    double y = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		//화면의 언어에 따라서 레이아웃 선택
		local_Language = getResources().getConfiguration().locale.getDisplayLanguage();
		// The Korean layout is chosen only when the locale's display language name equals the
		// Korean string; any other language gets English. pieChart and lineChart test
		// local_Language the same way, so it must be set before either is called.
		if(local_Language.equals("한국어"))
	        setContentView(R.layout.new_chart_kor);
		else
	        setContentView(R.layout.new_chart_eng);
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;

        LinearLayout mMain = (LinearLayout) findViewById(R.id.ChatLayout);
        // The line-chart container gets screen height / 2.5, e.g. 1920 px gives 768 px, and fills
        // the parent's width.
        mMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(height / 2.5 )));

        // Week index 0 is a seven-day window, the same one Button01 selects.
        lineChart(0);
        pieChart(0);

        Button wk1 = (Button)findViewById(R.id.Button01);
        Button wk2 = (Button)findViewById(R.id.Button02);
        Button wk3 = (Button)findViewById(R.id.Button03);
        Button wk4 = (Button)findViewById(R.id.Button04);

        wk1.setOnClickListener(this);
        wk2.setOnClickListener(this);
        wk3.setOnClickListener(this);
        wk4.setOnClickListener(this);
    }

    /**
     * Captures v through its drawing cache and writes it as a quality-100 PNG named AMLKDr.png at
     * the root of external storage, truncating any existing file. The drawing cache is turned off
     * again afterwards, also after a caught IOException.
     */
    public void screenshot(View v) throws Exception {

        v.setDrawingCacheEnabled(true);
        Bitmap screenshot = v.getDrawingCache();
        String filename = "AMLKDr.png";

        try {
            File evsdcard = Environment.getExternalStorageDirectory();
            File file = new File(evsdcard, filename);
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);


            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        v.setDrawingCacheEnabled(false);
    }

    /**
     * Counts the readings in the window by range and draws them as a pie in ChatLayout003. Each
     * row needs the date in field 0, an integer mg/dL value in field 1 and the HH:mm time in field
     * 3.
     */
    private void pieChart(int week){
        LinearLayout layout = (LinearLayout) findViewById(R.id.ChatLayout003);
        layout.removeAllViews();

        //차트에 정보를 입력
        double values[] = new double[] {
                0, 0, 0
        };

        // Colors pair by index with values: orange for above 140, sky blue for in range, green for
        // 70 or below.
        int[] colors = new int[] {
                Color.rgb(255, 140, 0), Color.rgb(135, 206, 235), Color.rgb(127, 255, 0)
        };

        //파일에서 읽어들임
        try{
            String fName = "/sdcard/allmedi/AMLKDr.txt";

            // If the file is absent, or anything in this try throws, the starting values {0, 0,
            // 0} are charted unchanged.
            if(new File(fName).isFile()){

                FileInputStream fIn = new FileInputStream(fName);
                BufferedReader myReader = new BufferedReader(
                        new InputStreamReader(fIn));
                String aDataRow = "";
                String aBuffer = "";
                Date fstDate = new Date();
                String[] SubArray;
                SimpleDateFormat m_dtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                int a_cnt = 0;
                while ((aDataRow = myReader.readLine()) != null) {
                    //첫 행의 날짜를 기준일로 지정
                    if(a_cnt == 0){
                        SubArray = aDataRow.split(",");
                        try {
                            fstDate = m_dtDate.parse(SubArray[0]+" "+SubArray[3]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Reading stops at the first row older than the window, so rows further
                        // down are never counted even if their dates fall inside it.
                        if(chekDate(aDataRow, fstDate, week)) break;
                    }
                    aBuffer += aDataRow + "\n";
                    a_cnt++;
                }
                myReader.close();

                if(aBuffer == ""){
                    values[0]=0;
                    values[1]=0;
                    values[2]=0;
                }else{
                    String[] StrArray = aBuffer.split("\n");
                    int cnt = StrArray.length;

                    int hg_cnt = 0;
                    int in_cnt = 0;
                    int lo_cnt = 0;


                    for (int a = 0; a < cnt; a++) {
                        SubArray = StrArray[a].split(",");
                        // Above 140 counts as high, 70 or below as low, 71–140 as in range; e.g.
                        // readings 150, 100 and 70 give {1, 1, 1}. A non-numeric value throws to
                        // the outer catch before values is assigned, so the pie keeps all zeros.
                        if(Integer.parseInt(SubArray[1]) > 140){
                            hg_cnt++;
                        }else if(Integer.parseInt(SubArray[1]) <= 70){
                            lo_cnt++;
                        }  else {
                            in_cnt++;
                        }
                    }
                    values[0]=hg_cnt;
                    values[1]=in_cnt;
                    values[2]=lo_cnt;
                }
            }
        }catch(Exception e){
        }

        DefaultRenderer renderer = new DefaultRenderer();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        // 화면 대각선 길이(인치)
        float x_inch = width/xdpi;
        float y_inch = height/ydpi;
        // Diagonal in inches from pixel counts and per-axis density; e.g. 1080×1920 px at 480 dpi
        // gives 2.25 and 4.0 inches, a diagonal of about 4.59, so the small-text branch applies
        // and the legend is hidden.
        double display = Math.sqrt(x_inch*x_inch + y_inch*y_inch);

        if(display<5.5)
        {
            renderer.setChartTitleTextSize(18);
            renderer.setLabelsTextSize(15);
            renderer.setLegendTextSize(20);
            renderer.setShowLegend(false);
        }
        else if(display>=9.0)
        {
            renderer.setChartTitleTextSize(30);
            renderer.setLabelsTextSize(25);
            renderer.setLegendTextSize(25);
            renderer.setShowLegend(true);
        }
        else
        {
            renderer.setChartTitleTextSize(30);
            renderer.setLabelsTextSize(25);
            renderer.setLegendTextSize(25);
            renderer.setShowLegend(true);
        }

        if(local_Language.equals("한국어"))
            renderer.setChartTitle("목표 성과도(70 mg/dL ~ 140 mg/dL)");
        else
            renderer.setChartTitle("Target Range (70 mg/dL ~ 140 mg/dL)");

        renderer.setLabelsColor(Color.BLACK);
        renderer.setPanEnabled(true);

        int[] margins = {20, 30, 15, 10 }; //top,left,bottom,right
        renderer.setMargins(margins);

        renderer.setStartAngle(0);
        for (int color : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }

        CategorySeries series = new CategorySeries("Project budget");
        int k =0;
        // k tracks the index so each label matches its value and color, and each label carries its
        // count, e.g. "Target (12)".
        for (double value : values) {
            if(k==0)
            {
                if(local_Language.equals("한국어"))
                    series.add("목표치 이상 (" + (int)values[k] + ")",value);
                else
                    series.add("Above Target (" + (int)values[k] + ")",value);
            }
            else if(k == 1){
                if(local_Language.equals("한국어"))
                    series.add("목표치 (" + (int)values[k] + ")",value);
                else
                    series.add("Target ("+ (int)values[k] + ")",value);
            }
            else if(k == 2){
                if(local_Language.equals("한국어"))
                    series.add("목표치 이하 (" + (int)values[k] + ")", value);
                else
                    series.add("Below Target ("+ (int)values[k] + ")", value);
            }
            k = k+1;

        }
        GraphicalView mChartView  = ChartFactory.getPieChartView(this, series, renderer);
        layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mChartView.repaint();
    }
    //차트 만들기
    private void lineChart(int week){
        // Two series share one renderer set: a band series at 105 mg/dL, the midpoint of 70 and
        // 140, drawn with a 50-pixel translucent line, and the glucose readings.
        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

        LinearLayout layout = (LinearLayout) findViewById(R.id.ChatLayout);
        layout.removeAllViews();

        TimeSeries inTargetSeries = new TimeSeries("In target");
        mDataset.addSeries(inTargetSeries);

        XYSeriesRenderer inTargetRenderer = new XYSeriesRenderer();
        mRenderer.addSeriesRenderer(inTargetRenderer);

        inTargetRenderer.setColor(Color.parseColor("#bb00ffff"));
        inTargetRenderer.setLineWidth(50);

        String gls = "혈당값";
        if(!local_Language.equals("한국어"))
            gls = "Glucose";

        TimeSeries series = new TimeSeries(gls);
        mDataset.addSeries(series);

        XYSeriesRenderer renderer = new XYSeriesRenderer();
        mRenderer.addSeriesRenderer(renderer);

        renderer.setColor(Color.parseColor("#ff8c00"));
        renderer.setLineWidth(5);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setLabelsTextSize(12);
        mRenderer.setShowGrid(true);
        mRenderer.setShowLegend(true);
        mRenderer.setShowAxes(true);


        // This replaces the RIGHT alignment set above; the label and legend sizes of 12 set here
        // are likewise replaced by the screen-size branch below.
        mRenderer.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer.setPointSize(5);
        mRenderer.setMargins(new int[]{0, 0, 5, 0});  //top,left,bottom,right

        mRenderer.setYAxisMin(20);
        // Fixed Y range of 20–400; readings of 380 or more are plotted at 380 so they stay inside
        // it.
        mRenderer.setYAxisMax(400);

        if(local_Language.equals("한국어"))
        {
        }

        mRenderer.setPanEnabled(true);

        mRenderer.setXLabelsColor(Color.parseColor("#000000"));
        mRenderer.setYLabelsColor(0, Color.parseColor("#000000"));
        mRenderer.setGridColor(Color.parseColor("#AAAAAA"));
        mRenderer.setMarginsColor(Color.parseColor("#ffffff"));
        mRenderer.setLegendTextSize(12);
        mRenderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setFillPoints(true);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        // 화면 대각선 길이(인치)
        float x_inch = width/xdpi;
        float y_inch = height/ydpi;
        double display = Math.sqrt(x_inch*x_inch + y_inch*y_inch);

        if(display<5.5)
        {
            mRenderer.setLegendTextSize(18);
            mRenderer.setLabelsTextSize(18);
        }
        else if(display>=9.0)
        {
            mRenderer.setLegendTextSize(23);
            mRenderer.setLabelsTextSize(23);
        }
        else
        {
            mRenderer.setLegendTextSize(20);
            mRenderer.setLabelsTextSize(20);
        }
        //데이터 입력 (파일에서 읽어들임)
        try{
            String fName = "/sdcard/allmedi/AMLKDr.txt";

            if(new File(fName).isFile()){

                FileInputStream fIn = new FileInputStream(fName);
                BufferedReader myReader = new BufferedReader(
                        new InputStreamReader(fIn));
                String aDataRow = "";
                String aBuffer = "";
                Date fstDate = new Date();
                String[] SubArray;
                SimpleDateFormat m_dtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                int a_cnt = 0;
                while ((aDataRow = myReader.readLine()) != null) {
                    //첫 행의 날짜를 기준일로 지정
                    if(a_cnt == 0){
                        SubArray = aDataRow.split(",");
                        try {
                            fstDate = m_dtDate.parse(SubArray[0]+" "+SubArray[3]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        if(chekDate(aDataRow, fstDate, week)) break;
                    }
                    // Each row is prepended, so after the split the rows run in reverse file order
                    // and the reference row, the file's first, is the last element from which the
                    // X range is computed.
                    aBuffer = aDataRow+"\n"+aBuffer;
                    a_cnt++;
                }
                myReader.close();

                if(aBuffer == "") {
                    series.add(0, 0);
                }else{
                    String[] StrArray = aBuffer.split("\n");

                    int cnt = StrArray.length;
                    SimpleDateFormat m_dtDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date base_dt2 = new Date();

                    for (int a = 0; a < cnt; a++) {
                        SubArray = StrArray[a].split(",");
                        // A row that fails to parse throws here; the outer catch ends the loop and
                        // the chart shows the points added before it.
                        base_dt2 = m_dtDate2.parse(SubArray[0]+" "+SubArray[3]);
                        long milsec = base_dt2.getTime();

                        if(Integer.parseInt(SubArray[1]) >= 380){
                            // Adding the index a in milliseconds gives rows with the same minute
                            // distinct X values.
                            series.add(new Date(a + milsec), 380);
                        }else{
                            series.add(new Date(a + milsec), Integer.parseInt(SubArray[1]));
                        }
                        if(a==cnt-1){
                            long milsec2 =  base_dt2.getTime();

                            // One day is 86,400,000 ms. The X range runs from (week+1)*7 days
                            // before the reference row to one day after it; e.g. week 1 spans 14
                            // days before to 1 day after.
                            mRenderer.setXAxisMin(milsec2-86400000L*((week+1)*7L));
                            mRenderer.setXAxisMax(milsec2+86400000L);

                            //목표 범위 기준선 (105)
                            inTargetSeries.add(milsec2 - 86400000L * 300, 105);
                            inTargetSeries.add(milsec2 + 86400000L * 300, 105);
                        }
                    }
                }
            }
        }catch(Exception e){
        }

        // Time chart with month-day X labels; if the file is missing it is still built with both
        // series empty.
        GraphicalView mChartView  = ChartFactory.getTimeChartView(this, mDataset, mRenderer ,"MM-dd");

        layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        if(mChartView!=null)
        {
            if(local_Language.equals("한국어"))
                mChartView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_bg_kor));
            else
                mChartView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_bg));
            mChartView.repaint();
        }
    }

    //행의 날짜가 기준일로부터 선택한 주 범위를 벗어나면 true
    private boolean chekDate(String base_str, Date firstDate, int week){
        boolean result = false;

        SimpleDateFormat m_dtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        String[] SubArray = base_str.split(",");
        try {
            date = m_dtDate.parse(SubArray[0]+" "+SubArray[3]);
            long milsec = date.getTime();
            long fstmilsec = firstDate.getTime();

            // The cutoff is the reference time minus (week+1)*7 days; e.g. for week 0 a row
            // exactly seven days older than the first row returns true and ends reading. A date
            // that fails to parse returns false, so that row is kept; a row with fewer than four
            // fields throws out of this method to the caller's outer catch.
            long lstmilsec = fstmilsec - (86400000L*((week+1)*7L));

            if(milsec<=lstmilsec) result = true;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View v) {

        // Button01 to Button04 select week indices 0 to 3, i.e. windows of one to four weeks, and
        // both charts are reread from the file each time.
        if(v.getId()==R.id.Button01){
            lineChart(0);
            pieChart(0);
        }else if(v.getId()==R.id.Button02){
            lineChart(1);
            pieChart(1);
        }else if(v.getId()==R.id.Button03){
            lineChart(2);
            pieChart(2);
        }else if(v.getId()==R.id.Button04){
            lineChart(3);
            pieChart(3);
        }


    }
}
