package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps password input to printable ASCII: whitespace and other characters are dropped as typed.
 */
public class PasswordInputFilter implements InputFilter {

    public static InputFilter create() {
        return new PasswordInputFilter();
    }

    /** Letters, digits and ASCII symbols. */
    public static boolean isAllowed(char c) {
        return c > ' ' && c < 127;
    }

    /**
     * Returns null when every character is allowed, so the input stays as typed (with its spans).
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isAllowed(c)) {
                if (kept != null) {
                    kept.append(c);
                }
            } else if (kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            }
        }
        return kept;
    }
}
