package unnamed;

import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.qo.android.quickcommon.popuptoolbox.QOVerticalToolbox;

/**
 * The arrow of a submenu popup: a triangle of the popup's colour pointing up at the owner (the
 * popup below it) or down (the popup above it).
 */
public class ArrowDrawable extends ShapeDrawable {

    public ArrowDrawable(QOVerticalToolbox toolbox, boolean pointsUp, int width, int height, int color) {
        super(new PathShape(triangle(pointsUp, Math.max(width, 1), Math.max(height, 1)), Math.max(width, 1), Math.max(height, 1)));
        getPaint().setColor(color);
    }

    private static Path triangle(boolean pointsUp, int w, int h) {
        Path path = new Path();
        if (pointsUp) {
            path.moveTo(w / 2f, 0);
            path.lineTo(w, h);
            path.lineTo(0, h);
        } else {
            path.moveTo(0, 0);
            path.lineTo(w, 0);
            path.lineTo(w / 2f, h);
        }
        path.close();
        return path;
    }
}
