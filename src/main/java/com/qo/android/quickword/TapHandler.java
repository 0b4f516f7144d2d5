/*
 * Turns gestures on a PageControl into document actions. Every handler except onDown first records
 * the touch time on the control. Double tap, fling, scroll and single tap then stop early when the
 * control is read-only or busy; single tap and long press also stop when gestures are blocked.
 * Double tap either opens page layout, selects an image or a word, or toggles zoom. Single tap
 * goes to the selection controller and then the link controller. Long press is handled at the
 * right edge, by the magnifier, or by the selection and link controllers. Fling and scroll send
 * horizontal movement to a table when the touch's y position lies on one.
 */
package com.qo.android.quickword;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.qo.android.base.ResourceHelper;
import com.qo.logger.Log;

import unnamed.ElementPath;
import unnamed.KeyboardController;
import unnamed.PathUtils;
import unnamed.ScreenInfo;
import unnamed.TableLayout;
import unnamed.TextLayout;
import unnamed.DeviceFlags;

/**
 * Handles tap, double-tap, long-press, scroll and fling gestures
 * on the PageControl.
 */
public class TapHandler extends GestureDetector.SimpleOnGestureListener {

    /**
     * This is the only state the handler keeps; every gesture reads and changes it.
     */
    private PageControl pageControl;

    public TapHandler(final PageControl pageControl) {
        this.pageControl = pageControl;
    }

    private void recordTouchTime() {
        pageControl.setLastTouchTime(System.currentTimeMillis());
    }

