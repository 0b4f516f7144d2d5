package com.qo.android.quickword;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Toast;

import unnamed.PathUtils;
import unnamed.WordDocument;

/**
 * Links in the text: a tap on one opens its target, a long press on one shows it.
 */
public class LinkController {

    private final PageControl view;

    LinkController(PageControl view) {
        this.view = view;
    }

    /** The target of the link at the point: a web address, or "#" and a bookmark; null where none. */
    public String targetAt(float x, float y) {
        int link = view.linkAt(PathUtils.findPathAt(x, y, view));
        WordDocument document = view.getDocument();
        if (link < 0 || document == null || link >= document.hyperlinks.size()) {
            return null;
        }
        String target = document.hyperlinks.get(link);
        return target.startsWith("#") ? target : document.relations.get(target);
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
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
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
