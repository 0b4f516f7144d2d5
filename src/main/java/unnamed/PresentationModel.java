package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;

import com.qo.android.quickpoint.smtoolbox.ParagraphFormatTab;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hslf.usermodel.HSLFMasterSheet;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.sl.usermodel.AutoShape;
import org.apache.poi.sl.usermodel.MasterSheet;
import org.apache.poi.sl.usermodel.Shape;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.SimpleShape;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.sl.usermodel.TextBox;
import org.apache.poi.sl.usermodel.TextShape;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFSlideMaster;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The open presentation. Apache POI reads the file (.ppt or .pptx) and holds the slides; this
 * class gives the editor its slides, the themes and layouts a new slide can take, and the edits
 * (insert, duplicate and move a slide, insert a shape), telling its {@link SlideListener}s.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class PresentationModel {

    protected final SlideShow show;
    private final List<SlideListener> listeners = new ArrayList<>();

    public PresentationModel(SlideShow show) {
        this.show = show;
    }

    /**
     * Reads a presentation; a .pptx gives a {@link ScaledPresentation}. A password-protected file
     * throws EncryptedDocumentException.
     */
    public static PresentationModel open(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        if (FileMagic.valueOf(data) == FileMagic.OLE2) {
            POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(data));
            if (fs.getRoot().hasEntry("PowerPoint Document")) {
                if (ParagraphFormatTab.isEncrypted(new PowerPointDocument(fs))) {
                    throw new EncryptedDocumentException("The presentation is password protected");
                }
                return new PresentationModel(new HSLFSlideShow(fs));
            }
        }
        SlideShow show = SlideShowFactory.create(new ByteArrayInputStream(data));
        return show instanceof XMLSlideShow ? new ScaledPresentation((XMLSlideShow) show) : new PresentationModel(show);
    }

    /** Whether the file is in the newer format (.pptx), which offers more shapes. */
    public boolean isNewVersion() {
        return false;
    }

    /** Converts a length in points to the units of {@link SlideShape#bounds}. */
    int toModelUnits(double points) {
        return (int) Math.round(points);
    }

    public void addSlideListener(SlideListener listener) {
        listeners.add(listener);
    }

    public RectF getSlideSize() {
        Dimension size = show.getPageSize();
        return new RectF(0, 0, size.width, size.height);
    }

    public synchronized int getSlideCount() {
        return show.getSlides().size();
    }

    public synchronized PresentationSlide getSlide(int index) {
        return new PresentationSlide(this, (Slide) show.getSlides().get(index));
    }

    /** The slide masters, each with the layouts of new slides. */
    public synchronized List<SlideTheme> getThemes() {
        List<SlideTheme> themes = new ArrayList<>();
        int number = 1;
        for (Object master : show.getSlideMasters()) {
            if (master instanceof XSLFSlideMaster) {
                XSLFSlideMaster xmaster = (XSLFSlideMaster) master;
                String name = xmaster.getTheme() != null ? xmaster.getTheme().getName() : null;
                SlideTheme theme = new SlideTheme(name != null ? name : "Master " + number);
                for (XSLFSlideLayout layout : xmaster.getSlideLayouts()) {
                    theme.entries.add(entryOf(layout, layout.getName()));
                }
                themes.add(theme);
            } else {
                SlideTheme theme = new SlideTheme("Master " + number);
                theme.entries.add(entryOf((MasterSheet) master, "Master"));
                themes.add(theme);
            }
            number++;
        }
        if (show instanceof HSLFSlideShow && !themes.isEmpty()) {
            for (Object title : ((HSLFSlideShow) show).getTitleMasters()) {
                themes.get(0).entries.add(0, entryOf((MasterSheet) title, "Title Slide"));
            }
        }
        return themes;
    }

    private SlideEntry entryOf(MasterSheet sheet, String name) {
        List<Object> shapes = new ArrayList<>();
        for (Object shape : sheet.getShapes()) {
            Rectangle2D anchor = ((Shape) shape).getAnchor();
            if (anchor != null) {
                shapes.add(new SlideShape(new Rect(toModelUnits(anchor.getMinX()), toModelUnits(anchor.getMinY()),
                        toModelUnits(anchor.getMaxX()), toModelUnits(anchor.getMaxY()))));
            }
        }
        return new SlideEntry(sheet, name, shapes.toArray());
    }

    /**
     * Inserts after the slide at afterIndex a new slide with the layout at layoutIndex of the theme
     * named themeName. Returns the new slide's index.
     */
    public synchronized int insertSlide(int afterIndex, String themeName, int layoutIndex) throws IOException {
        SlideEntry entry = null;
        for (SlideTheme theme : getThemes()) {
            if (theme.name.equals(themeName)) {
                entry = theme.entries.get(layoutIndex);
                break;
            }
        }
        if (entry == null) {
            throw new IllegalArgumentException("No theme " + themeName);
        }
        Slide slide;
        if (show instanceof XMLSlideShow) {
            slide = ((XMLSlideShow) show).createSlide((XSLFSlideLayout) entry.sheet);
        } else {
            slide = show.createSlide();
            ((HSLFSlide) slide).setMasterSheet((HSLFMasterSheet) entry.sheet);
        }
        return placeNewSlide(slide, afterIndex + 1);
    }

    /** Inserts a copy of the slide at index right after it. Returns the new slide's index. */
    public synchronized int duplicateSlide(int index) throws IOException {
        Slide source = (Slide) show.getSlides().get(index);
        Slide copy;
        if (show instanceof XMLSlideShow) {
            XSLFSlide xsource = (XSLFSlide) source;
            copy = ((XMLSlideShow) show).createSlide(xsource.getSlideLayout()).importContent(xsource);
        } else {
            copy = show.createSlide();
            ((HSLFSlide) copy).setMasterSheet((HSLFMasterSheet) source.getMasterSheet());
            for (Object obj : source.getShapes()) {
                copyShape((Shape) obj, copy);
            }
        }
        return placeNewSlide(copy, index + 1);
    }

    /** The older format has no copy of a slide: its text boxes and shapes are made anew. */
    private static void copyShape(Shape shape, Slide target) {
        SimpleShape copy;
        if (shape instanceof TextBox) {
            copy = target.createTextBox();
        } else if (shape instanceof AutoShape) {
            copy = target.createAutoShape();
            copy.setShapeType(((AutoShape) shape).getShapeType());
        } else {
            return;
        }
        copy.setAnchor(shape.getAnchor());
        copy.setFillColor(((SimpleShape) shape).getFillColor());
        String text = ((TextShape) shape).getText();
        if (text != null && !text.isEmpty()) {
            ((TextShape) copy).setText(text);
        }
    }

    /** Moves a slide that was appended to the end to position index. */
    private int placeNewSlide(Slide slide, int index) {
        int last = show.getSlides().size() - 1;
        index = Math.min(index, last);
        reorder(slide, last, index);
        for (SlideListener listener : listeners) {
            listener.onItemInserted(index);
        }
        return index;
    }

    private void reorder(Slide slide, int from, int to) {
        if (from == to) {
            return;
        }
        if (show instanceof XMLSlideShow) {
            ((XMLSlideShow) show).setSlideOrder((XSLFSlide) slide, to);
        } else {
            // HSLF's reorder swaps two slides (numbered from 1): a move is a run of neighbour swaps
            int step = to > from ? 1 : -1;
            for (int i = from; i != to; i += step) {
                ((HSLFSlideShow) show).reorderSlide(i + 1, i + step + 1);
            }
        }
    }

    /** Moves the slide at from to position to. */
    public synchronized void moveSlide(int from, int to) {
        reorder((Slide) show.getSlides().get(from), from, to);
        for (SlideListener listener : listeners) {
            listener.onRangeMoved(from, to);
        }
    }

    /**
     * Adds to the slide at slideIndex an auto shape of the preset named key (the OOXML name, e.g.
     * "rect"), in the middle of the slide, filled blue with a black outline.
     */
    public synchronized ShapeHolder insertShape(int slideIndex, String key) {
        ShapeType type = shapeTypeOf(key);
        if (type == null) {
            throw new IllegalArgumentException("No shape " + key);
        }
        Slide slide = (Slide) show.getSlides().get(slideIndex);
        AutoShape shape = slide.createAutoShape();
        shape.setShapeType(type);
        Dimension size = show.getPageSize();
        shape.setAnchor(new Rectangle2D.Double(size.width * 3 / 8.0, size.height * 3 / 8.0, size.width / 4.0, size.height / 4.0));
        shape.setFillColor(new Color(0x4F81BD));
        shape.setStrokeStyle(Color.BLACK);
        for (SlideListener listener : listeners) {
            listener.onRangeChanged(slideIndex, 1);
        }
        return new ShapeHolder(this, shape);
    }

    static ShapeType shapeTypeOf(String key) {
        for (ShapeType type : ShapeType.values()) {
            if (key.equals(type.getOoxmlName())) {
                return type;
            }
        }
        return null;
    }
}
