/*
 * Adapts one Apache POI SimpleShape to the editor's fill, text, font and alignment interfaces.
 * Reads report the first run or first paragraph, while writes go to every run or paragraph of the
 * text. Runs from binary (HSLF) and OOXML (XSLF) presentations are handled side by side, and the
 * code switches on the run's class where their shadow models differ.
 */
package unnamed;

import org.apache.poi.hslf.usermodel.HSLFTextRun;
import org.apache.poi.sl.usermodel.SimpleShape;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextRun;
import org.apache.poi.sl.usermodel.TextShape;
import org.apache.poi.sl.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The selected shape of a slide, as the format tabs and the edit dialog change it: its fill, its
 * text, the font of its text and the alignment of its paragraphs.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ShapeHolder implements FillControl, TextInputHandler, AlignListener, FontStyleListener {

    // Lock object: every method here that reads or writes the shape's fill, font or alignment, or
    // sets its text, synchronizes on it.
    private final PresentationModel model;
    final SimpleShape shape;

    public ShapeHolder(PresentationModel model, SimpleShape shape) {
        this.model = model;
        this.shape = shape;
    }

    public boolean hasText() {
        return shape instanceof TextShape;
    }

    public FillInfo getFill() {
        synchronized (model) {
            Color color = shape.getFillColor();
            // getRGB carries alpha in the top byte, and the mask keeps only RGB, so opaque red
            // reads as 0xFF0000; a null colour means no fill.
            return new FillInfo(color == null ? null : color.getRGB() & 0xFFFFFF);
        }
    }

    @Override
    public void setFillType(int type) {
        synchronized (model) {
            // Type 0 removes the fill; any other type keeps an existing colour or, when there is
            // none, starts from white.
            if (type == 0) {
                shape.setFillColor(null);
            } else if (shape.getFillColor() == null) {
                shape.setFillColor(Color.WHITE);
            }
        }
    }

    @Override
    public void setFillColor(int color) {
        synchronized (model) {
            shape.setFillColor(new Color(color & 0xFFFFFF));
        }
    }

    public String getText() {
        return hasText() ? ((TextShape) shape).getText() : null;
    }

    // Callers check hasText first, because the cast fails for a shape without text.
    @Override
    public void setText(CharSequence text) {
        synchronized (model) {
            ((TextShape) shape).setText(text.toString());
        }
    }

    private List<TextParagraph> paragraphs() {
        // The new empty list for shapes without text lets runs and setAlignment loop over nothing
        // instead of testing.
        return hasText() ? ((TextShape) shape).getTextParagraphs() : new ArrayList<>();
    }

    private List<TextRun> runs() {
        List<TextRun> runs = new ArrayList<>();
        for (TextParagraph paragraph : paragraphs()) {
            runs.addAll(paragraph.getTextRuns());
        }
        return runs;
    }

    /** The font of the first run of the text, or null when the shape has none. */
    public FontStyleSettings getFontStyle() {
        // Only the first run is read, so mixed-format text reports that run's settings.
        synchronized (model) {
            List<TextRun> runs = runs();
            if (runs.isEmpty()) {
                return null;
            }
            TextRun run = runs.get(0);
            FontStyleSettings settings = new FontStyleSettings();
            settings.bold = run.isBold();
            settings.italic = run.isItalic();
            settings.underline = run.isUnderlined();
            settings.shadow = isShadowed(run);
            settings.face = run.getFontFamily();
            settings.size = run.getFontSize();
            settings.color = PresentationSlide.colorOf(run.getFontColor()) & 0xFFFFFF;
            return settings;
        }
    }

    @Override
    public void apply(FontStyleSettings settings) {
        synchronized (model) {
            for (TextRun run : runs()) {
                // A null field means leave unchanged, so settings with only bold set change bold
                // in every run and nothing else.
                if (settings.bold != null) {
                    run.setBold(settings.bold);
                }
                if (settings.italic != null) {
                    run.setItalic(settings.italic);
                }
                if (settings.underline != null) {
                    run.setUnderlined(settings.underline);
                }
                if (settings.shadow != null) {
                    setShadowed(run, settings.shadow);
                }
                if (settings.face != null) {
                    run.setFontFamily(settings.face);
                }
                if (settings.size != null) {
                    run.setFontSize(settings.size);
                }
                if (settings.color != null) {
                    run.setFontColor(new Color(settings.color & 0xFFFFFF));
                }
            }
        }
    }

    private static boolean isShadowed(TextRun run) {
        // Binary-format runs keep a shadow flag of their own, while OOXML runs store the shadow as
        // an outer shadow in the run properties' effect list.
        if (run instanceof HSLFTextRun) {
            return ((HSLFTextRun) run).isShadowed();
        }
        CTTextCharacterProperties props = characterProperties(run, false);
        return props != null && props.isSetEffectLst() && props.getEffectLst().isSetOuterShdw();
    }

    private static void setShadowed(TextRun run, boolean shadow) {
        if (run instanceof HSLFTextRun) {
            ((HSLFTextRun) run).setShadowed(shadow);
            return;
        }
        // Properties are created only when turning the shadow on; turning it off on a run without
        // them has nothing to remove, so the method returns.
        CTTextCharacterProperties props = characterProperties(run, shadow);
        if (props == null) {
            return;
        }
        // The isShadowed check keeps a second outer shadow off a run that already has one, and an
        // existing effect list is reused.
        if (shadow && !isShadowed(run)) {
            (props.isSetEffectLst() ? props.getEffectLst() : props.addNewEffectLst()).addNewOuterShdw().setDist(38100);
        } else if (!shadow && props.isSetEffectLst() && props.getEffectLst().isSetOuterShdw()) {
            props.getEffectLst().unsetOuterShdw();
        }
    }

    private static CTTextCharacterProperties characterProperties(TextRun run, boolean create) {
        // Returns null for any run that is not an XSLF run over a regular text run element, so the
        // shadow code leaves such runs alone.
        if (!(run instanceof XSLFTextRun) || !(((XSLFTextRun) run).getXmlObject() instanceof CTRegularTextRun)) {
            return null;
        }
        CTRegularTextRun xml = (CTRegularTextRun) ((XSLFTextRun) run).getXmlObject();
        return xml.isSetRPr() ? xml.getRPr() : create ? xml.addNewRPr() : null;
    }

    /** The horizontal alignment key of the first paragraph ("l", "ctr", "r", "just"), or null. */
    public String getHorizontalAlignment() {
        synchronized (model) {
            List<TextParagraph> paragraphs = paragraphs();
            TextParagraph.TextAlign align = paragraphs.isEmpty() ? null : paragraphs.get(0).getTextAlign();
            if (align == null) {
                return null;
            }
            switch (align) {
                case CENTER:
                    return "ctr";
                case RIGHT:
                    return "r";
                case JUSTIFY:
                // All three justified variants read back as "just", which setAlignment writes as
                // JUSTIFY; LEFT and every other value read as "l".
                case JUSTIFY_LOW:
                case DIST:
                    return "just";
                default:
                    return "l";
            }
        }
    }

    /** The vertical alignment key of the text ("t", "ctr", "b"), or null. */
    public String getVerticalAlignment() {
        synchronized (model) {
            VerticalAlignment align = hasText() ? ((TextShape) shape).getVerticalAlignment() : null;
            if (align == null) {
                return null;
            }
            return align == VerticalAlignment.MIDDLE ? "ctr" : align == VerticalAlignment.BOTTOM ? "b" : "t";
        }
    }

    @Override
    public void setAlignment(String h, String v) {
        synchronized (model) {
            // Unknown or null keys fall back to LEFT here and to TOP below, and the horizontal
            // alignment goes to every paragraph, not only the first one the getter reads.
            TextParagraph.TextAlign align = "ctr".equals(h) ? TextParagraph.TextAlign.CENTER
                    : "r".equals(h) ? TextParagraph.TextAlign.RIGHT
                    : "just".equals(h) ? TextParagraph.TextAlign.JUSTIFY : TextParagraph.TextAlign.LEFT;
            for (TextParagraph paragraph : paragraphs()) {
                paragraph.setTextAlign(align);
            }
            if (hasText()) {
                ((TextShape) shape).setVerticalAlignment("ctr".equals(v) ? VerticalAlignment.MIDDLE
                        : "b".equals(v) ? VerticalAlignment.BOTTOM : VerticalAlignment.TOP);
            }
        }
    }
}
