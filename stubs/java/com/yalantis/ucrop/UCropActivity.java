// Stand-in for uCrop's crop screen, because the AndroidX-era uCrop is not served here (see UCrop).
// No UI: in onCreate it decodes the source image (turned upright by its EXIF orientation), crops
// the centre to the requested aspect ratio, scales it down to the max result size, compresses it
// with the requested format and quality into the output Uri and finishes with RESULT_OK and the
// output Uri, or with UCrop.RESULT_ERROR and the Throwable under "com.yalantis.ucrop.Error".
// Manifest: <activity android:name="com.yalantis.ucrop.UCropActivity" android:exported="false" />
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (input == null || output == null) {
                throw new IllegalArgumentException("Both input and output Uri must be specified");
            }
            Bitmap result = crop(input,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
            Bitmap.CompressFormat format = formatName != null
                    ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
            int quality = intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90);
            try (OutputStream out = openOutput(output)) {
                if (!result.compress(format, quality, out)) {
                    throw new IOException("Could not compress the cropped image");
                }
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, result.getWidth())
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, result.getHeight()));
        } catch (Exception | OutOfMemoryError e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Uri input, float aspectX, float aspectY, int maxWidth, int maxHeight) throws IOException {
        // Decode at a power-of-two reduction that still leaves at least the max size.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openInput(input)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Can't decode the image at " + input);
        }
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = openInput(input)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("Can't decode the image at " + input);
        }

        int orientation;
        try (InputStream in = openInput(input)) {
            orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException noExif) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (degrees == 90 || degrees == 270) {
            width = bitmap.getHeight();
            height = bitmap.getWidth();
        }
        // Centre crop (in upright coordinates) to aspectX:aspectY.
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            cropHeight = Math.round(width * aspectY / aspectX);
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = Math.round(height * aspectX / aspectY);
            }
        }
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0 && (cropWidth > maxWidth || cropHeight > maxHeight)) {
            scale = Math.min((float) maxWidth / cropWidth, (float) maxHeight / cropHeight);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        // The crop rectangle in the decoded (un-rotated) bitmap's coordinates.
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        int x = left;
        int y = top;
        int w = cropWidth;
        int h = cropHeight;
        if (degrees == 90) {
            x = top;
            y = bitmap.getHeight() - left - cropWidth;
            w = cropHeight;
            h = cropWidth;
        } else if (degrees == 180) {
            x = bitmap.getWidth() - left - cropWidth;
            y = bitmap.getHeight() - top - cropHeight;
        } else if (degrees == 270) {
            x = bitmap.getWidth() - top - cropHeight;
            y = left;
            w = cropHeight;
            h = cropWidth;
        }
        return Bitmap.createBitmap(bitmap, x, y, w, h, matrix, true);
    }

    private InputStream openInput(Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Can't open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new FileNotFoundException("Can't open " + uri);
        }
        return out;
    }
}
