/*
 * Robolectric tests of MultiAxisChartView: how many points it keeps and how a change of wind or
 * temperature unit resets its labels and axes. add() feeds one fixed reading with the given wind
 * and temperature units, and ticks() reads the data-axis tick values of one chart from
 * bindChart(). From the assertions, chart 1 follows the wind unit and chart 0 the temperature
 * unit.
 */
package zalvotia.net.cn.ianemometer.views;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xclcharts.chart.LineChart;

import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

@RunWith(RobolectricTestRunner.class)
public class MultiAxisChartViewTest {
    private MultiAxisChartView chart;

    @Before
    public void setUp() {
        chart = new MultiAxisChartView(RuntimeEnvironment.getApplication());
    }

    private void add(int windUnit, int tempUnit) {
        // Only the wind unit and temperature unit change between calls; every other field of the
        // reading stays the same.
        chart.setValues(new AnemometerData(1, "2.5", windUnit, 0, false, false, 4, "-3.1", tempUnit, "", false));
    }

    private List<Double> ticks(int i) {
        return ((LineChart) chart.bindChart().get(i)).getDataAxis().getTickValues();
    }

    @Test // At most 11 points are kept; the 12th reading drops the oldest label
    public void keepsElevenPoints() {
        // Eleven readings give the labels 1 through 11; the twelfth drops "1" and adds "12".
        for (int i = 0; i < 11; i++) add(4, 1);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"), chart.getLeftChartLabels());
        add(4, 1);
        assertEquals(Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), chart.getLeftChartLabels());
    }

    @Test // A wind or temperature unit change restarts the labels and sets that unit's axis
    public void unitChangeResets() {
        add(4, 1);
        add(4, 1);
        // Wind unit 4 gives a top tick of 90, and temperature unit 1 spans -10 to 60.
        assertEquals(90.0, ticks(1).get(10), 0);
        assertEquals(Arrays.asList(-10.0, 60.0), Arrays.asList(ticks(0).get(0), ticks(0).get(10)));
        // A new wind unit restarts the labels at "0" and gives the wind axis 0 to 5860.
        add(3, 1);
        assertEquals(Arrays.asList("0"), chart.getLeftChartLabels());
        assertEquals(Arrays.asList(0.0, 5860.0), Arrays.asList(ticks(1).get(0), ticks(1).get(10)));
        add(3, 1);
        // A temperature unit change also restarts the labels and moves the temperature axis to 14
        // to 114.
        add(3, 2);
        assertEquals(Arrays.asList("0"), chart.getLeftChartLabels());
        assertEquals(Arrays.asList(14.0, 114.0), Arrays.asList(ticks(0).get(0), ticks(0).get(10)));
        // The same units again just add the next label.
        add(3, 2);
        assertEquals(Arrays.asList("0", "1"), chart.getLeftChartLabels());
    }
}
