/*
 * Shared base for the font tabs: it inflates the layout a subclass names, finds the face, size and
 * colour buttons, and creates one ColorPicker that reports back to the tab. The current properties
 * live in fontProperties and reach the buttons through showProperties, which subclasses extend. A
 * change is built on a clone, sent to fontChangeListener as after and before, and only then stored
 * and shown, so the listener still sees the old values. Colour picks are routed by
 * activeColorButton, which a click handler sets before opening the picker, and the face and size
 * handlers open single-choice dialogs.
 */
package com.qo.android.quickword.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.ui.ColorButton;
import com.qo.android.quickcommon.ui.FontColorButton;
import com.qo.android.quickcommon.ui.HighlightColorButton;

import java.util.Collections;
import unnamed.AbstractFontFaceChoiceListener;
import unnamed.AbstractPointSizeChoiceListener;
import unnamed.AbstractPointSizeComparator;
import unnamed.ColorChangeListener;
import unnamed.ColorPicker;
import unnamed.ColorPickerMode;
import unnamed.FontProperties;

/**
 * The base of the font tabs: the properties of the selection's characters, the faces and sizes
 * offered, the colour buttons and their picker. Each change goes to the listener with the
 * properties before it.
 */
public abstract class QWAbstractFontFormatTab extends LinearLayout implements ColorChangeListener {

    /**
     * Receives the new properties first and those in effect before the change second.
     */
    public interface FontChangeListener {
        void onFontPropertiesChanged(FontProperties after, FontProperties before);
    }

    public FontChangeListener fontChangeListener;
    public FontProperties fontProperties = new FontProperties();
    public final Context context;
    /**
     * Empty until filled from outside; the face dialog lists only these, plus the unknown face
     * when that is current.
     */
    public Collection fontFaces = new ArrayList();
    /**
     * Arrays.asList gives a fixed-size list, so the size dialog copies it before adding a size
     * that is not offered.
     */
    public Collection pointSizes = Arrays.asList("8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "36", "48", "72");
    /**
     * The colour button the picker is open for; while it is null, onColorPicked ignores colours.
     */
    public ColorButton activeColorButton;
    public FontColorButton fontColorButton;
    public HighlightColorButton highlightColorButton;
    public ColorPicker colorPicker;
    /**
     * Each colour click handler passes this mode to the picker before showing it.
     */
    public ColorPickerMode colorPickerMode = ColorPickerMode.PALETTE_MODE;
    protected final Button fontFaceButton;
    protected final Button pointSizeButton;

    protected QWAbstractFontFormatTab(Context context, String layout) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(layout), this);
        colorPicker = new ColorPicker(context);
        // The tab hears the picker's colour changes through onColorChanged.
        colorPicker.addColorChangeListener(this);
        fontFaceButton = (Button) findViewById(ResourceHelper.getViewId("button_font_face"));
        pointSizeButton = (Button) findViewById(ResourceHelper.getViewId("button_font_size"));
        fontColorButton = (FontColorButton) findViewById(ResourceHelper.getViewId("button_font_color"));
        highlightColorButton = (HighlightColorButton) findViewById(ResourceHelper.getViewId("button_font_highlight"));
    }

    public String getFontFace() {
        return fontProperties.getFontFace();
    }

    /** The size in points, without a fraction where it has none. */
    public String getPointSize() {
        float size = fontProperties.getPointSize();
        // Drops the fraction of whole sizes, so 12.0 gives "12" and matches the offered list,
        // while 10.5 stays "10.5" and the size dialog adds it to the list.
        return size == (int) size ? String.valueOf((int) size) : String.valueOf(size);
    }

    /** Shows the properties of the selection. */
    public void setFontProperties(FontProperties properties) {
        fontProperties = properties;
        // Replaces the properties outright without telling the listener, which suits showing the
        // selection rather than editing it.
        showProperties();
    }

    protected void showProperties() {
        fontFaceButton.setText(getFontFace());
        pointSizeButton.setText(getPointSize());
        // Null checks let this run for layouts without a colour button.
        if (fontColorButton != null) {
            fontColorButton.setColor(fontProperties.getFontColor());
        }
        if (highlightColorButton != null) {
            highlightColorButton.setColor(fontProperties.getHighlightColor());
        }
    }

    /** Tells the listener of the change and shows the new properties. */
    public void changeFont(FontProperties after) {
        if (fontChangeListener != null) {
            // Called before the field is replaced, so fontProperties here is still the before
            // value.
            fontChangeListener.onFontPropertiesChanged(after, fontProperties);
        }
        setFontProperties(after);
    }

    @Override
    public void onColorChanged(int red, int green, int blue) {
        // Packs the picker's channels into an opaque colour int; for example 255, 0, 0 gives
        // 0xFFFF0000.
        onColorPicked(Color.rgb(red, green, blue));
    }

    /** The colour picked goes to the button it was picked for: the font's or the highlight's. */
    public void onColorPicked(int color) {
        if (activeColorButton == null) {
            return;
        }
        // Works on a clone so the before properties passed to the listener stay unchanged.
        FontProperties after = fontProperties.clone();
        // An identity check: any active button other than the highlight's sets the font colour.
        if (activeColorButton == highlightColorButton) {
            after.setHighlightColor(color);
        } else {
            after.setFontColor(color);
        }
        changeFont(after);
    }

    public static class FontFaceClickListener implements View.OnClickListener {

        public QWAbstractFontFormatTab target;

        public FontFaceClickListener(QWAbstractFontFormatTab target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            ArrayList fontFamilies = new ArrayList(target.fontFaces);
            int initialSelection = 0;
            // An unknown current face is put first so it can show as selected although it is not
            // in fontFaces.
            if (target.fontProperties.getFontFace().equals(FontProperties.UNKNOWN_FONT_FACE))
                fontFamilies.add(0, FontProperties.UNKNOWN_FONT_FACE);
            ArrayAdapter adapter = new ArrayAdapter(target.context, android.R.layout.simple_spinner_dropdown_item, fontFamilies);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Falls back to the first item when the current face is not listed.
            if (fontFamilies.contains(target.getFontFace()))
                initialSelection = fontFamilies.indexOf(target.getFontFace());

            // The choice goes to AbstractFontFaceChoiceListener with the same list, so its indexes
            // match the dialog's.
            new AlertDialog.Builder(target.context).setSingleChoiceItems(adapter, initialSelection, new AbstractFontFaceChoiceListener(this, fontFamilies)).show();
        }

    }

    public static class PointSizeClickListener implements View.OnClickListener {

        public QWAbstractFontFormatTab target;

        public PointSizeClickListener(QWAbstractFontFormatTab target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            int initialSelection = 0;

            ArrayList pointSizes = new ArrayList(target.pointSizes);
            // A size not listed, such as 10.5, is added and the list re-sorted with the size
            // comparator, so it appears in order and preselected.
            if (!pointSizes.contains(target.getPointSize())) {
                pointSizes.add(target.getPointSize());
                Collections.sort(pointSizes, new AbstractPointSizeComparator(this));
            }
            ArrayAdapter adapter = new ArrayAdapter(target.context, android.R.layout.simple_spinner_dropdown_item, pointSizes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (pointSizes.contains(target.getPointSize()))
                initialSelection = pointSizes.indexOf(target.getPointSize());
            new AlertDialog.Builder(target.context).setSingleChoiceItems(adapter, initialSelection, new AbstractPointSizeChoiceListener(this, pointSizes)).show();

        }

    }
}