    /** The page takes the whole touch, so the window sends it the rest of the gesture. */
    @Override
    public boolean onDown(final MotionEvent aArgEvent) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onDoubleTap(final MotionEvent aArgEvent) {
        // The result stays true unless no double-tap action applies (see the final else below).
        boolean doubleTapHandled = true;
        super.onDoubleTap(aArgEvent);
        recordTouchTime();
        // Popups, the context menu and any running fling are cleared even when the read-only or
        // busy check returns next.
        pageControl.dismissPopups();
        pageControl.dismissContextMenu();
        pageControl.stopFling();
        if (pageControl.readOnly || pageControl.uiViewInterface.isBusy()) {
            return doubleTapHandled;
        }

        // double-tap opens the page layout when it is enabled
        if (DeviceFlags.hasQWPageLayoutViaDoubleTap && Quickword.getInstance().documentLoaded && pageControl.pageLayoutEnabled) {
            pageControl.openPageLayout();
        } else { // handle other double-tap options
            // This maps the screen x and y to an element path; when it is null, nothing else
            // happens and the method returns true.
            ElementPath tappedElement = PathUtils.findPathAt(aArgEvent.getX(), aArgEvent.getY(), pageControl);
            if (tappedElement != null) {
                if (pageControl.isEditing()) {
                    // While editing, an image at the tapped offset is selected as a one-character
                    // object, for example offset 5 gives the range 5 to 6.
                    if (pageControl.isImageAt(tappedElement)) {
                        pageControl.prepareImageEdit(tappedElement);
                        pageControl.getSelectionController().selectObject(tappedElement, new ElementPath(
                                                                        tappedElement, tappedElement.getOffset() + 1));
                        return doubleTapHandled;
                    }
                    // The character before the tap is tried next. For example, a tap at offset 6
                    // with an image at 5 selects 5 to 6.
                    if (tappedElement.getOffset() > 0) {
                        final ElementPath elementPath = new ElementPath(
                                                               tappedElement, tappedElement.getOffset() - 1);
                        if (pageControl.isImageAt(elementPath)) {
                            pageControl.prepareImageEdit(elementPath);
                            pageControl.getSelectionController().selectObject(elementPath, tappedElement);
                            return doubleTapHandled;
                        }
                    }
                }
                pageControl.isReflowMode();
                if (pageControl.getSelectionController().isSelectionEnabled()) {
                    // Outside the editing branch the same back-one-offset check is made, but
                    // tappedElement itself is moved so that the range starts at the image.
                    boolean found = pageControl.isImageAt(tappedElement);
                    if (!found && tappedElement.getOffset() > 0) {
                        tappedElement = new ElementPath(tappedElement, tappedElement.getOffset() - 1);
                        found = pageControl.isImageAt(tappedElement);
                    }
                    // In reflow mode an image is not range-selected; the word at that position is
                    // selected instead.
                    if (found && !pageControl.isReflowMode()) {
                        pageControl.getSelectionController().selectRange(tappedElement,
                                                    new ElementPath(tappedElement, tappedElement.getOffset() + 1));
                        final String msgImgProDlg = pageControl.getContext().getString(ResourceHelper.getStringId("qw_toast_select_img"));
                        Toast.makeText(pageControl.getContext(), msgImgProDlg, Toast.LENGTH_LONG).show();
                    } else {
                        pageControl.getSelectionController().selectWordAt(tappedElement);
                    }
                } else if (DeviceFlags.hasZoomByDoubleTap && (!pageControl.pageLayoutEnabled || !ScreenInfo.isTablet())
                        && !pageControl.pageLayoutMode) {
                    // The zoom toggles against the level at the current index. If the zoom equals
                    // that level within 0.0001, it moves to the next level; otherwise it snaps
                    // back. For example, with level 1.0 and next 1.5, a zoom of 1.0 becomes 1.5
                    // and a zoom of 1.2 becomes 1.0.
                    final int pos = pageControl.getZoomLevels().getCurrentIndex();
                    final float prevZoom = pageControl.getZoomLevels().getZoomAt(pos);
                    final float nextZoom = pageControl.getZoomLevels().getZoomAt(pos + 1);
                    final float currZoom = pageControl.getZoom();
                    if (Math.abs(currZoom - prevZoom) < 0.0001f) {
                        pageControl.setZoom(nextZoom);
                    } else {
                        pageControl.setZoom(prevZoom);
                    }
                } else {
                    // False is returned only when a tap hit an element, selection is off and the
                    // zoom toggle does not apply.
                    doubleTapHandled = false;
                }
            }
        }
        return doubleTapHandled;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onFling(final MotionEvent aArgEvent1, final MotionEvent aArgEvent2, float velocityX, float velocityY) {
        recordTouchTime();
        pageControl.stopFling();
        if (pageControl.readOnly || pageControl.uiViewInterface.isBusy()) {
            return true;
        }
        // On devices flagged this way, flings are ignored until progress is complete.
        if (DeviceFlags.hasHTCProgressBar && !pageControl.isProgressComplete()) {
            return true;
        }

        if (pageControl.getSelectionController().isDragging()) {
            return true;
        }
        // aArgEvent1 can be null
        final int yPos = aArgEvent1 != null ? (int) aArgEvent1.getY() : 0;
        // a fling close to one axis is turned into a fling along that axis
        if (velocityX != 0 && velocityY != 0) {
            // The ratio of the smaller to the larger speed is the tangent of the angle off the
            // dominant axis. Below 2/3 (about 33.7 degrees) the fling is snapped to that axis with
            // the full magnitude. For example, vx=300 and vy=100 give 0.333, so the result is
            // vx=316.2 and vy=0. With vx=300 and vy=250 the ratio is 0.833 and nothing changes.
            final float velocitySin = Math.abs(velocityY); // Y velocity part
            final float velocityCosin = Math.abs(velocityX); // X velocity part
            final float maxSide = Math.max(velocitySin, velocityCosin);
            final float sineAngle = Math.min(velocitySin, velocityCosin) / maxSide;
            if (sineAngle < 0.66666667f) {
                if (velocitySin > velocityCosin) {
                    velocityY = Math.signum(velocityY) * (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
                    velocityX = 0f;
                } else {
                    velocityX = Math.signum(velocityX) * (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
                    velocityY = 0f;
                }
            }
        }
        // The whole page flings unless page layout mode is off, the start point is on a table and
        // the motion is mostly horizontal. In that case only that table flings sideways, using its
        // own maximum scroll x.
        if (pageControl.pageLayoutMode || !pageControl.pointOnTable(yPos) || Math.abs(velocityY) >= Math.abs(velocityX)) {
            pageControl.fling(velocityX, velocityY, pageControl.maxScrollX, false, -1);
        } else {
            final TableLayout layoutManager = (TableLayout) pageControl.getLayout();
            final int tableIndex = layoutManager.findTableAt(yPos).index;
            // An index of -1 means no table was found, and the fling is dropped.
            if (tableIndex != -1) {
                pageControl.fling(velocityX, 0, pageControl.getTable(tableIndex).getMaxScrollX(), true, tableIndex);
            }
        }
        return true;
    }

    /**
     * Handles a long press: on the right edge in reflow mode, with the
     * magnifier, or through the selection and link controllers.
     *
     * @param aArgEvent MotionEvent object
     */
    @Override
    public void onLongPress(final MotionEvent aArgEvent) {
        super.onLongPress(aArgEvent);
        recordTouchTime();

        if (pageControl.isGestureBlocked()) {
            return;
        }
        if (!pageControl.readOnly && !pageControl.uiViewInterface.isBusy()) {
            // In reflow mode a strip 100 pixels wide at the right edge gets its own long-press
            // handling.
            if (pageControl.isReflowMode() && aArgEvent.getX() > pageControl.getWidth() - 100) {
                Quickword.getInstance().handleEdgeLongPress(aArgEvent.getY(), aArgEvent.getX() > pageControl.getWidth() - 100);
            } else if (!pageControl.uiViewInterface.getDragState().active) {
                pageControl.dismissPopups();
                pageControl.dismissContextMenu();
                // Without a magnifier or a TextLayout, the selection controller is tried first,
                // and the link controller only when selection declines.
                if (DeviceFlags.hasMagnifier && pageControl.getLayout() instanceof TextLayout) {
                    pageControl.magnifier.show();
                    ((TextLayout) pageControl.getLayout()).startMagnifier(aArgEvent, false);
                } else {
                    if (!Quickword.getInstance().isInActionMode()) {
                        if (pageControl.getSelectionController().handleLongPress()) {
                            Log.verbose("TESTPOINT: long-press action");
                        } else if (pageControl.getLinkController().handleLongPress()) {
                            Log.verbose("TESTPOINT: long-press action");
                        }
                    }
                }
            }
        }

    }

    /** {@inheritDoc} */
    @Override
    public boolean onScroll(final MotionEvent aArgEvent1, final MotionEvent aArgEvent2, final float aArgDistanceX, final float aArgDistanceY) {
        recordTouchTime();
        pageControl.stopFling();
        if (pageControl.readOnly || pageControl.uiViewInterface.isBusy()) {
            return true;
        }
        if (DeviceFlags.hasHTCProgressBar && !pageControl.isProgressComplete()) {
            return true;
        }

        // scroll may be fired with null events
        if (aArgEvent1 != null && aArgEvent2 != null
                && !pageControl.getSelectionController().handleScroll(aArgEvent2)) {
            final int yPos = (int) aArgEvent1.getY();
            // Horizontal distance moves the whole view in reflow mode. Otherwise it scrolls only
            // the table under the start point and is ignored off tables.
            if (aArgDistanceX != 0) {
                if (pageControl.isReflowMode()) {
                    pageControl.scrollHorizontally(-aArgDistanceX);
                } else if (pageControl.pointOnTable(yPos)) {
                    final TableLayout layoutManager = (TableLayout) pageControl.getLayout();
                    final int tableIndex = layoutManager.findTableAt(yPos).index;
                    layoutManager.scrollTable(tableIndex, -aArgDistanceX);
                    pageControl.postInvalidate();
                }
            }
            // The reflow layout updates its scroll before the vertical scroll is applied.
            if (pageControl.isReflowMode()) {
                ((TextLayout) pageControl.getLayout()).updateScroll();
            }
            pageControl.scrollVertically(aArgDistanceY);
        }
        return true;
    }

    /**
     * Called once for a confirmed single tap, i.e. one that is not
     * followed by a second tap.
     *
     * @param aArgEvent
     */
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent aArgEvent) {
        recordTouchTime();
        if (pageControl.isGestureBlocked()) {
            return true;
        }
        // Taps are also ignored while a software menu is shown.
        if (pageControl.readOnly || pageControl.uiViewInterface.isBusy() ||
                (DeviceFlags.hasSoftwareMenu && pageControl.uiViewInterface.menuShown)) {
            return true;
        }

        // An open popup is closed, but the tap still goes on to the later handlers.
        if (pageControl.hasActivePopup()) {
            pageControl.closeActivePopup();
        }
        // The selection controller has first claim on the tap.
        if (pageControl.getSelectionController().handleTap(aArgEvent)) {
            return true;
        }

        final ElementPath elementPath = PathUtils.findPathAt(aArgEvent.getX(), aArgEvent.getY(), pageControl);
        if (elementPath != null) {
            // The tap position is stored before isTapConsumed is checked, so it is kept even when
            // the tap goes no further.
            pageControl.setTapPosition(elementPath);
        }
        if (pageControl.isTapConsumed()) {
            return true;
        }

        pageControl.ensureHandler.removeMessages(11);

        pageControl.uiViewInterface.getPopupManager().dismiss();

        // When the link controller takes the tap, the keyboard is refreshed and hidden if shown.
        // Edit focus is requested only when no find, dialog or keyboard is active. Then the
        // cursor, selection and toolbar are refreshed.
        if (pageControl.getLinkController().handleTap(aArgEvent)) {
            pageControl.getKeyboardController().refresh();
            final KeyboardController keyboard = pageControl.getKeyboardController();
            if (keyboard.isVisible() && keyboard.view.isShown()) {
                keyboard.hide();
            }
            if (!pageControl.getFindController().isActive() && !pageControl.isDialogShown() && !pageControl.getKeyboardController().isVisible()) {
                pageControl.requestEditFocus();
            }
            pageControl.updateCursor();
            pageControl.refreshSelection();
            pageControl.updateToolbar();
        }

        // Every tap that reaches this point is reported to the gesture tracker, whatever the link
        // controller did.
        pageControl.uiViewInterface.getGestureTracker().onTap(aArgEvent);

        return true;
    }
}
