/*
 * Builds a per-application home screen from intent extras that give the app type, its label and
 * its icon. onCreate reads the extras, then loads the new-document titles and the templates for
 * that app type. onResume rebuilds everything on each call: a header row, a create-new row for app
 * types 0 and 2, an open row, and a gallery of recent documents filtered to the app's type. Row
 * clicks dispatch on view tags; gallery clicks open the chosen file through OpenActivity.
 * onDestroy clears the application clipboard's files.
 */
package com.lormelio.mx.home_screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.lormelio.mx.MxApplication;
import com.lormelio.mx.OpenActivity;
import com.lormelio.mx.engine.MxFile;
import com.lormelio.mx.tablet.FileManagerActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.TemplateLauncher;
import unnamed.TemplateListener;
import unnamed.TemplateRegistry;

public class ViewerActivity extends Activity {

    /**
     * Rebuilt from scratch on every onResume.
     */
    private ArrayList rows;
    private String newDocument2007Title;
    private String newDocument2003Title;
    private String newSpreadsheet2007Title;
    private String newSpreadsheet2003Title;
    /**
     * The subset of recent files that matches this app type; gallery positions index this list.
     */
    ArrayList recentDocs;
    Gallery gallery;
    /**
     * appType 0 to 3 selects the word, point, excel or pdf branch in every switch here; it comes
     * from the "app_name" extra, defaulting to 0.
     */
    private int appType, appNameResId, appIconResId;
    private ArrayList templates;
    private ListView listView;

    private void loadTemplateNames() {
        // openNewDocument maps a choice to a MIME type by comparing it with these exact strings,
        // so the dialog items must come from these same fields.
        newDocument2007Title = getString(ResourceHelper.getStringId("new_document_2007"));
        newDocument2003Title = getString(ResourceHelper.getStringId("new_document_2003"));
        newSpreadsheet2007Title = getString(ResourceHelper.getStringId("new_spreadsheet_2007"));
        newSpreadsheet2003Title = getString(ResourceHelper.getStringId("new_spreadsheet_2003"));
        if(TemplateRegistry.needsLoading()) {
            // Loads the registry only when it reports it needs loading, passing a TemplateListener
            // bound to this activity.
            TemplateRegistry.load(new TemplateListener(this));
        }
        switch(appType){
            // Cloning makes a shallow copy, so the retainAll below narrows a private list rather
            // than the registry's own list. For any appType outside 0 to 3, no branch assigns
            // templates.
            case 0: templates = (ArrayList)TemplateRegistry.getWordTemplates().clone(); break;
            case 1: templates = (ArrayList)TemplateRegistry.getPointTemplates().clone(); break;
            case 2: templates = (ArrayList)TemplateRegistry.getExcelTemplates().clone(); break;
            case 3: templates = (ArrayList)TemplateRegistry.getPdfTemplates().clone(); break;
        }
        // Keeps only the templates the registry also reports as supported.
        templates.retainAll(TemplateRegistry.getSupportedTemplates());
    }

