/*
 * Opens the PDF named by the launching intent's data Uri in the RenderView and saves edits back to
 * it. Content Uris are first copied into a local file, and documentUri and file are kept in step
 * through opening, rename, save and save-as. Menu items are shown or hidden per Uri by
 * ExtMenuItemAction, and a selection goes to it, to FileOperation or to a local dialog. Saving
 * runs checkRequiredAndSave, then save: it writes an update file in the cache, hands it over and
 * reopens the document. The FileOperationListener callbacks keep the recent documents list in line
 * with renames and deletes.
 */
package com.qo.android.quickcommon;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qo.android.am.pdflib.app.FileOperation;
import com.qo.android.am.pdflib.app.FileOperationListener;
import com.qo.android.am.pdflib.app.Prefs;
import com.qo.android.am.pdflib.app.RecentDocuments;
import com.qo.android.am.pdflib.app.RenderView;
import com.qo.android.am.pdflib.app.ServiceRequest;
import com.qo.android.am.pdflib.app.Utils;
import com.qo.android.am.pdflib.cpdf.PdfField;
import com.qo.android.am.pdflib.pdf.AnnotObjWriter;
import com.qo.android.am.pdflib.pdf.PDFDoc;
import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.menu.ExtMenuItemAction;
import com.qo.android.printing.IPrintable;
import com.qo.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import unnamed.MenuActions;

/**
 * The PDF viewer: opens the document of its VIEW intent (a file, or a content Uri copied to the
 * cache) in a RenderView, and saves form fields and annotations back as an incremental update.
 * Its options menu is carried out by ExtMenuItemAction.
 */
public class PdfActivity extends OfficeActivity implements FileOperationListener
{
    /**
     * Passed with properties, print and save, and set on the intent that opens a picked PDF.
     */
    public static final String MIME_TYPE = "application/pdf";

