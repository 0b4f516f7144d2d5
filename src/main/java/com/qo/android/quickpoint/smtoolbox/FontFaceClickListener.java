/*
 * Opens a single-choice dialog of the tab's font faces in alphabetical order, with the face shown
 * in the tab preselected. The pick goes to FontFaceChoiceListener together with the same sorted
 * array.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.qo.logger.Log;

import java.util.Arrays;
import java.util.Iterator;

import unnamed.FontFaceChoiceListener;
import unnamed.FontFormatTab;

public class FontFaceClickListener
  implements View.OnClickListener
{
  public final FontFormatTab tab;
  
  public FontFaceClickListener(FontFormatTab tab)
  {
    this.tab = tab;
  }
  
  @Override
  public void onClick(View view)
  {
    // The faces are copied into an array sized to the collection so they can be sorted without
    // reordering tab.fontFaces itself.
    String[] faces = new String[tab.fontFaces.size()];
    Iterator iterator = tab.fontFaces.iterator();
    for (int i = 0; iterator.hasNext(); i++) {
      faces[i] = ((String)iterator.next());
    }
    // The sorted array drives the list, the preselected index and FontFaceChoiceListener, so every
    // position refers to the same face.
    Arrays.sort(faces);
    ArrayAdapter adapter = new ArrayAdapter(tab.context, 17367049, faces);
    adapter.setDropDownViewResource(17367049);
    // The preselected index is looked up from the face text in the sorted array, not in
    // tab.fontFaces.
    new AlertDialog.Builder(tab.context).setSingleChoiceItems(adapter, FontFormatTab.indexOf(faces, (String)tab.fontFaceText.getText()), new FontFaceChoiceListener(this, faces)).show();
    Log.verbose("TESTPOINT: Font Face dialog is opened [" + tab.fontFaceText.getText() + "]");
  }
}
