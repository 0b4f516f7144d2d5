package unnamed;

import android.view.MotionEvent;

import org.apache.poi.commonxml.model.XPOIStubObject;

import com.qo.android.quickword.PageControl;

/**
 * The page view's layout of the page itself: lines wrap at the page's text width (from the
 * section's page size and margins) at the zoom, and the page scrolls sideways as a whole.
 */
public class TextLayout extends DocumentLayout {

    public TextLayout(PageControl view) {
        super(view);
    }

    @Override
    protected float wrapWidth(WordDocument document) {
        int page = 12240;
        int margins = 2880;
        XPOIStubObject section = document.sectionProperties;
        if (section != null && section.getChildren() != null) {
            for (Object o : section.getChildren()) {
                XPOIStubObject child = (XPOIStubObject) o;
                if ("pgSz".equals(child.getLocalName()) && child.getAttribute("w") != null) {
                    page = Integer.parseInt(child.getAttribute("w"));
                } else if ("pgMar".equals(child.getLocalName()) && child.getAttribute("left") != null
                        && child.getAttribute("right") != null) {
                    margins = Integer.parseInt(child.getAttribute("left")) + Integer.parseInt(child.getAttribute("right"));
                }
            }
        }
        return (page - margins) / 15f * density * zoom;
    }

    @Override
    protected boolean tablesScroll() {
        return false;
    }

    /** Shows the magnifier at the touch; follow keeps it moving with the finger. */
    public void startMagnifier(MotionEvent event, boolean follow) {
        view.magnifier.moveTo(event.getX(), event.getY(), follow);
    }

    /** Keeps the page's sideways scroll within the page. */
    public void updateScroll() {
        view.maxScrollX = (int) Math.max(0, width - view.getWidth());
        if (view.getScrollX() > view.maxScrollX) {
            view.scrollTo(view.maxScrollX, view.getScrollY());
        }
    }
}
