package unnamed;

import org.apache.poi.util.Units;
import org.apache.poi.xslf.usermodel.XMLSlideShow;

/**
 * A presentation in the newer format (.pptx), whose file keeps lengths in EMU (12700 to a point):
 * its layouts give their shape bounds in EMU.
 */
public class ScaledPresentation extends PresentationModel {

    public ScaledPresentation(XMLSlideShow show) {
        super(show);
    }

    @Override
    int toModelUnits(double points) {
        return Units.toEMU(points);
    }

    @Override
    public boolean isNewVersion() {
        return true;
    }
}
