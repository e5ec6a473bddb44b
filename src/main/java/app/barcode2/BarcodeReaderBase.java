/*
 * Abstract base whose l() is final, so every subclass returns 9.
 */
package app.barcode2;

public abstract class BarcodeReaderBase extends android.support.v4.media.a_2 {

    @Override
    public final int l() {
        return 9;
    }

}
