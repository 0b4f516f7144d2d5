/*
 * An Android activity that browses storage folders in a list, acts as a file picker when started
 * with GET_CONTENT, and offers copy, cut, paste and delete through a Clipboard object. onCreate
 * registers a media-mount receiver, chooses browse or picker mode and builds the views in
 * setCustomView. onResume then calls reinit, which restores the path, registration fields,
 * position stack, clipboard and sort order from the "QOPrefs" preferences and the "path_stack.bin"
 * file; onPause and onSaveInstanceState write them back through savePreferences. currentPath (""
 * meaning root) and pathStack, a stack of list positions, move together: entering a folder pushes
 * a position and BACK pops one. A banner web view is shown only at root.
 */
package com.qo.android.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.filesystem.FileObjectAdapter;
import com.qo.android.filesystem.StorageHelper;
import com.qo.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import unnamed.ArchiveFileEntry;
import unnamed.BannerController;
import unnamed.BannerLoader;
import unnamed.BannerWebViewClient;
import unnamed.ClipboardCallback;
import unnamed.DeviceFlags;
import unnamed.DialogBuilder;
import unnamed.ExpiredBetaClickListener;
import unnamed.ExpiredBetaDismissListener;
import unnamed.FeedbackHelper;
import unnamed.FileEntry;
import unnamed.FileMenuActions;
import unnamed.FileUtils;
import unnamed.FileViewFactory;
import unnamed.FileFilterHolder;
import unnamed.MediaMountReceiver;
import unnamed.MessageDialogs;
import unnamed.OspReceiver;
import unnamed.PasteCallback;
import unnamed.PasteTask;
import unnamed.PathUtils;
import unnamed.ProgressHandler;
import unnamed.RecentFilesManager;
import unnamed.SplashDismissListener;
import unnamed.SplashScreen;
import unnamed.StorageWatcher;
import unnamed.ToolboxEventListenerImpl;
import unnamed.TrialManager;
import unnamed.UpdateCheckThread;
import unnamed.UpdateUtils;
import unnamed.UrlUtils;
import unnamed.ZipUtils;

public class LormelioFileManager extends Activity implements IOSPListener
{
    /**
     * Created in the constructor. It receives the Message objects sent by sendRefreshMessage,
     * scrollToLastSelected and navigateTo, and setCustomView hands it to the Clipboard.
     */
    protected Handler progressHandler;
    /**
     * The list row to restore. popSavedItemPosition sets it, navigateTo resets it to 0, and reinit
     * reads it through getSavedItemPosition to scroll.
     */
    public int savedItemPosition;
    /**
     * Read from the intent extra only in picker mode. When true, returnPickedFile skips the
     * unsupported-type and locked checks, the position push and the recent-file record.
     */
    protected boolean modeExternalPicker;
    /**
     * True when launched with GET_CONTENT. In that mode savePreferences does not store the path
     * and reinit always starts at root.
     */
    protected boolean modePicker;
    /**
     * Created in setCustomView. Its navigateTo loads a folder, and while its loading flag is set,
     * dispatchKeyEvent consumes every key.
     */
    public FileObjectAdapter fileAdapter;
    /**
     * The empty string stands for the root list, and isRootFolder tests exactly that; any other
     * value is a folder path.
     */
    public String currentPath;
    private OspReceiver ospReceiver;
    /**
     * Created once in onResume, only on devices with LG OSP support. It is started on each resume
     * and stopped in onPause.
     */
    private FileObserver storageObserver;
    public ListView fileListView;
    /**
     * Set when BACK goes down in dispatchKeyEvent. While it stays true, that method consumes every
     * key event.
     */
    public boolean backKeyPending;
    /**
     * Created in setCustomView with progressHandler. It holds the checked list positions in
     * checkedIds, plus the files and the operation (1 copy, 2 cut) that a paste uses.
     */
    public Clipboard clipboard;
    /**
     * Keeps the last synthetic touch built by onOSPEvent.
     */
    public MotionEvent lastMotionEvent;

    /**
     * Shared click listener for the three multiple-selection toolbar buttons wired in
     * setCustomView.
     */
    private ToolbarListener toolbarListener;

    /* current handler that must be disposed */
    public Handler handler;
    /**
     * The token passed to removeCallbacksAndMessages in finish and onDestroy. Only callbacks and
     * messages posted to handler with this token are removed.
     */
    public Object handlerToken;

    /**
     * Always this activity itself, assigned in the constructor. It is used where a Context is
     * passed on, such as the stack file read and write.
     */
    public final Context activityContext;
    /**
     * This and the four registration fields below are only round-tripped: reinit reads them from
     * preferences and savePreferences writes them back.
     */
    private boolean registerClicked;
    private String registerFirstName;
    private String registerLastName;
    private String registerEmail;
    private boolean registerChecked;
    /**
     * A raw Stack of Integer list positions, one per folder level entered. It is persisted to
     * "path_stack.bin" and replaced by the file's copy in reinit.
     */
    private Stack pathStack;
    /**
     * Its filters list comes from the "filter" string-array extra of the launching intent in
     * onCreate.
     */
    public final FileFilterHolder filterHolder;
    FileMenuActions menuActions;
    private int pendingRequests;
    /**
     * Created in setCustomView before the first updateBanner, which reads the banner and list
     * views through its activity.
     */
    private BannerController bannerController;
    private FeedbackHelper feedbackHelper;
    private MediaMountReceiver mediaReceiver;
    /**
     * Handles item click, long click and selection on the file list.
     */
    private final FileListActions   listActions = new FileListActions(this);

