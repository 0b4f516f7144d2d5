package com.qo.android.am.pdflib.cpdf;

/**
 * Holds exactly one of a field or a widget. Any other object leaves both null, so isField() and
 * isWidget() are both false.
 */
public class PdfField$FieldOrWidget
{
  final PdfField owner;

  private PdfField field;

  private PdfWidgetAnnot widget;

  public PdfField$FieldOrWidget( PdfField owner, Object fieldOrWidget )
  {
    this.owner = owner;
    if ( fieldOrWidget instanceof PdfField )
    {
      field = ((PdfField)fieldOrWidget);
    }
    else if ( fieldOrWidget instanceof PdfWidgetAnnot )
    {
      widget = ((PdfWidgetAnnot)fieldOrWidget);
    }
  }

  public PdfField getField()
  {
    return field;
  }

  public PdfWidgetAnnot getWidget()
  {
    return widget;
  }

  public boolean isField()
  {
    return field != null;
  }

  public boolean isWidget()
  {
    return widget != null;
  }
}
