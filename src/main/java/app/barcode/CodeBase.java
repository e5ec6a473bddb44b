/*
 * Abstract subclass of a_2 whose only override makes n() return 9.
 */
package app.barcode;

public abstract class CodeBase extends android.support.v4.media.a_2 {

    @Override
    public int n() {
        return 9;
    }

}
