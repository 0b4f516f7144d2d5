/*
 * Drawing layout that can also be given a drawing position.
 */
package com.qo.android.quicksheet.drawing.ui;

import unnamed.DrawingLayout;

public interface IDrawingEditorLayout extends DrawingLayout {
    
    void setDrawingPosition(int left, int top);
}
