package com.qo.android.am.pdflib.app;

/**
 * Told when a PointSelector has its point.
 */
public interface PointSelector$OnPointSelectedListener
{
    void onPointSelected(PointSelector selector);
}
