package com.qo.android.quickword;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Toast;

import unnamed.WordDocument;

/**
 * Links in the text: a tap on one opens its target, a long press shows it.
 */
public class LinkController {

    private final PageControl view;

    LinkController(PageControl view) {
        this.view = view;
    }

    /** The target of the link at the cursor: a web address, or "#" and a bookmark; null where none. */
    public String targetAtCursor() {
        int link = view.linkAt(view.getSelectionController().getEnd());
        WordDocument document = view.getDocument();
        if (link < 0 || document == null || link >= document.hyperlinks.size()) {
            return null;
        }
        String target = document.hyperlinks.get(link);
        return target.startsWith("#") ? target : document.relations.get(target);
    }

    /** Opens the link at the tap; false where the tap is on no link. */
    public boolean handleTap(MotionEvent event) {
        String target = targetAtCursor();
        if (target == null || target.startsWith("#")) {
            return false;
        }
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        return true;
    }

    /** Shows the target of the link pressed; false where the press is on no link. */
    public boolean handleLongPress() {
        String target = targetAtCursor();
        if (target == null) {
            return false;
        }
        Toast.makeText(view.getContext(), target, Toast.LENGTH_LONG).show();
        return true;
    }
}
