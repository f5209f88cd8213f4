package norvavan.android.barcode;

/**
 * What the barcode scanner app read: the code's text.
 */
public class IntentResult {

    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
