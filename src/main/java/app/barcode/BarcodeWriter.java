/*
 * Contract for encoding a string in a given format into a BitMatrix.
 */
package app.barcode;

import java.util.EnumMap;

import app.matrix.BitMatrix;

public interface BarcodeWriter {

    BitMatrix createWriter(String str, BarcodeFormat barcodeFormat, EnumMap enumMap);
}