    public LormelioFileManager()
    {
        this.handler = null;
        this.mediaReceiver = null;
        this.modePicker = false;
        this.modeExternalPicker = false;
        this.filterHolder = new FileFilterHolder();
        this.savedItemPosition = 0;
        this.pathStack = new Stack();
        this.currentPath = "";
        this.registerClicked = false;
        this.pendingRequests = 0;
        this.progressHandler = null;
        this.handlerToken = new Object();
        this.backKeyPending = false;
        this.toolbarListener = new ToolbarListener(this);
        // Field setup only. The adapter, list view and clipboard do not exist until setCustomView
        // runs from onCreate, so most methods must not be called before that.
        this.activityContext = this;
        this.menuActions = new FileMenuActions(this);
        this.progressHandler = new ProgressHandler(this);
    }

    /**
     * Counts this launch of the app and, once the trial has ended, shows the expiry dialog, whose
     * OK or dismissal closes the activity. Returns whether the trial is still valid.
     */
    public static boolean checkTrial(final Activity activity) {
        final long time = new Date().getTime();
        final SharedPreferences preferences = getPreferences(activity);
        final long launches = preferences.getLong("numberOfLaunches", 0L);
        final long firstLaunchTime = preferences.getLong("timeOfFirstLaunch", 0L);
        boolean valid;
        // A stored first-launch time of 0 means there is no record yet. This launch is saved as
        // launch 1 at the current time, and the trial is valid.
        if (firstLaunchTime == 0L) {
            TrialManager.saveLaunchInfo(activity, 1L, time);
            valid = true;
        }
        else {
            // Whole days elapsed, at 86400000 ms per day. For example, 31 days and 5 hours after
            // the first launch gives 31, which fails the days <= 30 test.
            final long days = (time - firstLaunchTime) / 86400000L;
            final long newLaunches = launches + 1L;
            // The count is saved before validity is decided, so launches after expiry are still
            // counted. The first-launch time is kept unchanged.
            TrialManager.saveLaunchInfo(activity, newLaunches, firstLaunchTime);
            // Both limits must hold. The 100th launch on day 10 is valid; the 101st gives
            // newLaunches 101 and is not.
            valid = (days <= 30L && newLaunches <= 100L);
        }
        if (!valid) {
            final Dialog dialog = DialogBuilder.create(activity).setMessage(ResourceHelper.getStringId("Expired_Beta_Version")).setPositiveButton(android.R.string.ok, new ExpiredBetaClickListener(activity)).build();
            dialog.setOnDismissListener(new ExpiredBetaDismissListener(activity));
            dialog.show();
        }
        return valid;
    }

