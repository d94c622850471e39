package app.text;

import android.text.StaticLayout;
import android.widget.TextView;

/**
 * Text measuring for views that have not been laid out yet.
 */
public final class TextLayoutUtils {

    private TextLayoutUtils() {
    }

    /**
     * The number of lines the view's current text takes when wrapped at maxWidth pixels, with the
     * view's own paint, line spacing and font padding. An empty text counts one line.
     */
    public static int getLineCount(TextView textView, int maxWidth) {
        CharSequence text = textView.getText();
        if (text == null) {
            text = "";
        }
        StaticLayout layout = StaticLayout.Builder
                .obtain(text, 0, text.length(), textView.getPaint(), Math.max(maxWidth, 0))
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .build();
        return layout.getLineCount();
    }
}
