/*
 * Builds the font tab from a layout and hands its view to the drag toolbox. Each toggle, the face
 * and size texts and the colour view get a click listener class that receives the tab itself, and
 * the face and size choices load from string array resources. The tab keeps the selection's
 * current settings: showSettings fills the widgets from them. onColorChanged and the face and size
 * choice listeners write a change into settings and pass styleListener a settings object holding
 * only the changed field, so styleListener has to be assigned before any change arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.dragtoolbox.ui.BaseDragToolbox;
import com.qo.android.quickcommon.ui.CheckableImageButton;
import com.qo.android.quickcommon.ui.QOCenterFilledButtonView;
import com.qo.android.quickpoint.smtoolbox.FontBoldClickListener;
import com.qo.android.quickpoint.smtoolbox.FontItalicClickListener;
import com.qo.android.quickpoint.smtoolbox.FontUnderlineClickListener;
import com.qo.android.quickpoint.smtoolbox.FontShadowClickListener;
import com.qo.android.quickpoint.smtoolbox.FontFaceClickListener;
import com.qo.android.quickpoint.smtoolbox.FontSizeClickListener;
import com.qo.android.quickpoint.smtoolbox.FontColorClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

/**
 * The font tab of the presentation editor's drag toolbox: bold, italic, underline and shadow
 * toggles, the font face and size lists and the font colour. Each change goes to styleListener.
 */
public class FontFormatTab implements ColorChangeListener {

    public int fontTabId;
    public Context context;
    public View view;
    public CheckableImageButton boldCheckBox;
    public CheckableImageButton italicCheckBox;
    public CheckableImageButton underlineCheckBox;
    public CheckableImageButton shadowCheckBox;
    /**
     * The selection's font as last shown or changed; showSettings replaces it with the caller's
     * object rather than copying it.
     */
    public FontStyleSettings settings = new FontStyleSettings();
    /**
     * Never assigned in this class; the owner must set it, or onColorChanged and the choice
     * listeners fail on their apply call.
     */
    public FontStyleListener styleListener;
    /**
     * Sorted and without duplicates because it is a TreeSet; showSettings adds faces found in the
     * selection that the resource list lacks.
     */
    public Collection<String> fontFaces;
    public TextView fontFaceText;
    public TextView fontSizeText;
    /**
     * FontSizeChoiceListener indexes this array with the dialog position, so the dialog must show
     * it in the same order.
     */
    public String[] fontSizes;
    public ColorPicker colorPicker;
    public QOCenterFilledButtonView colorView;

    public FontFormatTab(Activity activity, BaseDragToolbox dragToolbox, int paddingHeight) {
        context = activity;
        // Inflated without a parent; the toolbox receives the view at the end of the constructor.
        view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId("qp_tab_font_format"), null);
        view.setPadding(0, 0, 0, paddingHeight);
        boldCheckBox = (CheckableImageButton) view.findViewById(ResourceHelper.getViewId("qp_font_bold"));
        italicCheckBox = (CheckableImageButton) view.findViewById(ResourceHelper.getViewId("qp_font_italic"));
        underlineCheckBox = (CheckableImageButton) view.findViewById(ResourceHelper.getViewId("qp_font_underline"));
        shadowCheckBox = (CheckableImageButton) view.findViewById(ResourceHelper.getViewId("qp_font_shadow"));
        fontFaceText = (TextView) view.findViewById(ResourceHelper.getViewId("qp_font_face"));
        fontSizeText = (TextView) view.findViewById(ResourceHelper.getViewId("qp_font_size"));
        colorView = (QOCenterFilledButtonView) view.findViewById(ResourceHelper.getViewId("qp_font_color"));
        boldCheckBox.setOnClickListener(new FontBoldClickListener(this));
        italicCheckBox.setOnClickListener(new FontItalicClickListener(this));
        underlineCheckBox.setOnClickListener(new FontUnderlineClickListener(this));
        shadowCheckBox.setOnClickListener(new FontShadowClickListener(this));
        fontFaceText.setOnClickListener(new FontFaceClickListener(this));
        fontSizeText.setOnClickListener(new FontSizeClickListener(this));
        colorView.setOnClickListener(new FontColorClickListener(this));
        // The TreeSet orders the resource names as Strings and drops repeats.
        fontFaces = new TreeSet<>(Arrays.asList(stringArray(activity, "qp_font_faces")));
        fontSizes = stringArray(activity, "qp_font_sizes");
        colorPicker = new ColorPicker(activity);
        // Adding the content to the toolbox yields the id that identifies this tab.
        fontTabId = dragToolbox.addContent(view);
    }

    /**
     * Resolves the array by name in the app's package at run time; an unknown name gives id 0, on
     * which getStringArray throws Resources.NotFoundException.
     */
    private static String[] stringArray(Context context, String name) {
        return context.getResources().getStringArray(context.getResources().getIdentifier(name, "array", context.getPackageName()));
    }

    public static FontStyleSettings newStyleSettings() {
        return new FontStyleSettings();
    }

    /**
     * Uses equals, giving -1 when value is absent.
     */
    public static int indexOf(String[] values, String value) {
        return Arrays.asList(values).indexOf(value);
    }

    /** Adds the size shown (one not in the list) to the list of sizes, in order. */
    public static void addCustomFontSize(FontFormatTab tab) {
        ArrayList<String> sizes = new ArrayList<>(Arrays.asList(tab.fontSizes));
        sizes.add(tab.fontSizeText.getText().toString());
        // The sort is numeric, not textual, so "9" lands before "10". For example, sizes {8, 10}
        // with 9 shown become {8, 9, 10}; text that is not a number makes parseDouble throw.
        sizes.sort((a, b) -> Double.compare(Double.parseDouble(a), Double.parseDouble(b)));
        tab.fontSizes = sizes.toArray(new String[0]);
    }

    /** Shows the font of the selected text. */
    public void showSettings(FontStyleSettings current) {
        // Later edits by the choice listeners and onColorChanged write into this same object.
        settings = current;
        // A null flag, meaning mixed or unknown, shows unchecked, the same as false.
        boldCheckBox.setChecked(Boolean.TRUE.equals(current.bold));
        italicCheckBox.setChecked(Boolean.TRUE.equals(current.italic));
        underlineCheckBox.setChecked(Boolean.TRUE.equals(current.underline));
        shadowCheckBox.setChecked(Boolean.TRUE.equals(current.shadow));
        // A null face leaves the previous text shown; a known face is also added to fontFaces so
        // the list can offer it.
        if (current.face != null) {
            fontFaces.add(current.face);
            fontFaceText.setText(current.face);
        }
        if (current.size != null) {
            double size = current.size;
            // Whole sizes drop the fraction: 12.0 shows as "12", while 10.5 stays "10.5".
            fontSizeText.setText(size == Math.rint(size) ? String.valueOf((long) size) : String.valueOf(size));
        }
        if (current.color != null) {
            colorView.setColor(current.color);
        }
    }

    @Override
    public void onColorChanged(int red, int green, int blue) {
        // Packs the channels as 0xRRGGBB with no alpha byte; for example 255,128,0 gives 0xFF8000.
        int color = (red << 16) | (green << 8) | blue;
        colorView.setColor(color);
        settings.color = color;
        FontStyleSettings changed = newStyleSettings();
        changed.color = color;
        styleListener.apply(changed);
    }
}
