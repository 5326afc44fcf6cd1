/*
 * Draws a scrolling two-line chart by stacking two XCL LineCharts over the same area. Wind
 * readings go on the left chart with a left data axis, and temperature goes on the right chart
 * with a right axis. setValues appends one reading, keeps at most 11 points per line, and rescales
 * the matching axis and clears history when a reading arrives in a new unit. The list objects are
 * given to the charts once at init and afterwards are only changed in place, never replaced.
 * render draws the right chart first, so the wind line and its labels are painted on top.
 */
package zalvotia.net.cn.ianemometer.views;

import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.DensityUtils;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.PlotGrid;
import org.xclcharts.view.ChartView;

public class MultiAxisChartView extends ChartView {
    private String TAG = "MultiAxisChart02View";
    /**
     * Pixel widths for grid lines, axis lines and the data line, plus the dot radius.
     */
    private static final int GRID_STROKE = 1,
            AXIS_STROKE = 3,
            LINE_STROKE = 1,
            DOT_RADIUS = 3;
    /**
     * Base label size, rescaled once in initChart.
     */
    private float textSize = 20f;
    private static final String CATEGORY_AXIS_COLOR = "#8A92A5",
            DATA_AXIS_COLOR = "#88394458";
    /**
     * Divisor for the scaled density. At a scaled density of 2.0, the text keeps its base size of
     * 20; at 3.0 it becomes 20 * 3 / 2 = 30.
     */
    private static final float DENSITY_SCALE = 2.0f;
    private Context context;
    //左边图表的标签
    List<String> leftChartLabels = new LinkedList<>();
    //左边图表的数据
    List<LineData> leftChartData = new LinkedList<>();
    /**
     * Wind values shown on the left line, capped at 11 entries by setValues.
     */
    List<Double> leftAxis = new LinkedList<>();
    //右边图表的标签
    List<String> rightChartLabels = new LinkedList<>();
    LinkedList<LineData> rightChartData = new LinkedList<>();
    List<Double> rightAxis = new LinkedList<>();
    //左边的表
    LineChart leftChart = new LineChart();
    //右边的表
    LineChart rightChart = new LineChart();

    /**
     * Units the axes are currently scaled for; setValues compares each reading's units against
     * these.
     */
    private int windUnit = Config.DEFAULT_WIND_UNIT,
            tempUnit = Config.DEFAULT_TEMP_UNIT;
    /**
     * Running sample number used as the x-axis label text; reset() sets it back to 0.
     */
    private long categoryCount = 0;

