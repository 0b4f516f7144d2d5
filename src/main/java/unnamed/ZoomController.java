package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The sheet's zoom: the zoom buttons step it, a pinch scales it. Each change goes as a message to
 * the sheet's handler (9 step in, 10 step out, 12 pinch; 11 zoom at the start of panning), which
 * hands it back here to apply. It also keeps the last touch seen, for the long press.
 */
public class ZoomController {

    public static final int MSG_ZOOM_IN = 9;
    public static final int MSG_ZOOM_OUT = 10;
    public static final int MSG_PINCH = 12;

    public final ZoomModel zoomModel;
    public final Handler handler;
    public boolean moved;
    public float startX;
    public float startY;
    private final SheetZoomControl zoomControl;
    private final ScaleGestureDetector scaleDetector;
    private int pinchStartZoom;
    private MotionEvent lastEvent;

    public ZoomController(Context context, Handler handler, ZoomModel zoomModel, SheetZoomControl zoomControl) {
        this.handler = handler;
        this.zoomModel = zoomModel;
        this.zoomControl = zoomControl;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinchStartZoom = ZoomController.this.zoomModel.getZoom();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                int zoom = Math.round(pinchStartZoom * detector.getScaleFactor());
                ZoomController.this.handler.sendMessage(Message.obtain(ZoomController.this.handler, MSG_PINCH, zoom, 0));
                return false;
            }
        });
    }

    /** Tells the sheet of a zoom step (what: 9 or 10, direction +1 or -1). */
    public static void notifyZoomStep(ZoomController controller, int what, int direction) {
        controller.handler.sendMessage(Message.obtain(controller.handler, what, direction, 0));
    }

    public void onTouchEvent(MotionEvent event) {
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);
        scaleDetector.onTouchEvent(event);
    }

    /** The last touch seen. */
    public MotionEvent getLastEvent() {
        return lastEvent;
    }

    /** Applies a zoom message: a pinch sets its zoom; a step was applied by its button. */
    public void handleMessage(Message message) {
        if (message.what == MSG_PINCH) {
            zoomModel.setZoom(message.arg1);
        }
    }

    public void setZoomLevel(int zoom) {
        zoomControl.apply(zoom);
    }

    /** Forgets a pinch under way. */
    public void reset() {
        pinchStartZoom = zoomModel.getZoom();
        handler.removeMessages(MSG_PINCH);
    }

    /** The end of a zoom started by panning: nothing is left to do once the finger lifts. */
    public void endZoom() {
        moved = false;
    }

    /** A tap that did not move ends any pinch. */
    public void onTap() {
        reset();
    }
}
