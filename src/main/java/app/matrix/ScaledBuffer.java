/*
 * Holds a fixed number of BufferRow objects and returns the one selected by blockWidth from
 * current. expand copies all the rows into an enlarged, vertically flipped byte matrix.
 */
package app.matrix;

import java.lang.reflect.Array;

public final class ScaledBuffer {
    public final BufferRow[] blocks;
    public final int blockHeight;
    public final int blockCount;
    public int blockWidth;

    public ScaledBuffer(int i, int i2) {
        int i3 = 0;
        this.blocks = new BufferRow[i];
        BufferRow[] rowArray = this.blocks;
        int length = rowArray.length;
        while (i3 < length) {
            // With i2 = 2 each row is built with (2 + 4) * 17 + 1 = 103.
            rowArray[i3] = new BufferRow((i2 + 4) * 17 + 1);
            i3++;
        }
        this.blockHeight = 17 * i2;
        this.blockCount = i;
        // Starts at -1, so current fails with an index error until blockWidth is set to a valid
        // row index.
        this.blockWidth = -1;
    }

    public final BufferRow current() {
        return this.blocks[this.blockWidth];
    }

    // Rows are written bottom-up; each cell is repeated i times horizontally and each row i2 times.
    public final byte[][] expand(int i, int i2) {
        int i3 = this.blockCount * i2;
        int i4 = this.blockHeight * i;
        int[] iArr = new int[2];
        iArr[1] = i4;
        iArr[0] = i3;
        byte[][] bArr = (byte[][]) Array.newInstance(Byte.TYPE, iArr);
        int i5 = this.blockCount * i2;
        for (int i6 = 0; i6 < i5; i6++) {
            // Example with i2 = 3 and blockCount = 2: output rows 0 to 2 come from blocks[0] and
            // land at 5 to 3; rows 3 to 5 come from blocks[1] and land at 2 to 0.
            int i7 = (i5 - i6) - 1;
            BufferRow row = this.blocks[i6 / i2];
            // This row replaces the one Array.newInstance allocated, and its width is cells.length
            // * i, not blockHeight * i.
            byte[] bArr2 = new byte[(((byte[]) row.cells).length * i)];
            for (int i8 = 0; i8 < bArr2.length; i8++) {
                bArr2[i8] = ((byte[]) row.cells)[i8 / i];
            }
            bArr[i7] = bArr2;
        }
        return bArr;
    }
}