    /**
     * Mode 0 is MODE_PRIVATE. Every preference this activity reads or writes lives in the
     * "QOPrefs" file.
     */
    public static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences("QOPrefs", 0);
    }

    private void updateBanner() {
        // The banner is configured and loaded only when the device flag allows it and the list is
        // at root. In every other case the web view is hidden and disabled.
        if (DeviceFlags.hasBanner && this.isRootFolder()) {
            final BannerController controller = this.bannerController;
            final WebView webView = (WebView)controller.activity.findViewById(ResourceHelper.getViewId("wv1"));
            // The banner takes the list's solid colour as its background, and pressing up moves
            // focus to the list.
            webView.setBackgroundColor(((ListView)controller.activity.findViewById(ResourceHelper.getViewId("filelist"))).getSolidColor());
            webView.setNextFocusUpId(ResourceHelper.getViewId("filelist"));
            webView.setVerticalScrollbarOverlay(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setWebViewClient(new BannerWebViewClient(controller, webView));
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginsEnabled(true);
            if (DeviceFlags.hasStaticBanner) {
                final File cacheDir = new File(StorageHelper.getCacheDir(), "webviewCache");
                // The banner counts as cached only when the "webviewCache" directory under the
                // cache dir exists and has at least one entry.
                if (!cacheDir.exists() || cacheDir.listFiles().length == 0) {
                    // nothing cached yet
                    if (BannerLoader.isUpdateDue(controller.activity) && UpdateUtils.isConnected(controller.activity)) {
                        // A server load needs both an update being due and a connection. With no
                        // cache and either one missing, the controller's fallback content is used.
                        BannerLoader.loadFromServer(controller.activity, webView);
                        webView.refreshDrawableState();
                        webView.postInvalidate();
                        webView.requestLayout();
                    }
                    else {
                        controller.loadFallback(webView);
                    }
                }
                else {
                    if (BannerLoader.isUpdateDue(controller.activity) && UpdateUtils.isConnected(controller.activity)) {
                        BannerLoader.loadFromServer(controller.activity, webView);
                    }
                    else {
                        // A cache load also records the banner as shown through markShown; a
                        // server load here does not.
                        BannerLoader.loadFromCache(webView);
                        BannerLoader.markShown(controller.activity);
                    }
                    webView.refreshDrawableState();
                    webView.postInvalidate();
                    webView.requestLayout();
                }
            }
            else {
                // Non-static banners always load the QO_BANNER_URL string resource with the suffix
                // from UrlUtils appended.
                webView.loadUrl(controller.activity.getResources().getString(ResourceHelper.getStringId("QO_BANNER_URL")) + UrlUtils.getUrlSuffix(controller.activity));
            }
        }
        else {
            final WebView webView = (WebView)this.bannerController.activity.findViewById(ResourceHelper.getViewId("wv1"));
            // The banner shows only at the root on devices that have it.
            webView.setVisibility(View.INVISIBLE);
            webView.setEnabled(false);
        }
    }

    /**
     * Replaces the clipboard's file list with the checked rows, tagged with operation 1 (copy) or
     * 2 (cut). If no positions are recorded, the clipboard is left as it was and no refresh is
     * sent.
     */
    private void markSelectedForClipboard(final int operation) {
        final SparseBooleanArray checkedIds = this.clipboard.checkedIds;
        if (checkedIds.size() != 0) {
            this.clipboard.clearFiles();
            for (int i = 0; i < checkedIds.size(); ++i) {
                // Entries whose value is false are skipped. With checkedIds {3:true, 7:false,
                // 9:true}, only adapter items 3 and 9 are added.
                if (checkedIds.get(checkedIds.keyAt(i))) {
                    final FileEntry fileEntry = (FileEntry)this.fileAdapter.getItem(checkedIds.keyAt(i));
                    this.clipboard.addFile(fileEntry, operation);
                }
            }
            this.sendRefreshMessage();
        }
    }

    /**
     * Sends message 31 for the highest checked position only when it is above 0 and within one row
     * of the last visible position.
     */
    public static void scrollToLastSelected(final LormelioFileManager fileManager) {
        final SparseBooleanArray checkedIds = fileManager.clipboard.checkedIds;
        final int size = checkedIds.size();
        if (size > 0) {
            // SparseBooleanArray keys are kept in ascending order, so index size - 1 is the
            // largest position, whether or not its value is true.
            final int lastChecked = checkedIds.keyAt(size - 1);
            final int lastVisiblePosition = fileManager.fileListView.getLastVisiblePosition();
            // Example: with the last visible row at 10, a last checked position of 9 or 11 sends
            // the message; 12 does not.
            if (lastChecked > 0 && Math.abs(lastVisiblePosition - lastChecked) < 2) {
                final Message message = new Message();
                message.what = 31;
                message.arg1 = lastChecked;
                fileManager.progressHandler.sendMessage(message);
            }
        }
    }

    final void sendRefreshMessage() {
        final Message message = new Message();
        // Code 46 is sent with no arguments; the work it triggers is up to progressHandler.
        message.what = 46;
        this.progressHandler.sendMessage(message);
    }

    private void savePreferences() {
        // Everything goes through one editor committed at the end. Any Throwable is logged and
        // swallowed, so a failure before commit leaves that call's preference changes unwritten.
        try {
            RecentFilesManager.getInstance().save(this);
            final SharedPreferences preferences = getPreferences(this);
            final SharedPreferences.Editor edit = preferences.edit();
            // Picker-mode browsing never overwrites the path that browse mode reopens.
            if (!this.modePicker) {
                edit.putString("current_path", this.currentPath);
            }
            edit.putBoolean("registerWasClicked", this.registerClicked);
            edit.putString("REGISTER_FirstName", this.registerFirstName);
            edit.putString("REGISTER_LastName", this.registerLastName);
            edit.putString("REGISTER_Email", this.registerEmail);
            edit.putBoolean("REGISTER_IsChecked", this.registerChecked);
            // These reads happen before commit, so they return the values stored previously, not
            // the ones put above.
            this.registerFirstName = preferences.getString("REGISTER_FirstName", "");
            this.registerLastName = preferences.getString("REGISTER_LastName", "");
            this.registerEmail = preferences.getString("REGISTER_Email", "");
            this.registerChecked = preferences.getBoolean("REGISTER_IsChecked", false);
            // The stack is written to its own file, not through the editor, so it is stored even
            // if commit is never reached.
            StorageHelper.storePersistentInfo("path_stack.bin", this.activityContext, this.pathStack);
            edit.putBoolean("is_sort_ascending", this.fileAdapter.ascending);
            // The clipboard and FILE_CUT are saved only when files are held. An empty clipboard
            // leaves the earlier FILE_CUT value in preferences.
            if (!this.clipboard.files.isEmpty()) {
                this.clipboard.saveClipboard();
                edit.putInt("FILE_CUT", this.clipboard.operation);
            }
            edit.putInt("sort_order_mode", this.fileAdapter.sortMode);
            edit.commit();
        }
        catch (final Throwable t) {
            Log.error(t);
        }
    }

    private void popSavedItemPosition() {
        if (!this.pathStack.isEmpty()) {
            // An empty stack yields position 0, so an unmatched pop scrolls to the top instead of
            // throwing.
            this.savedItemPosition = (Integer)this.pathStack.pop();
        }
        else {
            this.savedItemPosition = 0;
        }
    }

    public final void refreshTitle() {
        // The path is normalized in place before it is used as the title, so currentPath itself
        // changes here.
        if (this.currentPath != null && !this.currentPath.equals("")) {
            this.currentPath = FileUtils.normalizePath(this.currentPath);
        }
        String title;
        if (this.isRootFolder()) {
            title = this.getString(ResourceHelper.getStringId("app_name1"));
        }
        else {
            title = this.currentPath;
        }
        String shownTitle = null;
        if (DeviceFlags.hasRTLSupport && ToolboxEventListenerImpl.isRtlLocale()) {
            // Each "/" gets a zero-width joiner in front of it before splitting. Titles with fewer
            // than three segments are shown unsplit.
            final String markedTitle = title.replaceAll("/", "\u200d/");
            final String[] split = markedTitle.split(File.separator);
            if (split.length < 3) {
                shownTitle = markedTitle;
            }
            else {
                // runs of segments that do not start with a right-to-left character are handed to appendRun together
                final StringBuffer sb = new StringBuffer("");
                int runStart = 0;
                // Trace with segments L0, L1, R2, L3, where R starts with a right-to-left
                // character. i=0 leaves runStart 0; i=1 opens a run at 1; i=2 passes run 1..1 to
                // appendRun, then appends R2; i=3 opens a run at 3, which the check after the loop
                // closes with appendRun 3..3.
                for (int i = 0; i < split.length; ++i) {
                    // A right-to-left segment closes any open run and is appended on its own, while
                    // other segments extend the run.
                    final byte directionality = Character.getDirectionality(split[i].charAt(0));
                    if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                            && directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                        // Index 0 doubles as "no run open", so runStart only records run starts
                        // from segment 1 on.
                        if (runStart == 0) {
                            runStart = i;
                        }
                    }
                    else {
                        if (runStart != 0) {
                            ToolboxEventListenerImpl.appendRun(split, sb, runStart, i - 1);
                            runStart = 0;
                        }
                        if (sb.length() > 0) {
                            sb.append(File.separator);
                        }
                        sb.append(split[i]);
                    }
                }
                if (runStart != 0) {
                    ToolboxEventListenerImpl.appendRun(split, sb, runStart, split.length - 1);
                }
                shownTitle = sb.toString();
            }
        }
        else {
            shownTitle = title;
        }
        this.setTitle(shownTitle);
        // The banner is updated with every title change, so it follows whether the view is at
        // root.
        this.updateBanner();
    }

    public final void scrollToPosition(final int selection) {
        // No scrolling at root, only inside a folder.
        if (!"".equals(this.currentPath)) {
            this.fileListView.setSelection(selection);
        }
    }

    /**
     * Returns the chosen file to the caller as the activity result and finishes. In browse-style
     * picking it first rejects unsupported or locked files with a dialog and returns without a
     * result, so the RESULT_CANCELED set in onCreate for picker mode still stands.
     */
    public final void returnPickedFile(final File file, final int position, final String pickedPath) {
        final String extension = FileUtils.getExtension(pickedPath);
        final String mimeType = ZipUtils.getMimeType(pickedPath);
        final boolean locked = FileUtils.isLocked(this, pickedPath);
        String path = pickedPath;
        // For an archive entry the path is its extracted path. If that is empty, the path becomes
        // a file named after the entry in the cache "zip" directory, which is created if needed.
        if (file instanceof ArchiveFileEntry) {
            final String extractedPath = ((ArchiveFileEntry)file).getExtractedPath();
            path = extractedPath;
            if (extractedPath.equals("")) {
                final File zipDir = new File(StorageHelper.getCacheDir(), "zip");
                zipDir.mkdirs();
                path = new File(zipDir.getPath(), ((ArchiveFileEntry)file).getName()).getAbsolutePath();
            }
        }
        if (!this.modeExternalPicker) {
            if (ZipUtils.isUnsupported(extension)) {
                MessageDialogs.showUnsupportedDialog(false, this);
                return;
            }
            if (locked) {
                MessageDialogs.showCannotOpenDialog(this);
                return;
            }
            this.pushSavedItemPosition(position);
            // Only document types are added to the recent files list.
            if (ZipUtils.isDocumentType(ZipUtils.getFileType(extension))) {
                this.saveAsRecentFile(path);
            }
        }
        final Intent intent = new Intent();
        intent.putExtra("output", new String[] { path });
        // The URI is built from file, not path, so for an archive entry it can differ from the
        // "output" extra.
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        // The result carries the chosen path both in the "output" extra and as the data URI.
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    public final void navigateTo(final String currentPath, final int position) {
        // Shows the window spinner while the adapter loads the new folder.
        this.setProgressBarIndeterminateVisibility(true);
        // pathStack holds one list position per folder level entered. It is pushed here and in
        // returnPickedFile and onPause, and popped on BACK and in reinit, so pushes and pops must stay paired.
        this.pushSavedItemPosition(position);
        this.savedItemPosition = 0;
        this.fileAdapter.navigateTo(currentPath);
        this.currentPath = currentPath;
        // Special folders also get a message with code 0 and arg1 0 sent to progressHandler.
        if (FileUtils.isSpecialFolder(this.currentPath)) {
            final Message message = new Message();
            message.arg1 = 0;
            this.progressHandler.sendMessage(message);
        }
        // Checked positions refer to the old listing, so the selection is cleared after every
        // navigation.
        this.clipboard.clearSelection();
    }

    public final boolean isRootFolder() {
        return this.currentPath.equals("");
    }

    public final boolean checkStorageUnmounted(final boolean finishAtRoot) {
        final String externalStorageState = Environment.getExternalStorageState();
        // Storage counts as present when "mounted" or "mounted_ro". Otherwise the toolbar is
        // hidden, the clipboard is emptied and the view returns to root. If it
        // is already at root and finishAtRoot is true, the activity finishes. Returns true only when
        // storage is missing.
        if (!externalStorageState.equals("mounted") && !externalStorageState.equals("mounted_ro")) {
            final View view = this.findViewById(ResourceHelper.getViewId("file_list_toolbar"));
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
            this.clipboard.clearFiles();
            // Inside a folder this only switches to root and returns true without finishing, even
            // when finishAtRoot is set.
            if (!"".equals(this.currentPath)) {
                this.currentPath = "";
                this.fileAdapter.navigateTo(this.currentPath);
            }
            else if (finishAtRoot) {
                this.finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Keys are consumed while the adapter is loading, a BACK is pending or the list awaits
        // layout, so no key acts on a list that is half built.
        if (this.fileAdapter.loading || this.backKeyPending || this.fileListView.isLayoutRequested()) {
            handled = true;
        }
        else {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                this.backKeyPending = true;
                // BACK down is dispatched as a copy with event time 0 and repeat count 0.
                event = KeyEvent.changeTimeRepeat(event, 0L, 0);
            }
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public void finish() {
        // Messages and callbacks posted with handlerToken are dropped before the activity
        // finishes, and onDestroy does the same.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(this.handlerToken);
        }
        super.finish();
    }

    public int getSavedItemPosition() {
        return this.savedItemPosition;
    }

    protected void goToLegacySite(final Context context) {
        try {
            // Intent.getIntent parses the QO_WELCOME_URL resource as an intent URI. A parse error,
            // or no activity to handle it, is logged and ignored.
            this.activityContext.startActivity(Intent.getIntent(this.activityContext.getResources().getString(ResourceHelper.getStringId("QO_WELCOME_URL"))));
        }
        catch (final Throwable t) {
            Log.error(t);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 123 && intent != null && intent.getExtras() != null) {
            intent.getExtras().getStringArray("accounts");
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        // On devices with the HTC or MX picker flags the title is not rebuilt on a configuration
        // change. Elsewhere refreshTitle also reruns updateBanner.
        if (!DeviceFlags.hasHTCFilePicker && !DeviceFlags.hasMXFilePicker) {
            this.refreshTitle();
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        boolean hasSplash = true;
        super.onCreate(bundle);
        this.mediaReceiver = new MediaMountReceiver(this);
        // Mount, unmount and eject broadcasts carry file: data URIs, so the filter needs the
        // "file" scheme to match them. The receiver is unregistered in onDestroy.
        final IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addDataScheme("file");
        this.registerReceiver(this.mediaReceiver, filter);
        final Intent intent = this.getIntent();
        StorageHelper.init(this, "qo", false);
        final String action = intent.getAction();
        this.filterHolder.filters = intent.getStringArrayListExtra("filter");
        // a trial build expires 30 days after the first launch or after 100 launches
        if (DeviceFlags.hasCheckTrial) {
            // The result is not used here. On expiry, the dialog's OK or dismissal closes the
            // activity.
            checkTrial(this);
        }

        if ("android.intent.action.GET_CONTENT".equals(action)) {
            this.modePicker = true;
            this.modeExternalPicker = intent.getBooleanExtra("modeExternalPicker", false);
            // In picker mode the default result is RESULT_CANCELED, so leaving without a pick
            // reports a cancel. Browse mode reports RESULT_OK.
            this.setResult(RESULT_CANCELED);
        }
        else {
            this.modePicker = false;
            this.setResult(RESULT_OK);
        }
        // The splash shows only when the device flag allows it and the launching intent has a
        // "splash" extra.
        if (!DeviceFlags.hasSplash || !intent.hasExtra("splash")) {
            hasSplash = false;
        }
        if (hasSplash) {
            final SplashScreen splashScreen = new SplashScreen(this);
            splashScreen.dialog.setOnDismissListener(new SplashDismissListener(this));
            splashScreen.show();
        }
        this.feedbackHelper = new FeedbackHelper(this);
        FileUtils.init(this);
        RecentFilesManager.getInstance().load(this);
        // handler must exist before setCustomView, which copies it into the adapter.
        this.handler = new Handler();
        this.setCustomView();
        // A splash start is a fresh start of the app, with an empty clipboard.
        if (hasSplash) {
            // The clipboard is created in setCustomView, so this clear has to come after it.
            this.clipboard.clearFiles();
        }
        final boolean firstLaunch = intent.getBooleanExtra("firstLaunch", false);
        // The update check starts only in browse mode, on a "firstLaunch" intent, with both update
        // flags set.
        if (DeviceFlags.hasCheckUpdatesOnStart && DeviceFlags.hasUpdatesCheck && !this.modePicker && firstLaunch) {
            new UpdateCheckThread(this).start();
        }
        // The extra is removed from the activity's own intent, so later reads of getIntent no
        // longer see it.
        intent.removeExtra("firstLaunch");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Also called from onPrepareOptionsMenu after menu.clear, so the full menu is rebuilt
        // before items are removed.
        this.getMenuInflater().inflate(ResourceHelper.getLayoutId("lormelio_menu"), menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        this.unregisterReceiver(this.mediaReceiver);
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(this.handlerToken);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        boolean handled;
        // At root, BACK finishes the activity and the key is still passed to the superclass.
        if (this.isRootFolder()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.finish();
            }
            handled = super.onKeyDown(keyCode, keyEvent);
        }
        else {
            switch (keyCode) {
                default: {
                    handled = super.onKeyDown(keyCode, keyEvent);
                    break;
                }
                case KeyEvent.KEYCODE_BACK: {
                    if (this.fileAdapter == null) {
                        this.finish();
                    }
                    // With storage missing the view drops to root or finishes, and the BACK is
                    // consumed without popping a position.
                    if (this.checkStorageUnmounted(true)) {
                        handled = true;
                        break;
                    }
                    // This pop matches the push made by navigateTo when the current folder was
                    // entered.
                    this.popSavedItemPosition();
                    final String parent = this.fileAdapter.currentDirectory.getParent();
                    if (parent.length() > 0) {
                        String currentPath = parent;
                        // The parent "/" maps to the root list "". Example: from /sdcard/docs the
                        // parent is /sdcard; from /sdcard it is "/", so the view goes to root.
                        if (parent.equals("/")) {
                            currentPath = "";
                        }
                        this.setProgressBarIndeterminateVisibility(true);
                        this.fileAdapter.navigateTo(currentPath);
                        this.currentPath = currentPath;
                        this.clipboard.clearSelection();
                    }
                    handled = true;
                    break;
                }
            }
        }
        return handled;
    }

    @Override
    public void onOSPEvent(final int pointerX, final int pointerY) {
        int x;
        int y;
        // In landscape the OSP coordinates are rotated into screen space: with heightPixels 480,
        // an event at (100, 200) becomes x 200, y 380.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final Display defaultDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            x = pointerY;
            y = displayMetrics.heightPixels - pointerX;
        }
        else {
            x = pointerX;
            y = pointerY;
        }
        // This is an ACTION_DOWN with fixed down and event times of 1 and no meta state. It is
        // kept in lastMotionEvent before dispatch.
        this.dispatchTouchEvent(this.lastMotionEvent = MotionEvent.obtain(1L, 1L, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // Every branch returns false below, including handled items.
        if (itemId == ResourceHelper.getMenuItemId("menu_new")) {
            if (!FileUtils.isSpecialFolder(this.currentPath) && !"".equals(this.currentPath)) {
                this.menuActions.showNewDocumentDialog(this, this.currentPath);
            }
            else {
                // At root or in a special folder there is no real current folder, so a new
                // document goes to "/sdcard".
                this.menuActions.showNewDocumentDialog(this, "/sdcard");
            }
        }
        else if (itemId == ResourceHelper.getMenuItemId("menu_lormelio_sort")) {
            this.menuActions.showSortDialog(this.fileAdapter);
        }
        else if (itemId == ResourceHelper.getMenuItemId("menu_about")) {
            this.menuActions.showAbout();
        }
        else if (itemId == ResourceHelper.getMenuItemId("menu_lormelio_register")) {
            this.menuActions.showRegistration();
        }
        else if (itemId == ResourceHelper.getMenuItemId("check_for_updates")) {
            this.menuActions.checkForUpdates(this.getCurrentFocus());
        }
        else if (itemId == ResourceHelper.getMenuItemId("menu_copy")) {
            this.markSelectedForClipboard(1);
        }
        else if (itemId == ResourceHelper.getMenuItemId("menu_cut")) {
            this.markSelectedForClipboard(2);
        }
        else if (itemId == ResourceHelper.getMenuItemId("menu_paste")) {
            final Clipboard clipboard = this.clipboard;
            // The paste target is the current path after FileUtils.resolvePath.
            final File targetDir = new File(FileUtils.resolvePath(this.currentPath));
            // An empty clipboard only logs an error; no dialog or task starts.
            if (clipboard.files.size() <= 0) {
                Log.error("Paste called for empty clipboard!");
            }
            else {
                final File firstFile = (File)clipboard.files.get(0);
                int cut;
                if (clipboard.operation == 2) {
                    cut = 1;
                }
                else {
                    cut = 0;
                }
                // Only the first clipboard file's parent is compared. Cutting /sdcard/a.txt and
                // pasting in /sdcard gives the same-directory error; copying there is allowed.
                if (cut != 0 && targetDir.getPath().equals(firstFile.getParent())) {
                    String text;
                    if (firstFile.isDirectory()) {
                        text = clipboard.context.getString(ResourceHelper.getStringId("same_directory_dir_cannot_be_moved"), new Object[] { firstFile.getName() });
                    }
                    else {
                        text = clipboard.context.getString(ResourceHelper.getStringId("same_directory_file_cannot_be_moved"), new Object[] { firstFile.getName() });
                    }
                    clipboard.notifyCleared();
                    final Message message = new Message();
                    int titleId;
                    if (clipboard.operation == 2) {
                        titleId = ResourceHelper.getStringId("error_move_file_dlg_title");
                    }
                    else {
                        titleId = ResourceHelper.getStringId("error_copy_file_dlg_title");
                    }
                    message.what = 44;
                    message.arg1 = titleId;
                    message.obj = text;
                    // The error is sent as message 44 to the clipboard's handler, with the title
                    // id in arg1 and the text in obj. The clipboard is then emptied.
                    clipboard.handler.sendMessage(message);
                    clipboard.clearFiles();
                }
                else {
                    final PasteTask task = new PasteTask(clipboard, targetDir);
                    String progressText;
                    String progressTitle;
                    if (clipboard.operation == 2) {
                        progressText = clipboard.context.getString(ResourceHelper.getStringId("progress_paste_cut"));
                        progressTitle = clipboard.context.getString(ResourceHelper.getStringId("progress_dlg_paste_cut_title"));
                    }
                    else {
                        progressText = clipboard.context.getString(ResourceHelper.getStringId("progress_paste_copy"));
                        progressTitle = clipboard.context.getString(ResourceHelper.getStringId("progress_dlg_paste_copy_title"));
                    }
                    (clipboard.callback = new ClipboardCallback(clipboard.context, progressText, task, false, true)).setTitle(progressTitle);
                    clipboard.callback.setProgressListener(new PasteCallback(clipboard, task));
                    clipboard.callback.start();
                }
            }
        }
        else if (itemId == ResourceHelper.getMenuItemId("menu_help")) {
            this.menuActions.showHelp();
        }
        return false;
    }

    @Override
    protected void onPause() {
        // A finishing pick has pushed its row in returnPickedFile; any other leave pushes the
        // row shown, for the pop in reinit on resume.
        if (!this.isFinishing()) {
            this.pushSavedItemPosition(this.fileListView.getFirstVisiblePosition());
        }
        // savePreferences comes after the push so the persisted stack includes the row just
        // pushed.
        this.savePreferences();
        // Undoes exactly what onResume registered and started on LG OSP devices.
        if (DeviceFlags.hasLgOspSupport) {
            this.unregisterReceiver(this.ospReceiver);
            this.storageObserver.stopWatching();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Clearing and reinflating each time brings back items removed on an earlier call.
        menu.clear();
        this.onCreateOptionsMenu(menu);
        // Root and special folders offer no sort, new or paste.
        if (FileUtils.isSpecialFolder(this.currentPath) || "".equals(this.currentPath)) {
            menu.removeItem(ResourceHelper.getMenuItemId("menu_lormelio_sort"));
            menu.removeItem(ResourceHelper.getMenuItemId("menu_new"));
            menu.removeItem(ResourceHelper.getMenuItemId("menu_paste"));
        }
        // Inside an archive, paste and new are removed.
        if (PathUtils.getFile(this.currentPath) instanceof ArchiveFileEntry) {
            menu.removeItem(ResourceHelper.getMenuItemId("menu_paste"));
            menu.removeItem(ResourceHelper.getMenuItemId("menu_new"));
        }
        if (!DeviceFlags.hasEditingFunctionality) {
            menu.removeItem(ResourceHelper.getMenuItemId("menu_new"));
        }
        // menu_register is always removed.
        menu.removeItem(ResourceHelper.getMenuItemId("menu_register"));
        // Paste is offered only while the clipboard holds files.
        if (this.clipboard.files.isEmpty()) {
            menu.removeItem(ResourceHelper.getMenuItemId("menu_paste"));
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reinit runs first, and it pops the position that onPause pushed.
        this.reinit();
        if (DeviceFlags.hasLgOspSupport) {
            // The OSP receiver and the storage watcher are created once and reused. Registration
            // and start happen on every resume, and onPause undoes them.
            if (this.ospReceiver == null) {
                this.ospReceiver = new OspReceiver(this);
            }
            if (this.storageObserver == null) {
                final String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                this.storageObserver = new StorageWatcher(this, absolutePath, absolutePath);
            }
            this.storageObserver.startWatching();
            this.registerReceiver(this.ospReceiver, OspReceiver.getIntentFilter());
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        // State goes to preferences and the stack file, not into the bundle.
        this.savePreferences();
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void pushSavedItemPosition(final int position) {
        // Positions are stored as boxed Integers, which popSavedItemPosition unboxes.
        this.pathStack.push(position);
    }

    protected void reinit() {
        // Rebuilds the list state from persisted data on every resume. The adapter is reattached
        // to the list view and pointed back at this activity first.
        FileViewFactory.reset();
        this.fileListView.setAdapter(this.fileAdapter);
        this.fileAdapter.fileManager = this;
        final SharedPreferences preferences = getPreferences(this);
        // Picker mode always opens at root; browse mode reopens the saved path, or root if none
        // was saved.
        this.currentPath = this.modePicker ? "" : preferences.getString("current_path", "");
        this.registerClicked = preferences.getBoolean("registerWasClicked", false);
        this.registerFirstName = preferences.getString("REGISTER_FirstName", "");
        this.registerLastName = preferences.getString("REGISTER_LastName", "");
        this.registerEmail = preferences.getString("REGISTER_Email", "");
        // If no value is stored, registerChecked defaults to true here.
        this.registerChecked = preferences.getBoolean("REGISTER_IsChecked", true);
        // The stored stack replaces the in-memory one. A missing or unreadable file gives null,
        // which becomes an empty stack.
        this.pathStack = (Stack) StorageHelper.getPersistentInfo("path_stack.bin", this.activityContext);
        if (this.pathStack == null) {
            this.pathStack = new Stack();
        }
        // The saved operation (0 if none) is restored before the clipboard contents are loaded.
        this.clipboard.operation = preferences.getInt("FILE_CUT", 0);
        this.clipboard.loadClipboard();
        this.setProgressBarIndeterminateVisibility(true);
        // A VIEW intent skips the folder load, so the adapter is not pointed at the saved path.
        if (!"android.intent.action.VIEW".equals(this.getIntent().getAction())) {
            this.fileAdapter.navigateTo(this.currentPath);
            this.clipboard.clearSelection();
        }
        if (!this.isRootFolder()) {
            // Non-root titles are set to the raw path here; the root title is left as it is.
            this.setTitle(this.currentPath);
        }
        // Sort mode defaults to by name and order to descending (ascending false) when nothing is
        // stored.
        final int sortMode = preferences.getInt("sort_order_mode", FileUtils.SORT_BY_NAME);
        final boolean ascending = preferences.getBoolean("is_sort_ascending", false);
        if (this.fileAdapter != null) {
            this.fileAdapter.sort(sortMode, ascending);
            if (this.currentPath.length() > 0) {
                this.clipboard.clearSelection();
            }
        }
        if (!this.isRootFolder()) {
            // At a folder, missing storage moves the view to root; at root it would finish
            // instead.
            this.checkStorageUnmounted(true);
        }
        this.updateBanner();
        // Pops and scrolls to the row pushed in onPause. Example: a pause with row 12 first
        // visible pushes and stores 12; here 12 is popped and setSelection(12) runs if not at
        // root.
        this.popSavedItemPosition();
        this.scrollToPosition(this.getSavedItemPosition());
    }

    protected void saveAsRecentFile(final String path) {
        RecentFilesManager.getInstance().addFile(path, this);
    }

    @Override
    public void sendBroadcast(final String path) {
        // The path is handed to OspReceiver.send with this activity.
        OspReceiver.send(this, path);
    }

    protected void setCustomView() {
        // The adapter exists before the list view so it can be wired up once the layout is set.
        this.fileAdapter = new FileObjectAdapter(this);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        if (!DeviceFlags.hasNoIndeterminateProgress) {
            this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        // The spinner is switched on before the first folder load.
        this.setProgressBarIndeterminateVisibility(true);
        this.setContentView(ResourceHelper.getLayoutId("lormelio"));
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, ResourceHelper.getDrawableId("qo"));
        this.fileListView = (ListView)this.findViewById(ResourceHelper.getViewId("filelist"));
        // The clipboard shares progressHandler with the activity for its messages.
        this.clipboard = new Clipboard(this, this.progressHandler);
        // handler was created in onCreate just before this method, so the adapter gets a live
        // Handler.
        this.fileAdapter.handler = this.handler;
        this.fileAdapter.fileManager = this;
        this.fileListView.setOnItemClickListener(listActions);
        this.fileListView.setOnItemLongClickListener(listActions);
        this.fileListView.setOnItemSelectedListener(listActions);
        this.fileListView.setDrawingCacheEnabled(true);
        this.fileListView.setScrollingCacheEnabled(true);
        this.fileListView.setFocusableInTouchMode(true);
        ((Button)this.findViewById(ResourceHelper.getViewId("delete_multiple_selection"))).setOnClickListener(this.toolbarListener);
        ((Button)this.findViewById(ResourceHelper.getViewId("copy_multiple_selection"))).setOnClickListener(this.toolbarListener);
        ((Button)this.findViewById(ResourceHelper.getViewId("cut_multiple_selection"))).setOnClickListener(this.toolbarListener);
        // The banner controller must exist before updateBanner, which reads views through it.
        this.bannerController = new BannerController(this);
        this.updateBanner();
    }

    /**
     * Dispatches the three multiple-selection toolbar buttons by view id. It keeps an explicit
     * reference to the activity because the class is static.
     */
    static class ToolbarListener implements View.OnClickListener
    {
        private LormelioFileManager manager;

        ToolbarListener(final LormelioFileManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(final View view) {
            final int id = view.getId();
            if (id == ResourceHelper.getViewId("delete_multiple_selection")) {
                // Delete collects the rows marked true and passes them to deleteFiles, then sends
                // a refresh. With no checked positions nothing happens.
                final SparseBooleanArray checkedIds = manager.clipboard.checkedIds;
                if (checkedIds.size() != 0) {
                    final ArrayList<FileEntry> list = new ArrayList<FileEntry>();
                    for (int i = 0; i < checkedIds.size(); ++i) {
                        if (checkedIds.get(checkedIds.keyAt(i))) {
                            final FileEntry entry = (FileEntry)manager.fileAdapter.getItem(checkedIds.keyAt(i));
                            list.add(entry);
                        }
                    }
                    manager.menuActions.deleteFiles(list, manager.fileAdapter, manager.clipboard);
                    manager.sendRefreshMessage();
                }
            }
            else if (id == ResourceHelper.getViewId("copy_multiple_selection")) {
                // Copy and cut reuse markSelectedForClipboard with operations 1 and 2, the same as
                // the options menu.
                manager.markSelectedForClipboard(1);
            }
            else if (id == ResourceHelper.getViewId("cut_multiple_selection")) {
                manager.markSelectedForClipboard(2);
            }
        }
    }
}
