package com.lormelio.mx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lormelio.mx.engine.MxEngine;

/**
 * An image view whose picture is loaded by the engine; a view that is reused cancels the load
 * still pending for its former row.
 */
public class RequestImageView extends ImageView {

    private MxEngine.IconRequest request;

    public RequestImageView(Context context) {
        super(context);
    }

    public RequestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequest(MxEngine.IconRequest request) {
        this.request = request;
    }

    public void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
