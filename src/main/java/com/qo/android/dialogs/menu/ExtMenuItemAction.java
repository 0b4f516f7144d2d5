/*
 * Routes a PDF viewer's document menu commands. The can* methods decide from a Uri and device
 * flags whether a menu entry is offered. The process* methods carry out the chosen entry: they
 * delegate to MenuActions, start intents, or run a save task. Most can* checks also store their
 * Uri in a static field that every instance shares, and the print path reads it, so one of those
 * checks must run before printing. Night mode is also static and takes effect only when an
 * instance is constructed. Saves go through createSaveTask, and the returned result is told
 * whether to save in place or save as.
 */
package com.qo.android.dialogs.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.printing.IPrintable;
import com.qo.android.quickcommon.PdfActivity;
import com.lormelio.mx.engine.IOUtils;
import com.qo.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.Calendar;

import unnamed.DeviceFlags;
import unnamed.DocumentChecks;
import unnamed.DocumentInfo;
import unnamed.ExtSettings;
import unnamed.MenuActions;
import unnamed.PrintHelper;
import unnamed.PropertiesDialog;
import unnamed.SaveHandler;
import unnamed.SaveRequest;
import unnamed.SaveResult;
import unnamed.SaveTask;
import unnamed.SaveTaskResult;
import unnamed.SettingsCallback;
import unnamed.UriHelper;
import unnamed.UrlUtils;

public class ExtMenuItemAction
{
  /**
   * These are the modes the constructor hands to ExtSettings.applyNightMode; any other stored
   * value falls back to NORMAL.
   */
  public static final int EXT_SETTINGS_MODE_NORMAL   = 0;
  public static final int EXT_SETTINGS_MODE_NEGATIVE = 1;
  public static final int EXT_SETTINGS_MODE_POSITIVE = 2;
  private Context context;
  /**
   * menuActions belongs to each instance; documentUri and nightMode are static.
   * documentUri holds the Uri from the most recent can* check that records it, and processPrint
   * reads it.
   */
  private MenuActions menuActions;
  private static Uri documentUri;
  /**
   * All instances share this value and only the constructor reads it, so a setNightMode call
   * affects only instances created after it.
   */
  private static int nightMode = EXT_SETTINGS_MODE_NORMAL;

  public ExtMenuItemAction(Context context)
  {
    this.context = context;
    menuActions = new MenuActions(context);
    int darkMode = EXT_SETTINGS_MODE_NORMAL;

    // Only the three known modes are copied; a stored 5, for example, hits default and leaves
    // darkMode at NORMAL (0).
    switch (nightMode)
    {
      case EXT_SETTINGS_MODE_NORMAL:
        darkMode = EXT_SETTINGS_MODE_NORMAL;
        break;
      case EXT_SETTINGS_MODE_NEGATIVE:
        darkMode = EXT_SETTINGS_MODE_NEGATIVE;
        break;
      case EXT_SETTINGS_MODE_POSITIVE:
        darkMode = EXT_SETTINGS_MODE_POSITIVE;
        break;
      default:
        break;
    }

    ExtSettings.applyNightMode(context, darkMode);
  }

  /**
   * Stores and returns the mode without a range check, because the constructor maps unknown values
   * to NORMAL.
   */
  public static int setNightMode(int mode)
  {
    nightMode = mode;
    return mode;
  }

  public static Context getContext(ExtMenuItemAction EMIA)
  {
    return EMIA.context;
  }

  /**
   * The target Uri, MIME type, stream, offset and length are packed into a SaveRequest placed in
   * the task's value field. After execute() the same field is cast to SaveTaskResult, so the task
   * must have replaced its value by then.
   */
  private SaveResult createSaveTask(Uri saveToUri, String mimeType, InputStream saveToStream, int startOffset, int length)
  {
    SaveRequest saveRequest = new SaveRequest(this, saveToUri, mimeType, startOffset, saveToStream, length);
    SaveTask task = new SaveTask();
    task.value = saveRequest;

    task.execute();

    return ( ( SaveTaskResult ) task.value ).result;
  }

  public boolean canHelp(Uri uri)
  {
    // The Uri is recorded for processPrint; canClip, canReflow and canPin never record theirs.
    documentUri = uri;
    return DeviceFlags.hasHelpMenu;
  }

  public boolean canOpen(Uri uri)
  {
    documentUri = uri;
    return DeviceFlags.hasOpenMenu;
  }

  public boolean canPrint(Uri uri)
  {
    documentUri = uri;
    // Printing is offered if either print path is enabled, and the second path also needs
    // PrintHelper to report it available for this context.
    return DeviceFlags.hasHPNemeaPrinting || (DeviceFlags.hasSamsungPrinting && PrintHelper.isSamsungPrintingAvailable(context));
  }

