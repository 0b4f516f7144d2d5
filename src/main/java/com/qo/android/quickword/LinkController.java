package com.qo.android.quickword;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Toast;

import com.qo.android.spans.QOClickableSpan;
import com.qo.android.utils.QOSpannableStringBuilder;

import org.apache.poi.xwpf.usermodel.XParagraph;

import unnamed.ElementPath;
import unnamed.LinkifyHelper;
import unnamed.PathUtils;
import unnamed.WordDocument;

/**
 * Links in the text (hyperlinks, and web and mail addresses written in it): a tap on one opens its
 * target, a long press on one shows it.
 */
public class LinkController {

    private final PageControl view;

    LinkController(PageControl view) {
        this.view = view;
    }

    /**
     * The target of the link at the point: a web address, or "#" and a bookmark; off a hyperlink,
     * the address the paragraph's text holds there (linked by LinkifyHelper); null where none.
     */
    public String targetAt(float x, float y) {
        ElementPath path = PathUtils.findPathAt(x, y, view);
        int link = view.linkAt(path);
        WordDocument document = view.getDocument();
        if (link < 0) {
            return textLinkAt(path);
        }
        if (document == null || link >= document.hyperlinks.size()) {
            return null;
        }
        String target = document.hyperlinks.get(link);
        return target.startsWith("#") ? target : document.relations.get(target);
    }

    private String textLinkAt(ElementPath path) {
        XParagraph paragraph = view.uiViewInterface.getEditorController().paragraphAt(path);
        if (paragraph == null) {
            return null;
        }
        QOSpannableStringBuilder text = new QOSpannableStringBuilder(paragraph.getText());
        LinkifyHelper.linkify(text);
        QOClickableSpan[] spans = text.getSpans(path.getOffset(), path.getOffset() + 1, QOClickableSpan.class);
        return spans.length == 0 ? null : spans[0].getURL();
    }

    /**
     * Opens the link at the tap and gives false: the tap is done. Elsewhere gives true: the tap is
     * left to the text, where it places the cursor.
     */
    public boolean handleTap(MotionEvent event) {
        String target = targetAt(event.getX(), event.getY());
        if (target == null || target.startsWith("#")) {
            return true;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(view.getContext(), target, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /** Shows the target of the link pressed; false where the press is on no link. */
    public boolean handleLongPress() {
        String target = targetAt(view.getLastDownX(), view.getLastDownY());
        if (target == null) {
            return false;
        }
        Toast.makeText(view.getContext(), target, Toast.LENGTH_LONG).show();
        return true;
    }
}
