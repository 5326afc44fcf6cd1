/*
 * Robolectric test, with native graphics, of VelocimeterView drawn into a 200 by 200 bitmap. The
 * view is built from an attribute set giving its colours, ring width, dash count and gap angle,
 * then measured, laid out and drawn. at() samples the pixel at a given angle and radius from the
 * centre, so the test can check which colour a dash or gap has before and after setProgress, whose
 * animation runs only as the main looper is advanced.
 */
package zalvotia.net.cn.ianemometer.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import zalvotia.net.cn.ianemometer.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelocimeterViewTest {
    /**
     * Opaque colours matching the ones given in XML, so drawn pixels compare exactly.
     */
    private static final int CIRCLE = 0xFF000080, PROGRESS = 0xFFFF00FF, RING = 0xFF00FF00;

    private static int at(Bitmap b, double a, double r) {
        // Angles count from 135 degrees; with y pointing down on screen, larger angles go
        // clockwise around the centre (100, 100).
        double rad = Math.toRadians(135 + a);
        return b.getPixel((int) Math.round(100 + r * Math.cos(rad)), (int) Math.round(100 + r * Math.sin(rad)));
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test // Colours, width, dash count and gap from XML; setProgress animates the filled dashes
    public void drawnFromAttributesAndAnimated() {
        // Six dashes with a 20 degree gap between them; the sampled angles are centred in dashes
        // and gaps if the dashes share 270 degrees: (270 - 5 x 20) / 6 ≈ 28.3 degrees each, so
        // dash 1 spans 0 to 28.3 and the first gap 28.3 to 48.3.
        VelocimeterView v = new VelocimeterView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleColor, "#FF000080").addAttribute(R.attr.progressColor, "#FFFF00FF")
                .addAttribute(R.attr.ringColor, "#FF00FF00").addAttribute(R.attr.ringWidth, "20")
                .addAttribute(R.attr.progressMax, "6").addAttribute(R.attr.spaceAngle, "20").build());
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 200);
        Bitmap b = draw(v);
        assertEquals(CIRCLE, b.getPixel(100, 100));
        assertEquals(RING, at(b, 14.2, 83));
        // 38.3 falls in the first gap, where the circle colour shows through.
        assertEquals(CIRCLE, at(b, 38.3, 75));
        v.setProgress(3);
        // Straight after setProgress the dash still has the ring colour; the fill appears only
        // through the animation.
        assertEquals(RING, at(draw(v), 14.2, 75));
        // One second of looper time lets the animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        b = draw(v);
        assertEquals(PROGRESS, at(b, 14.2, 75));
        // 110.8 is mid-dash 3 (96.7 to 125), which is filled, while 159.2 in dash 4 (145 to 173.3)
        // is not, matching a progress of 3.
        assertEquals(PROGRESS, at(b, 110.8, 83));
        assertEquals(RING, at(b, 159.2, 75));
    }
}