    private RenderView renderView;
    /**
     * The Uri the document came from or was saved as; the menu's checks and the save target
     * compare against it.
     */
    private Uri documentUri;
    /**
     * A readable local file: the path itself for non-content Uris, a cache copy for content Uris;
     * rename and save-as replace it.
     */
    private File file;
    private ExtMenuItemAction menuAction;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("pdf_viewer"));
        renderView = (RenderView) findViewById(ResourceHelper.getViewId("pdf_render_view"));
        menuAction = new ExtMenuItemAction(this);
        // May be null; localFile then throws an IOException, which ends in the alert below.
        documentUri = getIntent().getData();
        try
        {
            file = localFile(documentUri);
            open(file);
        }
        catch (IOException | RuntimeException e)
        {
            Log.error(e);
            Utils.showAlertDlg(this, ResourceHelper.getStringId("cer_err_open_failed"), true);
        }
    }

    private File localFile(Uri uri) throws IOException
    {
        if (uri == null)
            throw new IOException("no document");
        if (!"content".equals(uri.getScheme()))
            return new File(uri.getPath());
        File copy = FileOperation.createTempFile(this, uri.getLastPathSegment(), false, false);
        copy(getContentResolver().openInputStream(uri), copy);
        return copy;
    }

    /**
     * The input stream is closed even when copying fails; REPLACE_EXISTING is needed because save
     * copies onto files that already exist.
     */
    private static void copy(InputStream in, File to) throws IOException
    {
        try
        {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The Runnable handed to RenderView.open sets the title and records the absolute path in
     * recent documents; for a content Uri that path is the cache copy.
     */
    private void open(final File pdf) throws IOException
    {
        renderView.open(new PDFDoc(pdf), new Runnable()
        {
            public void run()
            {
                setTitle(pdf.getName());
                RecentDocuments.add(PdfActivity.this, new RecentDocuments.RecentDocumentInfo(pdf.getAbsolutePath()));
            }
        });
    }

    public RenderView getRenderView()
    {
        return renderView;
    }

    public Uri getDocumentUri()
    {
        return documentUri;
    }

    /**
     * The date and time the document was last changed, or "" when unknown.
     */
    public String getLastModified()
    {
        // File.lastModified gives 0 when the file is missing or unreadable, so that case also
        // yields "".
        if (file == null || file.lastModified() == 0)
            return "";
        Date date = new Date(file.lastModified());
        return DateFormat.getMediumDateFormat(this).format(date) + " " + DateFormat.getTimeFormat(this).format(date);
    }

    // ---- menu ----------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(ResourceHelper.getLayoutId("pdf_menu"), menu);
        return true;
    }

    /**
     * Recomputed each time the menu is shown, from the current documentUri; items not named here
     * keep their inflated visibility.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        Uri uri = documentUri;
        // Save is offered when either a plain or a content save is possible for the Uri.
        show(menu, "pdf_menu_save", menuAction.canSave(uri) || menuAction.canSaveContent(uri));
        show(menu, "pdf_menu_save_as", menuAction.canSaveAsContent(uri));
        show(menu, "pdf_menu_send", menuAction.canSend(uri));
        show(menu, "pdf_menu_print", menuAction.canPrint(uri));
        show(menu, "pdf_menu_pin", menuAction.canPin(uri));
        show(menu, "pdf_menu_open", menuAction.canOpen(uri));
        show(menu, "pdf_menu_help", menuAction.canHelp(uri));
        show(menu, "pdf_menu_update", menuAction.canUpdate(uri));
        return true;
    }

    /**
     * An item missing from the inflated menu is skipped rather than failing.
     */
    private static void show(Menu menu, String name, boolean visible)
    {
        MenuItem item = menu.findItem(ResourceHelper.getMenuItemId(name));
        if (item != null)
            item.setVisible(visible);
    }

    /**
     * Ids are looked up by name at run time, hence the if-else chain; every matched id returns
     * true, the rest go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == ResourceHelper.getMenuItemId("pdf_menu_save"))
            checkRequiredAndSave(documentUri);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_save_as"))
            askSaveAsName();
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_find"))
            showFindBar();
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_goto"))
            menuAction.processGoTo(this);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_open"))
            menuAction.processOpen(this);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_send"))
            menuAction.processSend(documentUri);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_properties"))
            menuAction.processProperties(Uri.fromFile(file), MIME_TYPE, info("/Author"), info("/Title"));
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_add_note"))
            renderView.addAnnotation(1);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_add_text_box"))
            renderView.addAnnotation(7);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_add_square"))
            renderView.addAnnotation(12);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_rename"))
            FileOperation.rename(this, this, file);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_delete"))
            FileOperation.delete(this, this, file);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_print"))
            menuAction.processPrint(printable());
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_pin"))
            menuAction.processPin(documentUri);
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_register"))
            showRegistration();
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_settings"))
            menuAction.processSettings(new ResultReceiver(getHandler())
            {
                // Any result from settings redraws the page, so changed preferences show at once.
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    renderView.invalidate();
                }
            });
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_update"))
            menuAction.processUpdate();
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_help"))
            menuAction.processHelp();
        else if (id == ResourceHelper.getMenuItemId("pdf_menu_about"))
            menuAction.processAbout();
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * An entry of the document information dictionary, or null.
     */
    private String info(String key)
    {
        Object info = renderView.getDocument().getXRef().getTrailerDict().lookup("/Info");
        Object value = info instanceof com.qo.android.am.pdflib.pdf.PDFDict
                ? ((com.qo.android.am.pdflib.pdf.PDFDict) info).lookup(key) : null;
        return value instanceof com.qo.android.am.pdflib.pdf.PDFString
                ? com.qo.android.am.pdflib.cpdf.PdfUtils.decodeText(((com.qo.android.am.pdflib.pdf.PDFString) value).getString())
                : null;
    }

    /**
     * Reads file when each method is called, so after rename or save-as it prints the current
     * file; each openDocument gives a new stream the caller must close.
     */
    private IPrintable printable()
    {
        return new IPrintable()
        {
            public String getDocumentName()
            {
                return file.getName();
            }

            public String getMimeType()
            {
                return MIME_TYPE;
            }

            public InputStream openDocument() throws IOException
            {
                return new FileInputStream(file);
            }
        };
    }

    /**
     * The registration form, sent to the registration service; or the registration page online.
     */
    private void showRegistration()
    {
        final View form = getLayoutInflater().inflate(ResourceHelper.getLayoutId("cer_register"), null);
        new AlertDialog.Builder(this).setTitle(ResourceHelper.getStringId("cer_register")).setView(form)
                .setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), (d, w) -> new ServiceRequest().register(this,
                        text(form, "cer_register_first"), text(form, "cer_register_last"), text(form, "cer_register_email")))
                .setNeutralButton(ResourceHelper.getStringId("cer_register_online"), (d, w) -> menuAction.processRegister())
                .setNegativeButton(ResourceHelper.getStringId("cer_misc_cancel"), null).show();
    }

    private static String text(View form, String id)
    {
        return ((EditText) form.findViewById(ResourceHelper.getViewId(id))).getText().toString().trim();
    }

    /**
     * The PDF picked with the menu's "Open" is shown in a viewer of its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful REQUEST_OPEN with a data Uri is acted on; the explicit class starts a
        // new viewer, leaving this document open beneath it.
        if (requestCode == MenuActions.REQUEST_OPEN && resultCode == RESULT_OK && data != null && data.getData() != null)
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(data.getData(), MIME_TYPE)
                    .setClass(this, PdfActivity.class));
    }

    public void onFileCopied(File src, File dest)
    {
    }

    /**
     * With the file gone there is nothing to show, so it leaves recent documents and the viewer
     * closes.
     */
    public void onFileDeleted(File deleted)
    {
        RecentDocuments.remove(this, deleted.getAbsolutePath());
        finish();
    }

    /**
     * The renamed document is shown under its new name.
     */
    public void onFileRenamed(File oldFile, File newFile)
    {
        RecentDocuments.rename(this, oldFile.getAbsolutePath(), newFile.getAbsolutePath());
        file = newFile;
        // After a rename the document is addressed by its file Uri, even if it came from a content
        // Uri; a failed reopen is only logged.
        documentUri = Uri.fromFile(newFile);
        try
        {
            open(newFile);
        }
        catch (IOException e)
        {
            Log.error(e);
        }
    }

    /**
     * Shows the search bar over the page.
     */
    void showFindBar()
    {
        findViewById(ResourceHelper.getViewId("pdf_find_bar")).setVisibility(View.VISIBLE);
        final EditText text = (EditText) findViewById(ResourceHelper.getViewId("pdf_find_text"));
        String recent = Prefs.getRecentFindInfo(this);
        // The last search is filled in only when the field is empty, so typed text is kept; the
        // button listeners are set again on each call, replacing earlier ones.
        if (text.getText().length() == 0 && recent != null)
            text.setText(recent);
        findViewById(ResourceHelper.getViewId("pdf_find_next")).setOnClickListener(v -> find(text, true));
        findViewById(ResourceHelper.getViewId("pdf_find_prev")).setOnClickListener(v -> find(text, false));
    }

    /**
     * An empty query does nothing; otherwise it is stored as the recent search before the find
     * manager looks forward or back.
     */
    private void find(EditText text, boolean next)
    {
        String s = text.getText().toString();
        if (s.length() == 0)
            return;
        Prefs.setRecentFindInfo(this, s);
        if (next)
            renderView.getFindManager().findNext(s);
        else
            renderView.getFindManager().findPrev(s);
    }

    // ---- saving --------------------------------------------------------------------------------

    /**
     * Lists the required form fields left empty before saving; the user may save anyway.
     */
    void checkRequiredAndSave(final Uri target)
    {
        // Names are joined by newlines, so unfilled fields "a.b" and "c" give "a.b\nc"; with no
        // form or no such fields it saves straight away, and Cancel saves nothing.
        StringBuilder names = new StringBuilder();
        if (renderView.getForm() != null)
        {
            for (Object o : renderView.getForm().requiredUnfilledFields())
            {
                String name = ((PdfField) o).fullyQualifiedName();
                names.append(names.length() > 0 ? "\n" : "").append(name);
            }
        }
        if (names.length() == 0)
        {
            save(target);
            return;
        }
        new AlertDialog.Builder(this).setTitle(ResourceHelper.getStringId("cer_required_fields"))
                .setMessage(names).setPositiveButton(ResourceHelper.getStringId("cer_misc_save"), (d, w) -> save(target))
                .setNegativeButton(ResourceHelper.getStringId("cer_misc_cancel"), null).show();
    }

    private void askSaveAsName()
    {
        final EditText name = new EditText(this);
        // The trailing ".pdf" is removed in any case, so "Report.PDF" proposes "Report-1.pdf"; the
        // target lies in the folder of the local file, which for a content document is the cache
        // copy's folder.
        String base = file.getName().replaceAll("(?i)\\.pdf$", "");
        name.setText(base + "-1.pdf");
        new AlertDialog.Builder(this).setTitle(ResourceHelper.getStringId("cer_save_as")).setView(name)
                .setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), (d, w) -> {
                    File target = new File(file.getParentFile(), Utils.sanitizeFilename(name.getText().toString()));
                    checkRequiredAndSave(Uri.fromFile(target));
                }).setNegativeButton(ResourceHelper.getStringId("cer_misc_cancel"), null).show();
    }

    /**
     * Writes the changes as an incremental update and hands the result to the menu's save, to the
     * document's Uri or, for "save as", to a new file, which is then shown.
     */
    void save(Uri target)
    {
        // Any target other than the current Uri is a save-as.
        boolean saveAs = !target.equals(documentUri);
        try
        {
            File update = File.createTempFile("save", ".pdf", getCacheDir());
            // A writeToPDF result of 0 makes the whole original be copied into the update file, so
            // there is always a file to hand over.
            if (new AnnotObjWriter(renderView.getDocument(), renderView.getRenderState().pdfRender,
                    renderView.getAnnotList(), renderView.getForm()).writeToPDF(update) == 0)
                copy(new FileInputStream(file), update);
            InputStream in = new FileInputStream(update);
            int length = (int) update.length();
            try
            {
                // The stream is closed in the finally block whether or not the handover succeeds.
                if (saveAs)
                    menuAction.processSaveAsContent(target, MIME_TYPE, in, 0, length);
                else
                    menuAction.processSaveContent(target, MIME_TYPE, in, 0, length);
            }
            finally
            {
                in.close();
            }
            // After a save-as the activity follows the new file; after saving to a content Uri the
            // cache copy is overwritten with the update so the local file matches what was
            // written.
            if (saveAs)
            {
                documentUri = target;
                file = new File(target.getPath());
            }
            else if ("content".equals(documentUri.getScheme()))
                copy(new FileInputStream(update), file);
            // The temp file is removed and the document reopened from file, showing the saved
            // state.
            update.delete();
            open(file);
        }
        catch (IOException e)
        {
            Log.error(e);
            Toast.makeText(this, ResourceHelper.getStringId("cer_err_operation_failed"), Toast.LENGTH_LONG).show();
        }
    }
}
