package com.qo.android.quickword;

import android.view.MotionEvent;

import org.apache.poi.xwpf.usermodel.XParagraph;

import unnamed.DocumentLayout;
import unnamed.ElementPath;
import unnamed.PathUtils;

/**
 * The selection: from start to end (equal for the cursor), an object (a picture) or text. A long
 * press selects a word and starts dragging its end; scrolls then move the end until a tap.
 */
public class SelectionController {

    /** A drag of the selection's end is going on. */
    public boolean active;
    private final PageControl view;
    private ElementPath start;
    private ElementPath end;
    private boolean object;
    private ElementPath anchor;

    SelectionController(PageControl view) {
        this.view = view;
    }

    public ElementPath getStart() {
        return start;
    }

    public ElementPath getEnd() {
        return end;
    }

    public boolean isObject() {
        return object;
    }

    public boolean isEmpty() {
        return start == null || start.equals(end);
    }

    public void selectObject(ElementPath from, ElementPath to) {
        selectRange(from, to);
        object = true;
    }

    /** Selects from..to, in document order. */
    public void selectRange(ElementPath from, ElementPath to) {
        boolean swap = from != null && to != null && (DocumentLayout.compare(from, to) > 0
                || DocumentLayout.compare(from, to) == 0 && from.getOffset() > to.getOffset());
        start = swap ? to : from;
        end = swap ? from : to;
        object = false;
        view.invalidate();
    }

    /** Whether the position is inside the range selected (not at the cursor). */
    public boolean contains(ElementPath path) {
        if (isEmpty() || path == null) {
            return false;
        }
        int a = DocumentLayout.compare(path, start);
        int b = DocumentLayout.compare(path, end);
        return (a > 0 || a == 0 && path.getOffset() >= start.getOffset())
                && (b < 0 || b == 0 && path.getOffset() <= end.getOffset());
    }

    /** Selecting by double tap is on while editing, or while something is selected (a match found). */
    public boolean isSelectionEnabled() {
        return view.isEditing() || !isEmpty();
    }

    /** Selects the word at the position: the letters and digits around it. */
    public void selectWordAt(ElementPath path) {
        XParagraph p = view.uiViewInterface.getEditorController().paragraphAt(path);
        String text = p == null ? "" : p.getText();
        int from = Math.min(path.getOffset(), text.length());
        int to = from;
        while (from > 0 && Character.isLetterOrDigit(text.charAt(from - 1))) {
            from--;
        }
        while (to < text.length() && Character.isLetterOrDigit(text.charAt(to))) {
            to++;
        }
        selectRange(new ElementPath(path, from), new ElementPath(path, to));
    }

    public boolean isDragging() {
        return active;
    }

    /** In editing, selects the word pressed and starts dragging its end. */
    public boolean handleLongPress() {
        ElementPath pressed = PathUtils.findPathAt(view.getLastDownX(), view.getLastDownY(), view);
        if (!view.isEditing() || pressed == null) {
            return false;
        }
        selectWordAt(pressed);
        anchor = start;
        active = true;
        return true;
    }

    /** While dragging, moves the selection's end to the finger. */
    public boolean handleScroll(MotionEvent event) {
        if (!active) {
            return false;
        }
        ElementPath to = PathUtils.findPathAt(event.getX(), event.getY(), view);
        if (to != null) {
            selectRange(anchor, to);
        }
        return true;
    }

    /** A tap ends a drag and is taken by it. */
    public boolean handleTap(MotionEvent event) {
        if (!active) {
            return false;
        }
        active = false;
        return true;
    }
}
