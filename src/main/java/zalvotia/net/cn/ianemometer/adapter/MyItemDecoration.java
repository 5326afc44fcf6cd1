/*
 * Nothing visible is drawn until setSize is called, since size starts at 0. getItemOffsets
 * reserves size px after every item and onDraw paints that same gap with the paint's colour, so
 * both branch on the same orientation and read the same size.
 */
package zalvotia.net.cn.ianemometer.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider line after each item of a RecyclerView: below each row in a vertical list, right of
 * each item otherwise.
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Rows stacked top to bottom. Note that this is not RecyclerView.VERTICAL (1).
     */
    public static final int VERTICAL_LIST = 0;

    private final int orientation;
    private final Paint paint = new Paint();
    private int size;

    public MyItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * @param size line thickness in px
     */
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Any value other than VERTICAL_LIST takes the else branch, so passing
        // RecyclerView.VERTICAL (1) gives gaps to the right of items, not below them.
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the children currently attached are painted, so the loop costs grow with what is on
        // screen, not with the adapter's size.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL_LIST) {
                // The reserved gap lies beyond the child's bottom margin, so the strip starts
                // there too; with bottom 200, margin 8 and size 2 it fills y 208 to 210.
                int top = child.getBottom() + lp.bottomMargin;
                // The strip spans the list's inner width, between its left and right padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
