package unnamed;

import android.graphics.drawable.GradientDrawable;

import com.qo.android.quickcommon.popuptoolbox.QOVerticalToolbox;

/**
 * The body of a submenu popup: a rounded rectangle of the popup's colour, as wide as the popup and
 * as high as its list, centred between the arrows.
 */
public class PopupBackgroundDrawable extends GradientDrawable {

    private static final float RADIUS_DP = 6;

    private final int width;
    private final int height;

    public PopupBackgroundDrawable(QOVerticalToolbox toolbox, int width, int height, int color) {
        this.width = width;
        this.height = height;
        setColor(color);
        setCornerRadius(toolbox.dpToPx(RADIUS_DP));
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        int bodyTop = top + (bottom - top - height) / 2;
        super.setBounds(left, bodyTop, left + width, bodyTop + height);
    }
}