    private void setupGallery(LinearLayout galleryLayout) {
        // With more than two recent documents the gallery starts on the third (index 2); with two
        // or fewer it keeps its default selection.
        if(gallery.getCount() > 2) {
            gallery.setSelection(2);
        }

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // position indexes recentDocs, the same list the adapter shows. The updates URL
                // extra is passed on.
                OpenActivity.startActivityForResult(ViewerActivity.this, (MxFile)recentDocs.get(position),
                        ViewerActivity.this.getIntent().getStringExtra("com.lormelio.android.UpdatesURL"), FileManagerActivity.REQUEST_OPEN_DOCUMENT);
            }
        });

        ((ImageView)galleryLayout.findViewById(ResourceHelper.getViewId("back"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Steps one item left and stops at index 0; for example, from 0 pos becomes -1 and
                // nothing changes.
                int pos = gallery.getSelectedItemPosition() - 1;
                if(pos > -1) {
                    gallery.setSelection(pos);
                }
            }
        });

        ((ImageView)galleryLayout.findViewById(ResourceHelper.getViewId("forward"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Steps one item right and stops at the last index, getCount() - 1.
                int pos = gallery.getSelectedItemPosition() + 1;
                if(pos < gallery.getCount()) {
                    gallery.setSelection(pos);
                }
            }
        });
    }
  
    private void openNewDocument(final String selectedItem) {
        // Stays empty for app types 1 and 3 and for any title that matches neither branch.
        String mime = "";
        switch(appType) {
            case 0:
                // 2003 titles map to the legacy binary Word type and 2007 titles to the Office
                // Open XML type; the spreadsheet branch below follows the same rule.
                if(selectedItem.equals(newDocument2003Title)) {
                    mime = "application/msword";
                }
                else if(selectedItem.equals(newDocument2007Title)) {
                    mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                }
            break;
            case 1:
            break;
            case 2:
                if(selectedItem.equals(newSpreadsheet2003Title)) {
                    mime = "application/vnd.ms-excel";
                }
                else if(selectedItem.equals(newSpreadsheet2007Title)) {
                    mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                }
            break;
            case 3:
            break;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Hands off to the dispatcher activity in this package by class name, with the chosen MIME
        // type and the NewDocumentType extra.
        intent.setClassName(this.getPackageName(), "com.qo.android.lormelio.LormelioDispatcher");
        intent.setDataAndType(Uri.fromFile(new File("")), mime);
        intent.putExtra("com.lormelio.android.NewDocumentType", "smth");
        startActivity(intent);
    }

    private void buildRows() {
        // Header row with the app's label and icon, tagged 0; its click listener does nothing.
        LinearLayout new_row = (LinearLayout)getLayoutInflater().inflate(ResourceHelper.getLayoutId("viewer_top"), null);
        ImageView new_image = (ImageView)new_row.findViewById(ResourceHelper.getViewId("icon"));
        TextView new_text = (TextView)new_row.findViewById(ResourceHelper.getViewId("text"));
        new_text.setText(getString(appNameResId));
        new_image.setImageResource(appIconResId);
        new_row.setTag(0);
        new_row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        rows.add(new_row);

        // The create-new row appears only for the two app types that have new-document titles.
        if(appType == 0 || appType == 2) {
            LinearLayout new_doc_row = (LinearLayout)getLayoutInflater().inflate(ResourceHelper.getLayoutId("viewer_element"), null);
            ImageView new_doc_image = (ImageView)new_doc_row.findViewById(ResourceHelper.getViewId("icon"));
            new_doc_image.setImageResource(ResourceHelper.getDrawableId("new_file"));
            TextView new_doc_text = (TextView)new_doc_row.findViewById(ResourceHelper.getViewId("text"));
            new_doc_text.setText(ResourceHelper.getStringId("app_screen_create_new_document"));
            new_doc_row.setTag(1);
            rows.add(new_doc_row);
        }

        LinearLayout open_doc_row = (LinearLayout)getLayoutInflater().inflate(ResourceHelper.getLayoutId("viewer_element"), null);
        ImageView open_doc_image = (ImageView)open_doc_row.findViewById(ResourceHelper.getViewId("icon"));
        open_doc_image.setImageResource(ResourceHelper.getDrawableId("folder"));
        TextView open_doc_text = (TextView)open_doc_row.findViewById(ResourceHelper.getViewId("text"));
        open_doc_text.setText(ResourceHelper.getStringId("app_screen_open_file"));
        open_doc_row.setTag(2);
        rows.add(open_doc_row);

        LinearLayout gallery_row = (LinearLayout)getLayoutInflater().inflate(ResourceHelper.getLayoutId("viewer_recents_gallery"), null);
        // gallery must be assigned before loadRecentDocs and setupGallery, because both read this
        // field.
        gallery = (Gallery)gallery_row.findViewById(ResourceHelper.getViewId("gallery"));
        gallery_row.setTag(3);

        loadRecentDocs();
        setupGallery(gallery_row);

        // The gallery row is added last, and only when at least one recent document matches this
        // app type.
        if(recentDocs != null && recentDocs.size() > 0) {
            rows.add(gallery_row);
        }
    }
  
    final void showNewDocumentDialog() {
        final String[] names;
        // appType 0 gets the document titles and any other type gets the spreadsheet titles; the
        // 2007 title is listed first.
        if(appType == 0) {
            names = (new String[]{newDocument2007Title, newDocument2003Title});
        }
        else {
            names = (new String[]{newSpreadsheet2007Title, newSpreadsheet2003Title});
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(ResourceHelper.getStringId("new_document"));
        adb.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which indexes names, so 0 is the 2007 title and 1 is the 2003 title.
                openNewDocument(names[which]);
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    final void showTemplates() {
        TemplateLauncher.show(this, templates, null, false, false);
    }
  
    private void loadRecentDocs() {
        // A snapshot of the shared recent files, newest first; filtering below keeps that order.
        MxFile[] files = ((MxApplication)getApplication()).getRecentFiles().get();
        recentDocs = new ArrayList();
        switch(appType) {
            case 0:
                for(MxFile file : files) {
                    if(OpenActivity.isWordDocument(file)) {
                        recentDocs.add(file);
                    }
                }
                break;
            case 1:
                for(MxFile file : files) {
                    if(OpenActivity.isPointDocument(file)) {
                        recentDocs.add(file);
                    }
                }
            break;
            case 2:
                for(MxFile file : files) {
                    if(OpenActivity.isExcelDocument(file)) {
                        recentDocs.add(file);
                    }
                }
            break;
            case 3:
                for(MxFile file : files) {
                    if(OpenActivity.isPdfDocument(file)) {
                        recentDocs.add(file);
                    }
                }
            break;
        }

        // The adapter gets the same list the gallery click listener indexes, so positions line up.
        GalleryAdapter adapter = new GalleryAdapter(this, recentDocs, appType);
        gallery.setAdapter(adapter);
    }
  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("list_activity"));
        appType = getIntent().getIntExtra("app_name", 0);
        // Both resource ids default to -1 when the extra is missing.
        appNameResId = getIntent().getIntExtra("localized_app_name", -1);
        appIconResId = getIntent().getIntExtra("app_icon_id", -1);
        // Relies on appType being set above, because the template choice switches on it.
        loadTemplateNames();
    }
  
    protected void onDestroy() {
        ((MxApplication)this.getApplication()).getClipboard().clearFiles();
        super.onDestroy();
    }
  
    public boolean onSearchRequested() {
        // Returning false means no search is started from this screen.
        return false;
    }
    
    protected void onResume() {
        // The list view's focus settings and click listener are reset on every resume.
        listView = (ListView)findViewById(ResourceHelper.getViewId("home_list"));
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // Dispatches on the tag set in buildRows: tag 1 shows the new-document dialog, tag
                // 2 shows the templates, and any other tag does nothing.
                switch((Integer)view.getTag()) {
                    case 1:
                        showNewDocumentDialog();
                    break;
                    case 2:
                        showTemplates();
                    break;
                }
            }
        });
        // A fresh list, so rows from an earlier resume are not added again.
        rows = new ArrayList();
        buildRows();

        ListAdapter rowAdapter = new ListAdapter(rows);
        listView.setAdapter(rowAdapter);
        super.onResume();
    }

}
