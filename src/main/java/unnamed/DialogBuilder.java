/*
 * Extends AlertDialog.Builder so that the title, message and button setters return DialogBuilder
 * instead of the base type, which keeps a chain typed until build() turns it into an AlertDialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An AlertDialog.Builder whose setters chain as DialogBuilder, so that build() can end the chain.
 */
public class DialogBuilder extends AlertDialog.Builder {

    public DialogBuilder(Context context) {
        super(context);
    }

    public static DialogBuilder with(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * Same as with(Context): each call makes a new builder.
     */
    public static DialogBuilder create(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * The return type is narrowed, so the base setter's result is dropped and this builder is
     * returned.
     */
    @Override
    public DialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public DialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public DialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    /**
     * Calls the inherited no-argument create(), not the static create(Context) above, which only
     * makes a new builder.
     */
    public AlertDialog build() {
        return create();
    }
}
