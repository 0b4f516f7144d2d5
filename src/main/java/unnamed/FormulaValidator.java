package unnamed;

import android.content.Context;

import com.qo.android.base.ResourceHelper;

/**
 * Checks the formulas typed into the editors: a known function name and a well-formed formula.
 * Text that is no formula is always valid.
 */
public final class FormulaValidator {

    /** The result of a check. */
    public static final class Result {
        public final boolean isValid;
        public final String message;

        Result(boolean isValid, String message) {
            this.isValid = isValid;
            this.message = message;
        }
    }

    /** Told when the error shown for the last wrong formula is dismissed. */
    public static FormulaErrorCallback callback;

    private FormulaValidator() {
    }

    /** context: the document's locale (formulas are read the same in every locale). */
    public static Result validate(String text, Object context) {
        if (text == null || !text.startsWith("=") || text.length() < 2) {
            return new Result(true, null);
        }
        try {
            FormulaEngine.check(text.substring(1));
            return new Result(true, null);
        } catch (FormulaEngine.FormulaException e) {
            return new Result(false, e.getMessage());
        }
    }

    /** Shows the "incorrect function name" message. */
    public static void showError(Context context) {
        MessageDialog dialog = MessageDialog.create(context,
                context.getString(ResourceHelper.getStringId("incorrect_fn_name")), new ErrorDialogListener());
        dialog.prepare();
        dialog.show();
    }
}