  public boolean canClip(Uri uri)
  {
    return false;
  }

  public boolean canReflow(Uri uri)
  {
    return DeviceFlags.hasReflowModeInPdf;
  }

  public boolean canSaveAsContent(Uri uri)
  {
    documentUri = uri;
    // Save-as is offered for any content Uri, and for other Uris only when PDF editing is enabled.
    return UriHelper.isContentUri(uri) || DeviceFlags.hasPdfEditing;
  }

  public boolean canSaveContent(Uri uri)
  {
    documentUri = uri;
    // The content check is the reverse of canSave's: this entry is offered only for non-content
    // Uris, and only with editing enabled.
    return (!UriHelper.isContentUri(uri) && DeviceFlags.hasPdfEditing);
  }

  public boolean canPin(Uri uri)
  {
    // Pinning needs a local Uri, so content and remote Uris are both refused.
    return DeviceFlags.hasWidget && !UriHelper.isContentUri(uri) && !UriHelper.isRemoteUri(uri);
  }

  public boolean canSend(Uri uri)
  {
    documentUri = uri;
    return true;
  }

  public boolean canSave(Uri uri)
  {
    documentUri = uri;
    // Only a content Uri that DocumentChecks does not report as read-only can be saved directly.
    return UriHelper.isContentUri(uri) && !DocumentChecks.isReadOnly(uri);
  }

  public boolean canUpdate(Uri uri)
  {
    documentUri = uri;
    return DeviceFlags.hasUpdatesMenu;
  }

  public void handleCommonMessage(Message msg)
  {

  }

  public void processAbout()
  {
    menuActions.showAbout();
  }

  public void processClip(String documentName)
  {
  }

  public void processGoTo(Activity activity)
  {
    MenuActions.showGoTo(activity);
  }

  public void processHelp()
  {
    menuActions.showHelp();
  }

  public void processOpen(Activity activity)
  {
    MenuActions.showOpen(activity);
  }

  public void processPin(Uri authorizedUri)
  {
    // This cast requires the instance to have been built with a PdfActivity as its context.
    String lastModified = ((PdfActivity) context).getLastModified();
    // Without a known modification date the current date and time are shown
    String modified = lastModified == null || "".equals(lastModified)
        ? DateFormat.getMediumDateFormat(context).format(Calendar.getInstance().getTime()) + " "
          + DateFormat.getTimeFormat(context).format(Calendar.getInstance().getTime())
        : lastModified;
    // The last path segment serves as the title, with the PDF MIME type, the chosen date text and
    // a zero long value.
    menuActions.pinDocument(authorizedUri, context.getPackageName(), authorizedUri.getLastPathSegment(), "application/pdf", modified, Long.valueOf(0L));
    Toast.makeText(context, context.getString(ResourceHelper.getStringId("document_pinned"), authorizedUri.getLastPathSegment()), Toast.LENGTH_SHORT).show();
  }

  public void processPrint(IPrintable printable)
  {
    // The two print branches are separate ifs, so when both flags are set, both run in turn.
    if (DeviceFlags.hasHPNemeaPrinting)
    {
      try
      {
        // The connector is loaded by reflection and its static createConnection is invoked with a
        // null receiver; any failure, including a missing class, is only logged.
        Class cls = Class.forName("com.qo.android.hpnemea.PrintServiceConnector");
        Method method = cls.getDeclaredMethod("createConnection", IPrintable.class);
        method.invoke(null, printable);
      }
      catch (Exception ex)
      {
        Log.error(ex);
      }
    }

    if (DeviceFlags.hasSamsungPrinting)
    {
      PrintHelper.initSpool((Activity) context);

      // The spool directory sits under the external temp dir; mkdirs is called when the path is
      // missing or a plain file holds that name.
      File folder = new File(StorageHelper.getExternalTempDir() + "/spool");
      if (!folder.exists() || folder.isFile())
      {
        folder.mkdirs();
      }
      try
      {
        // nothing is written to the spool dir
        if (false)
        {
          throw new FileNotFoundException();
        }
        documentUri.getLastPathSegment();
      }
      catch (FileNotFoundException ex)
      {
        Log.error("Spool dir not found: ", ex);
      }
      catch (IOException ex)
      {
        Log.error("Spool dir output error: ", ex);
      }
    }
  }

