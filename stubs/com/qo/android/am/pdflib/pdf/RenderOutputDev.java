// Stand-in for the PDF renderer's output device (the renderer is outside code): the render
// objects it drew for annotation appearances while loading a page. The stand-in draws no
// appearance streams, so the annotations build their own objects.
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

public class RenderOutputDev
{
    private final Vector annotRenderObjs = new Vector();

    public Vector getAnnotRenderObjs()
    {
        return annotRenderObjs;
    }
}
