package event;

/**
 * Asks the search box to give up its input: only the soft keyboard, or the focus too.
 */
public class HideSearchEvent {
    private boolean onlyHideSoftInput;

    public boolean getOnlyHideSoftInput() {
        return onlyHideSoftInput;
    }

    public void setOnlyHideSoftInput(boolean onlyHideSoftInput) {
        this.onlyHideSoftInput = onlyHideSoftInput;
    }
}
