package unnamed;

import android.graphics.Rect;

/**
 * A shape of a slide layout, as the insert-slide dialog draws it: its bounds only, in the units of
 * the presentation (points, or EMU for a {@link ScaledPresentation}).
 */
public class SlideShape {
    public Rect bounds;

    public SlideShape(Rect bounds) {
        this.bounds = bounds;
    }
}
