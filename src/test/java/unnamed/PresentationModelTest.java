/*
 * Builds a three-slide .ppt in memory with Apache POI, each slide holding one text box reading
 * "Slide n". It opens the bytes as a PresentationModel and tracks the slide order through a move,
 * a duplicate and an insert.
 */
package unnamed;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The older format (.ppt) takes its own paths for new, copied and moved slides.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationModelTest {

    private static String text(PresentationModel model, int slide) {
        // The point (60, 60) lies inside every text box's anchor (x 50, y 50, 300 wide, 60 high),
        // so this returns that slide's only text.
        return model.getSlide(slide).findShapeAt(60, 60).getText();
    }

    @Test
    public void pptSlidesAreInsertedCopiedAndMovedInPlace() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (HSLFSlideShow show = new HSLFSlideShow()) {
            for (int i = 1; i <= 3; i++) {
                HSLFTextBox box = show.createSlide().createTextBox();
                box.setAnchor(new Rectangle(50, 50, 300, 60));
                box.setText("Slide " + i);
            }
            show.write(out);
        }
        PresentationModel model = PresentationModel.open(new ByteArrayInputStream(out.toByteArray()));
        assertFalse(model.isNewVersion());

        // Moving index 0 to index 2 turns the order 1, 2, 3 into 2, 3, 1.
        model.moveSlide(0, 2);
        assertEquals("Slide 2", text(model, 0));
        assertEquals("Slide 1", text(model, 2));

        // The copy is expected at index 1, which the call returns, giving 2, 2, 3, 1 and four
        // slides.
        assertEquals(1, model.duplicateSlide(0));
        assertEquals(4, model.getSlideCount());
        assertEquals("Slide 2", text(model, 1));
        assertEquals("Slide 3", text(model, 2));

        List<SlideTheme> themes = model.getThemes();
        // Inserting at 2 returns 3, and the order becomes 2, 2, 3, new, 1, so "Slide 1" ends at
        // index 4.
        assertEquals(3, model.insertSlide(2, themes.get(0).name, 0));
        assertEquals(5, model.getSlideCount());
        assertEquals("Slide 1", text(model, 4));
    }
}
