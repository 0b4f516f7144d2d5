/*
 * Shows a horizontal row of icon buttons in a popup window, with an arrow that points at a given
 * spot of an anchor view. show() measures the bar and decides whether it goes above or below the
 * spot. It keeps the bar inside the anchor's width and passes the arrow's offset to the view
 * before opening the window. The inner view holds the selected button and shares it across touch,
 * key and trackball handling. It draws that button highlighted and reports it to the listener with
 * the cookie at the same index, or "" when cookies is null.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qo.android.base.ResourceHelper;

/**
 * A bar of icon buttons shown in a popup window over a point of the view, its arrow pointing at
 * it. style: bit 1 horizontal, bit 4 flat look.
 */
public class PopupBar
{
    private final PopupWindow window;
    private final PopupBarView view;

    public PopupBar(Context context, int[] buttons, String[] cookies, int style, PopupBarListener listener)
    {
        view = new PopupBarView(this, context, buttons, cookies, style, listener);
        // The window gets no fixed size; the view's onMeasure supplies its precomputed width and
        // height.
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
    }

    /**
     * Shows the bar above (or, when there is no room, below) the point x, y of the anchor view.
     */
    public void show(View anchor, int x, int y)
    {
        // The specs are ignored, since onMeasure always reports the size the view computed in its
        // constructor.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
        // With no room above, the bar's top is placed at y and the arrow sits on its top edge;
        // otherwise its bottom edge sits at y.
        boolean below = y - h < 0;
        // Centres the bar on x, then clamps it to the anchor: a bar 300 wide at x = 100 on a
        // 1000-wide anchor gives min(-50, 700) = -50, raised to 0.
        int left = Math.max(0, Math.min(x - w / 2, anchor.getWidth() - w));
        // The arrow's offset is taken from the bar's left edge, so in the example above it stays
        // at 100 although the bar moved.
        view.setAnchorPosition(below, x - left);
        int[] origin = new int[2];
        // showAtLocation takes window coordinates, so the anchor's position in its window is added
        // to the anchor-relative spot.
        anchor.getLocationInWindow(origin);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, origin[0] + left, origin[1] + (below ? y : y - h));
    }

    View getView()
    {
        return view;
    }

    public boolean isShowing()
    {
        return window.isShowing();
    }

    public boolean isTouchable()
    {
        return window.isTouchable();
    }

    public void dismiss()
    {
        window.dismiss();
    }

    /**
     * Told which button of a popup bar was tapped.
     */
    public interface PopupBarListener
    {
        /**
         * cookie is the entry of the constructor's cookies array at the tapped button's index, or
         * "" when that array is null.
         */
        void onClick(int buttonResId, String cookie);
    }

    static class PopupBarView extends View {
        final PopupBar popupBar;

        private Resources res;
        private Paint paint;

        private int style;
        private PopupBarListener listener;

        private int[] buttons;
        private Bitmap[] bmButtons;

        private String[] cookies;

        private Drawable backgroundDrawable;
        private Drawable selectedDrawable;

        private Bitmap bmSelectedLeft;
        private Bitmap bmSelectedCenter;
        private Bitmap bmSelectedRight;
        private Bitmap bmSelectedSingle;

        private Bitmap bmArrow;
        private Bitmap bmSeparator;
        public int padding;
        private int spacing;

        private int width;

        private int height;

        private int anchorX;
        private int anchorY;
        private boolean anchorTop;

        /**
         * -1 means no button is selected; any other value indexes buttons, bmButtons and cookies
         * alike.
         */
        private int selectedIndex = -1;
        /**
         * The button a touch went down on; a later move compares the button under the finger
         * against it.
         */
        private int trackingIndex = -1;
        /**
         * Counts trackball steps taken in a row in one direction, negative for left; reversing
         * direction restarts the count.
         */
        private int trackBallDeltaX = 0;

        public int textSize;
        public int cornerRadius;

        /**
         * The count must pass this value (four steps in a row) before the selection moves by one
         * button.
         */
        private static final int TRACKBALL_SLOP = 3;

        PopupBarView(PopupBar popupBar, Context context, int[] buttons, String[] cookies, int style, PopupBarListener listener) {
            super(context);

            this.popupBar = popupBar;

            this.buttons = buttons;
            this.cookies = cookies;
            this.style = style;
            this.listener = listener;

            res = context.getResources();
            paint = new Paint();
            paint.setAntiAlias(true);

            // Layout takes every button's size from the first bitmap, so the buttons array must
            // hold at least one entry.
            bmButtons = new Bitmap[buttons.length];
            for (int i = 0; i < buttons.length; i++) {
                bmButtons[i] = BitmapFactory.decodeResource(res, buttons[i]);
            }

            // style bit 4 selects the flat UI look
            boolean isFlatUI = ((style & 4) == 4);
            if (isFlatUI) {
                backgroundDrawable = res.getDrawable(ResourceHelper.getDrawableId("ged_actionbar_dd_quickpdf_background"));
                selectedDrawable = res.getDrawable(ResourceHelper.getDrawableId("ged_actionbar_press_background"));

                bmArrow = BitmapFactory.decodeResource(res, ResourceHelper.getDrawableId("ged_actionbar_dd_quickpdf_arrow"));
                bmSeparator = BitmapFactory.decodeResource(res, ResourceHelper.getDrawableId("ged_actionbar_icon_separator"));

                padding = Utils.calcScaledPixelSize(context, 10);
                spacing = Utils.calcScaledPixelSize(context, 8);

                // With 48-px icons, 10-px padding and a 20-px arrow this gives 78; the
                // constructor's last line adds the arrow again.
                height = bmButtons[0].getHeight() + padding + bmArrow.getHeight();

            } else {
                backgroundDrawable = res.getDrawable(ResourceHelper.getDrawableId("sm_fl_toolbar_bg"));

                bmSelectedLeft = BitmapFactory.decodeResource(res, ResourceHelper.getDrawableId("sm_fl_toolbar_pressed_left"));
                bmSelectedCenter = BitmapFactory.decodeResource(res, ResourceHelper.getDrawableId("sm_fl_toolbar_pressed_center"));
                bmSelectedRight = BitmapFactory.decodeResource(res, ResourceHelper.getDrawableId("sm_fl_toolbar_pressed_right"));
                bmSelectedSingle = BitmapFactory.decodeResource(res, ResourceHelper.getDrawableId("sm_fl_toolbar_pressed_single"));

                bmArrow = BitmapFactory.decodeResource(res, ResourceHelper.getDrawableId("sm_fl_toolbar_bg_arrow"));
                bmSeparator = BitmapFactory.decodeResource(res, ResourceHelper.getDrawableId("sm_toolbar_delimeter"));

                padding = Utils.calcScaledPixelSize(context, 5);
                spacing = 0;

                // The classic look takes the bar's height from the background image rather than
                // the icons.
                height = backgroundDrawable.getIntrinsicHeight();
            }

            // Example: three 48-px icons with 8-px spacing and 10-px padding give 144 + 16 + 20 =
            // 180.
            width = buttons.length * bmButtons[0].getWidth();
            width += spacing * (buttons.length - 1);
            width += padding * 2;
            backgroundDrawable.setBounds(0, 0, width, height);

            // The background bounds were set first, so the background covers only the bar and the
            // arrow gets its own strip of height.
            height += bmArrow.getHeight();
        }

        private int calcButtonYOffset() {
            boolean isFlatUI = ((style & 4) == 4);
            // In the flat look the buttons move down 5 dp when the bar sits below the spot,
            // clearing the arrow on its top edge.
            if (anchorTop && isFlatUI) {
                return Utils.calcScaledPixelSize(getContext(), 5);
            } else {
                return 0;
            }
        }

        private Rect getButtonRect(int index) {
            Rect r = new Rect();

            int width = bmButtons[0].getWidth();
            int height = bmButtons[0].getHeight();

            int delta = calcButtonYOffset();

            // Buttons sit side by side after the left padding: index 2 with 48-px icons and 8-px
            // spacing starts at 10 + 2 * 56 = 122.
            r.left = padding + index * (width + spacing);
            r.top = delta + padding;
            r.right = r.left + width;
            r.bottom = r.top + height;

            return r;
        }

        /**
         * Returns the first button whose rectangle holds the point, or -1 for padding, gaps and
         * the arrow.
         */
        private int hitTest(int x, int y) {
            for (int i = 0; i < buttons.length; i++) {
                Rect r = getButtonRect(i);
                if (r.contains(x, y)) {
                    return i;
                }
            }
            return -1;
        }

        private boolean isHorizontal() {
            boolean result = false;
            if ((style & 1) == 1) {
                result = true;
            }
            return result;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int delta = Math.round((-paint.ascent() - paint.descent()) / 2);
            Rect r;

            // The arrow's rectangle starts at the corner computed by setAnchorPosition.
            r = new Rect(anchorX, anchorY, anchorX + bmArrow.getWidth(), anchorY + bmArrow.getHeight());
            boolean isFlatUI = ((style & 4) == 4);
            if (!isFlatUI) {
                backgroundDrawable.draw(canvas);
                canvas.drawBitmap(bmArrow, null, r, paint);

            } else if (anchorTop) {
                backgroundDrawable.draw(canvas);

                canvas.drawBitmap(bmArrow, null, r, paint);

            } else {
                // if PopupBar is placed above anchor point then draw the arrow
                // in opposite direction (downwards)

                canvas.save();
                // A bar above its spot is drawn mirrored top to bottom. The background then fills
                // the upper part and the arrow points down.
                canvas.scale(1, -1);
                canvas.translate(0, -height + bmArrow.getHeight());

                backgroundDrawable.draw(canvas);

                canvas.translate(0, bmArrow.getHeight() - height);
                canvas.drawBitmap(bmArrow, null, r, paint);

                canvas.restore();
            }

            for (int i = 0; i < buttons.length; i++) {
                r = getButtonRect(i);

                // The flat look stretches one drawable behind the button. The classic look draws
                // cap bitmaps chosen by the button's position in the row.
                if (i == selectedIndex) {
                    if (selectedDrawable != null) {
                        Rect r2 = new Rect(r);

                        // grow by half spacing on each side to form contiguous bar
                        r2.inset(-spacing / 2, -spacing / 2);

                        // draw selected button
                        selectedDrawable.setBounds(r2);
                        selectedDrawable.draw(canvas);

                    } else if (i == 0) {
                        if (buttons.length > 1) {
                            // Classic highlight images are drawn from the top of the view; the
                            // first button's left cap starts at x = 0, not at the padded button
                            // edge.
                            canvas.drawBitmap(bmSelectedLeft, 0, 0, paint);
                        } else {
                            canvas.drawBitmap(bmSelectedSingle, 0, 0, paint);
                        }

                    } else if (i < buttons.length - 1) {
                        canvas.drawBitmap(bmSelectedCenter, r.left, 0, paint);

                    } else {
                        canvas.drawBitmap(bmSelectedRight, r.left, 0, paint);
                    }
                }

                canvas.drawBitmap(bmButtons[i], null, r, paint);

                if (i < buttons.length - 1) {
                    // draw a separator to the right of every button except the last

                    int x = r.right + spacing / 2 - bmSeparator.getWidth() / 2;

                    // The separator is centred in the gap after the button; with the classic
                    // look's zero spacing it is centred on the button's right edge.
                    canvas.drawBitmap(bmSeparator, x, r.exactCenterY() - bmSeparator.getHeight() / 2, paint);
                }
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The first left press selects the last button and the first right press selects the
            // first. Later presses stop at either end instead of wrapping.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (selectedIndex == -1) {
                    selectedIndex = buttons.length - 1;
                    invalidate();

                } else if (selectedIndex > 0) {
                    selectedIndex--;
                    invalidate();
                }

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                    invalidate();

                } else if (selectedIndex < buttons.length - 1) {
                    selectedIndex++;
                    invalidate();
                }
            }

            // Every key is reported as handled, including those that change nothing.
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (listener != null) {
                    if (selectedIndex != -1) {
                        // Enter or centre does nothing until a button is selected.
                        listener.onClick(buttons[selectedIndex], cookies == null ? "" : cookies[selectedIndex]);
                    }
                }

            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back closes the popup window, not the activity.
                popupBar.dismiss();
            }

            return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(width + padding * 2, height + padding * 2);
            // This call overrides the one before it, so the view's size is exactly width by
            // height.
            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = false;

            int index = hitTest((int) event.getX(), (int) event.getY());
            // The window is always touchable, so any touch outside the buttons, including moving
            // off one, closes the bar.
            if (popupBar.isTouchable() && index == -1) {
                popupBar.dismiss();

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (index >= 0) {
                    // Selecting on touch down gives immediate highlight feedback before the finger
                    // lifts.
                    selectedIndex = index;
                    trackingIndex = index;
                    invalidate();

                    result = true;
                }

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (trackingIndex >= 0) {
                    // Moving onto another button clears the highlight, so lifting the finger there
                    // fires nothing. Moving back onto the pressed button restores it.
                    if (index != trackingIndex) {
                        selectedIndex = -1;
                        invalidate();

                    } else if (selectedIndex != trackingIndex) {
                        selectedIndex = trackingIndex;
                        invalidate();
                    }

                    result = true;
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger fires the highlighted button; the selection stays set
                // afterwards.
                if (selectedIndex >= 0) {
                    if (listener != null) {
                        listener.onClick(buttons[selectedIndex], cookies == null ? "" : cookies[selectedIndex]);
                    }

                    result = true;

                } else {
                    trackingIndex = -1;
                }
            }

            return result;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    if (selectedIndex != -1) {
                        listener.onClick(buttons[selectedIndex], cookies == null ? "" : cookies[selectedIndex]);
                    }
                }

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Only the trackball's horizontal direction matters. Example: four left steps in a
                // row take the count to -1, -2, -3, -4, and -4 < -3 moves the selection left.
                if (event.getX() < 0) {
                    if (trackBallDeltaX > 0) {
                        trackBallDeltaX = 0;
                    }

                    trackBallDeltaX--;

                    if (trackBallDeltaX < -TRACKBALL_SLOP) {
                        if (selectedIndex == -1) {
                            selectedIndex = buttons.length - 1;
                            invalidate();

                        } else if (selectedIndex > 0) {
                            selectedIndex--;
                            invalidate();
                        }

                        // The count restarts after each move, so every further button needs
                        // another four steps.
                        trackBallDeltaX = 0;
                    }

                } else if (event.getX() > 0) {
                    if (trackBallDeltaX < 0) {
                        trackBallDeltaX = 0;
                    }

                    trackBallDeltaX++;

                    if (trackBallDeltaX > TRACKBALL_SLOP) {
                        if (selectedIndex == -1) {
                            selectedIndex = 0;
                            invalidate();

                        } else if (selectedIndex < buttons.length - 1) {
                            selectedIndex++;
                            invalidate();
                        }

                        trackBallDeltaX = 0;
                    }
                }
            }

            return true;
        }

        public void setAnchorPosition(boolean anchorTop, int anchorX) {
            this.anchorTop = anchorTop;

            // force midpoint of arrow to be at least two arrow widths (plus padding) from either edge
            int threshold = padding + 2 * bmArrow.getWidth();

            // A single button always gets the arrow at its centre, wherever the spot was.
            if (buttons.length == 1) {
                // center arrow over first and only button
                Rect r = getButtonRect(0);
                this.anchorX = r.centerX();

            } else if (anchorX < threshold) {
                // Otherwise the arrow's midpoint stays padding plus two arrow widths from both
                // edges. With padding 10, a 20-px arrow and width 180, it is held between 50 and
                // 130.
                this.anchorX = threshold;
            } else if (anchorX > width - threshold) {
                this.anchorX = width - threshold;
            } else {
                this.anchorX = anchorX;
            }

            this.anchorY = anchorTop ? padding : height + padding;

            // Turns the arrow's midpoint into the left edge of its bitmap, which onDraw uses as
            // the rectangle's left.
            this.anchorX -= bmArrow.getWidth() / 2;

            // This overrides the previous assignment: the arrow goes on the top edge for a bar
            // below its spot, else on the bottom strip.
            this.anchorY = anchorTop ? 0 : height - bmArrow.getHeight();
            if (!anchorTop && (style & 4) != 4) {
                // The classic arrow under the bar is raised half its height plus one pixel so it
                // overlaps the background.
                this.anchorY -= bmArrow.getHeight() / 2 + 1;
            }
        }
    }
}