  public void processProperties(Uri savedUri, String mimeType, String author, String title)
  {
    File file = null;
    MenuActions actions = menuActions;
    UriHelper.prepareContext(actions.context);
    DocumentInfo info = new DocumentInfo(author, title);
    int size = 0;
    InputStream stream = null;
    try
    {
      // The stream is opened only to measure the size. The cast needs the resolver to return a
      // FileInputStream; otherwise the exception is logged and size stays 0.
      stream = actions.context.getContentResolver().openInputStream(savedUri);
      size = (int) ((FileInputStream) stream).getChannel().size();
      // Only file-scheme Uris give the dialog a File; every other scheme passes null.
      if ("file".equals(savedUri.getScheme()))
      {
        file = new File(savedUri.getPath());
      }
    }
    catch (Exception e)
    {
      Log.error(e);
    }
    finally
    {
      // Close errors are ignored because the stream served only to read the size.
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    // The dialog is shown even if the size lookup failed, in which case it receives size 0.
    try
    {
      new PropertiesDialog(actions.context, file, info, size, mimeType).show();
    }
    catch (Exception e)
    {
      Log.error("processProperties: ", e);
    }
  }

  public void processRegister()
  {
    MenuActions actions = menuActions;
    try
    {
      // The URL is the QO_REGISTER_URL string resource followed by a suffix from UrlUtils.
      // Intent.getIntent parses it as an intent URI and throws URISyntaxException if it is
      // malformed, which is only logged.
      Intent intent = Intent.getIntent(actions.context.getResources()
          .getString(ResourceHelper.getStringId("QO_REGISTER_URL")) + UrlUtils.getUrlSuffix(actions.context));
      actions.context.startActivity(intent);
    }
    catch (URISyntaxException e)
    {
      Log.error(e);
    }
  }

  public void processSave(Uri sourceUri, String mimeType)
  {
    processSave(sourceUri, mimeType, new SaveHandler(this));
  }

  public void processSave(Uri sourceUri, String mimeType, final Handler saveHandler)
  {
    UriHelper.prepareContext(menuActions.context);
    InputStream stream = null;
    try
    {
      // The stream is read straight from the Uri's path, which suits file Uris.
      stream = new FileInputStream(sourceUri.getPath());
    }
    catch (FileNotFoundException e)
    {
      Log.error(e);
    }
    finally
    {
      // Because this call is in the finally block, the save runs even when opening failed, with a
      // null stream, offset 0 and length -1.
      processSaveContent(sourceUri, mimeType, stream, 0, -1);
      // The stream is closed only after createSaveTask has returned and save(false) has been
      // called.
      IOUtils.closeSilently(stream);
    }
  }

  public void processSaveAsContent(Uri inputUri, String mimeType, InputStream content, int contentLength, int apps)
  {
    // Passing true selects save-as, while processSaveContent passes false to the same task path.
    createSaveTask(inputUri, mimeType, content, contentLength, apps).save(true);
  }

  public void processSaveContent(Uri inputUri, String mimeType, InputStream content, int contentLength, int apps)
  {
    createSaveTask(inputUri, mimeType, content, contentLength, apps).save(false);
  }

  public void processSend(Uri savedUri)
  {
    // Content Uris go out through a generic ACTION_SEND intent; other Uris go to an attachment
    // activity inside this package.
    if (UriHelper.isContentUri(savedUri))
    {
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      Uri shareUri = UriHelper.getShareUri(context, savedUri);
      // If no share Uri can be built, the intent is still sent, just without EXTRA_STREAM.
      if (shareUri != null)
      {
        sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
      }
      sendIntent.setType("application/pdf");

      try
      {
        context.startActivity(sendIntent);
      }
      catch (ActivityNotFoundException ex)
      {
        // When no app handles ACTION_SEND, the user sees the mail-account message instead of a
        // crash.
        Toast.makeText(context, ResourceHelper.getStringId("mail_account_is_not_configured"), Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Intent intent = new Intent();
      // This explicit intent names its target class directly and passes the last path segment as a
      // string extra.
      intent.setClassName(context.getPackageName(), "com.lormelio.mx.SendAttachmentActivity");
      intent.setDataAndType(savedUri, "application/pdf");
      intent.putExtra("com.lormelio.android.SourceUri", savedUri.getLastPathSegment());
      context.startActivity(intent);
    }
  }

  public void processSettings(ResultReceiver settingsReceiver)
  {
    // Results come back through SettingsCallback, which holds both this instance and the caller's
    // receiver.
    ExtSettings.requestSettings(context, new SettingsCallback(this, settingsReceiver));
  }

  public void processUpdate()
  {
    // The cast makes the null match the overload that takes a View.
    menuActions.showUpdate((View) null);
  }
}
