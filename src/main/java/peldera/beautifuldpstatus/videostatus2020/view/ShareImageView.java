/*
 * Image view whose height follows its drawable's proportions at whatever width the layout gives
 * it.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ShareImageView extends ImageView {
    public ShareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Keeps the drawable's aspect ratio at the measured width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            // Example: a 400 x 300 drawable at width 800 gets height 300 * 800 / 400 = 600;
            // integer division drops any fraction.
            setMeasuredDimension(size, (drawable.getIntrinsicHeight() * size) / drawable.getIntrinsicWidth());
        } else {
            // With no drawable, the normal ImageView measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
