/*
 * Picks a concrete BarcodeWriter by the ordinal of the requested BarcodeFormat, then hands the
 * same string, format and hint map to it and returns its BitMatrix. A fresh writer instance is
 * created on every call, so no state carries over between calls.
 */
package app.barcode;

import androidx.lifecycle.b0_2;

import java.util.EnumMap;

import app.barcode2.CodaBarWriter;
import app.barcode2.Code39Writer;
import app.barcode2.Code93Writer;
import app.barcode2.Code128Writer;
import app.barcode2.EAN8Writer;
import app.barcode2.EAN13Writer;
import app.barcode2.ITFWriter;
import app.barcode2.UPCEWriter;

import app.common.BuildersKt;
import app.common.ContinuationUtils;
import app.datamatrix.DataMatrixWriter;
import app.matrix.BitMatrix;
import app.core.AppUtils;

public final class  MultiFormatWriter implements BarcodeWriter {

    @Override
    public final BitMatrix createWriter(String str, BarcodeFormat barcodeFormat, EnumMap enumMap) {
        BarcodeWriter barcodeWriter;
        // Cases key on BarcodeFormat ordinals, so reordering or inserting enum constants silently
        // changes which writer handles a format; a null format fails here with
        // NullPointerException.
        switch (barcodeFormat.ordinal()) {
            case 0:
                barcodeWriter = new BuildersKt();
                break;
            case 1:
                barcodeWriter = new CodaBarWriter();
                break;
            case 2:
                barcodeWriter = new Code39Writer();
                break;
            case 3:
                barcodeWriter = new Code93Writer();
                break;
            case 4:
                barcodeWriter = new Code128Writer();
                break;
            case 5:
                barcodeWriter = new DataMatrixWriter();
                break;
            case 6:
                barcodeWriter = new EAN8Writer();
                break;
            case 7:
                barcodeWriter = new EAN13Writer();
                break;
            case 8:
                barcodeWriter = new ITFWriter();
                break;
            case 10:
                barcodeWriter = new AppUtils();
                break;
            case 11:
                barcodeWriter = new ContinuationUtils();
                break;
            case 14:
                barcodeWriter = new b0_2(2);
                break;
            case 15:
                barcodeWriter = new UPCEWriter();
                break;
            // Ordinals 9, 12, 13 and anything above 15 have no case and end up here.
            default:
                throw new IllegalArgumentException("No encoder available for format " + barcodeFormat);
        }
        // The format is passed through unchanged, so the chosen writer sees the same value that
        // selected it.
        return barcodeWriter.createWriter(str, barcodeFormat, enumMap);
    }
}