    /**
     * All three constructors store the context before initChart, because chart setup reads
     * resources and density from it.
     */
    public MultiAxisChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initChart();
    }

    public MultiAxisChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initChart();
    }

    public MultiAxisChartView(Context context) {
        super(context);
        this.context = context;
        initChart();
    }

    /**
     * Layout for every wind unit except feet; it goes to both charts, so their plot areas match.
     */
    private int[] getDefaultChartPadding() {
        return new int[]{DensityUtil.dip2px(getContext(), 35),
                DensityUtil.dip2px(getContext(), 10),
                DensityUtil.dip2px(getContext(), 30),
                DensityUtil.dip2px(getContext(), 30)};
    }

    /**
     * Returns the chart's own label list, so anything a caller changes in it shows up on the left
     * chart.
     */
    public List<String> getLeftChartLabels() {
        return leftChartLabels;
    }

    /**
     * This layout is used for WIND_UNIT_FT, whose axis labels reach four digits (5860). The first
     * value is 45 dp instead of 35.
     */
    private int[] getChartPadding() {
        return new int[]{DensityUtil.dip2px(getContext(), 45),
                DensityUtil.dip2px(getContext(), 10),
                DensityUtil.dip2px(getContext(), 30),
                DensityUtil.dip2px(getContext(), 30)};
    }

    private void initChart() {
        // This must run before the axis setup below, which reads textSize.
        textSize = textSize * DensityUtils.getScaledDensity(context) / DENSITY_SCALE;
        // The left chart is built first; each part catches and logs its own exceptions.
        initLeftChart();
        initRightChart();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both charts get the full view size, so they overlay each other exactly.
        leftChart.setChartRange(w, h);
        rightChart.setChartRange(w, h);
    }

    /**
     * 初始化左边的图表
     */
    private void initLeftChart() {
        // The axis range is set before the axis styling. An exception stops the rest of the setup
        // for this chart, but the right chart is still built.
        try {
            leftChart.setCategories(leftChartLabels);
            leftChart.setDataSource(leftChartData);
            leftChart.disableScale();
            leftChart.disablePanMode();
            //轴线闭合
            leftChart.setAxesClosed(true);
            leftChart.getPlotLegend().hide();
            //设置左边的数据轴
            setLeftDataAxis();
            initLeftDataAxis(leftChart);
            //设置种类轴
            initCategoryAxis(leftChart);
            //设置左边图标的数据
            setLeftChartDataSet();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    /**
     * 设置图表的底线与竖线
     *
     * @param chart
     */
    private void initPlotGrid(LineChart chart) {
        //得到网格
        PlotGrid plotGrid = chart.getPlotGrid();
        //设置竖线
        plotGrid.showVerticalLines();
        // This grid is applied only to the right chart, which is drawn underneath, so its lines
        // sit behind both data lines.
        plotGrid.getVerticalLinePaint().setColor(Color.parseColor(DATA_AXIS_COLOR));
        plotGrid.setVerticalLineStyle(XEnum.LineStyle.DASH);
        plotGrid.getVerticalLinePaint().setStrokeWidth(GRID_STROKE);
        //设置底线
        plotGrid.showHorizontalLines();
        plotGrid.getHorizontalLinePaint().setColor(Color.parseColor(DATA_AXIS_COLOR));
        plotGrid.setHorizontalLineStyle(XEnum.LineStyle.DASH);
        plotGrid.getHorizontalLinePaint().setStrokeWidth(GRID_STROKE);
    }


    /**
     * 设置种类轴
     *
     * @param chart
     */
    private void initCategoryAxis(LineChart chart) {
        // Used only for the left chart; the right chart hides its category axis, so these labels
        // are the only visible x labels.
        CategoryAxis categoryAxis = chart.getCategoryAxis();
        //设置标签角度
        categoryAxis.setTickLabelRotateAngle(-30f);
        // Labels are drawn at -30 degrees so longer sample numbers do not overlap.
        categoryAxis.setAxisSteps(5);
        categoryAxis.hideAxisLine();
        Paint tickLabelPaint = categoryAxis.getTickLabelPaint();
        tickLabelPaint.setTextSize(textSize);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        tickLabelPaint.setColor(Color.parseColor(CATEGORY_AXIS_COLOR));
        Paint paint = categoryAxis.getAxisPaint();
        paint.setColor(Color.parseColor(DATA_AXIS_COLOR));
        paint.setStrokeWidth(AXIS_STROKE);
        //去除标点
        categoryAxis.getTickMarksPaint().setColor(Color.TRANSPARENT);
    }


    /**
     * 设置数据显示文字颜色和大小
     *
     * @param chart
     */
    private void initLeftDataAxis(LineChart chart) {
        DataAxis dataAxis = chart.getDataAxis();
        Paint tickLabelPaint = dataAxis.getTickLabelPaint();
        // Wind labels use the same yellow as the wind line, which ties the left axis to that line.
        tickLabelPaint.setColor(context.getResources().getColor(R.color.text_yellow));
        tickLabelPaint.setTextSize(textSize);
        Paint paint = dataAxis.getAxisPaint();
        paint.setColor(Color.parseColor(DATA_AXIS_COLOR));
        paint.setStrokeWidth(AXIS_STROKE);
        //去除标点
        dataAxis.getTickMarksPaint().setColor(Color.TRANSPARENT);
    }

    /**
     * 设置左边图表的数据轴
     */
    private void setLeftDataAxis() {
        // Sets the axis range and the padding together, because the feet unit needs the wider left
        // layout.
        double max, step;
        int[] chartPadding;
        // For most units max / step gives 10 intervals, e.g. 90 / 9. Knots give 11 (55 / 5).
        switch (windUnit) {
            case AnemometerData.WIND_UNIT_MPH:
                max = 65;
                step = 6;
                chartPadding = getDefaultChartPadding();
                break;
            case AnemometerData.WIND_UNIT_KNOTS:
                max = 55;
                step = 5;
                chartPadding = getDefaultChartPadding();
                break;
            case AnemometerData.WIND_UNIT_FT:
                max = 5860;
                step = 586;
                chartPadding = getChartPadding();
                break;
            case AnemometerData.WIND_UNIT_KM:
                max = 90;
                step = 9;
                chartPadding = getDefaultChartPadding();
                break;
            case AnemometerData.WIND_UNIT_M:
                max = 30;
                step = 3;
                chartPadding = getDefaultChartPadding();
                break;
            case 0:
            default:
                max = 40;
                step = 4;
                chartPadding = getDefaultChartPadding();
                break;
        }
        leftChart.setPadding(chartPadding[0], chartPadding[1], chartPadding[2], chartPadding[3]);
        DataAxis dataAxis = leftChart.getDataAxis();
        //设置data轴最大值
        dataAxis.setAxisMax(max);
        //设置data轴分段数量即每个间隔段代表的数据量define the step of axis
        dataAxis.setAxisSteps(step);
        // The wind axis always starts at 0.
        dataAxis.setAxisMin(0);
    }

    public void setValues(AnemometerData data) {
        // The counter goes up for every reading, including one with an empty value.
        categoryCount++;
        // After a unit change, the old points are on a different scale. The axis is rescaled and
        // the history is cleared before the new point is added.
        if (windUnit != data.getWindUnit()) {
            windUnit = data.getWindUnit();
            setLeftDataAxis();
            setRightChartPadding();
            reset();
        }
        if (tempUnit != data.getTempUnit()) {
            tempUnit = data.getTempUnit();
            setRightDataAxis();
            reset();
        }
        // Keeps a sliding window of 11 entries: the oldest is dropped before the newest is added.
        // For example, after the 12th reading the labels run from "2" to "12".
        if (leftChartLabels.size() == 11) {
            leftChartLabels.remove(0);
        }
        if (rightChartLabels.size() == 11) {
            rightChartLabels.remove(0);
        }
        if (leftAxis.size() == 11) {
            leftAxis.remove(0);
        }
        if (rightAxis.size() == 11) {
            rightAxis.remove(0);
        }
        leftChartLabels.add(String.valueOf(categoryCount));
        rightChartLabels.add(String.valueOf(categoryCount));
        // Labels are always added, but values only when non-empty, so a value list can be shorter
        // than the label list. A non-numeric value makes Double.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(data.getWindValue())){
            leftAxis.add(Double.valueOf(data.getWindValue()));
        }
        if (!TextUtils.isEmpty(data.getTempValue())){
            rightAxis.add(Double.valueOf(data.getTempValue()));
        }
        refreshChart();
    }

    /**
     * Clears all four lists in place; the LineData objects from init stay attached to the charts.
     */
    public void reset() {
        categoryCount = 0;
        leftChartLabels.clear();
        rightChartLabels.clear();
        leftAxis.clear();
        rightAxis.clear();
        refreshChart();
    }

    /**
     * 设置左边图表的数据
     */
    private void setLeftChartDataSet() {
        // Built once at init from leftAxis; later readings change that list rather than this
        // object.
        LineData lineData = new LineData("Wind Value", leftAxis,
                context.getResources().getColor(R.color.text_yellow));
        lineData.getLinePaint().setStrokeWidth(LINE_STROKE);
        lineData.getDotPaint().setColor(context.getResources().getColor(R.color.text_yellow));
        lineData.setDotRadius(DOT_RADIUS);
        leftChartData.add(lineData);

    }


    /**
     * 设置右边图表的数据
     */
    private void setRightChartDataSet() {
        // Temperature is drawn in white to match the white right-axis labels.
        LineData lineData = new LineData("Temp", rightAxis, Color.WHITE);
        lineData.getLinePaint().setStrokeWidth(LINE_STROKE);
        lineData.getDotPaint().setColor(Color.WHITE);
        lineData.setDotRadius(DOT_RADIUS);
        rightChartData.add(lineData);
    }


    /**
     * 初始化右边的图表
     */
    private void initRightChart() {
        try {
            // Padding is set first so the right plot lines up with the left one.
            setRightChartPadding();
            //底线与竖线
            initPlotGrid(rightChart);
            rightChart.disableScale();
            rightChart.disablePanMode();
            rightChart.setCategories(rightChartLabels);
            // The category axis is hidden because the left chart draws the shared x labels.
            rightChart.getCategoryAxis().setAxisSteps(5);
            rightChart.getCategoryAxis().hide();
            //设置图表的数据
            rightChart.setDataSource(rightChartData);
            // Puts temperature labels on the right edge, opposite the wind axis.
            rightChart.setDataAxisLocation(XEnum.AxisLocation.RIGHT);
            //初始化轴的值
            initRightDataAxis();
            //设置轴的值
            setRightDataAxis();
            rightChart.getPlotLegend().hide();
            //设置图表的值
            setRightChartDataSet();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 初始化右边图表的轴
     */
    private void initRightDataAxis() {
        DataAxis dataAxis = rightChart.getDataAxis();
        dataAxis.setHorizontalTickAlign(Paint.Align.RIGHT);
        dataAxis.setLabelFormatter(new IFormatterTextCallBack() {
            @Override
            public String textFormatter(String value) {
                // Rounds tick values to whole numbers; for example, "22.4" is shown as "22".
                double d = Double.parseDouble(value);
                DecimalFormat df = new DecimalFormat("#0");
                return df.format(d);
            }
        });
        Paint paint = dataAxis.getAxisPaint();
        // The right axis line is transparent, so only its labels are visible.
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(AXIS_STROKE);
        Paint tickLabelPaint = dataAxis.getTickLabelPaint();
        tickLabelPaint.setColor(Color.WHITE);
        tickLabelPaint.setTextSize(textSize);
        tickLabelPaint.setTextAlign(Paint.Align.LEFT);
        dataAxis.getTickMarksPaint().setColor(Color.TRANSPARENT);
    }

    /**
     * 设置右边图表的padding值
     */
    private void setRightChartPadding() {
        // Uses the same layout choice as setLeftDataAxis. Both calls must run on a wind unit
        // change so the two plot areas stay aligned.
        int[] chartPadding;
        switch (windUnit) {
            case AnemometerData.WIND_UNIT_MPH:
            case AnemometerData.WIND_UNIT_KNOTS:
            case AnemometerData.WIND_UNIT_KM:
            case AnemometerData.WIND_UNIT_M:
                chartPadding = getDefaultChartPadding();
                break;
            case AnemometerData.WIND_UNIT_FT:
                chartPadding = getChartPadding();
                break;
            case 0:
            default:
                chartPadding = getDefaultChartPadding();
                break;
        }
        rightChart.setPadding(chartPadding[0], chartPadding[1], chartPadding[2], chartPadding[3]);
    }

    /**
     * 设置右边图表的值
     */
    private void setRightDataAxis() {
        // Celsius is the default for any unit other than Fahrenheit.
        DataAxis dataAxis = rightChart.getDataAxis();
        double max, min, step;
        // Both ranges give 10 intervals: (114 - 14) / 10 for Fahrenheit, and (60 - -10) / 7 otherwise.
        switch (tempUnit) {
            case AnemometerData.TEMP_UNIT_F:
                max = 114;
                min = 14;
                step = 10;
                break;
            case AnemometerData.TEMP_UNIT_C:
            case 0:
            default:
                max = 60;
                min = -10;
                step = 7;
        }
        //设置data轴最大值
        dataAxis.setAxisMax(max);
        //设置data轴最小值
        dataAxis.setAxisMin(min);
        //设置data轴分段数量即每个间隔段代表的数据量define the step of axis
        dataAxis.setAxisSteps(step);
    }

    @Override
    public void render(Canvas canvas) {
        try {
            // Errors are logged rather than thrown, so a failed draw leaves the view blank instead
            // of crashing.
            rightChart.render(canvas);
            leftChart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public List<XChart> bindChart() {
        // Lists the charts in the same order as render, right then left.
        List<XChart> xCharts = new ArrayList<>();
        xCharts.add(rightChart);
        xCharts.add(leftChart);
        return xCharts;
    }
}
