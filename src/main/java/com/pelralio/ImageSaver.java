/*
 * Writes a camera preview frame to the app cache as a rotated JPEG and returns the file's URI as a
 * string. savePreviewFrame pulls raw bytes out of the frame, and savePreviewData wraps them as an
 * NV21 YuvImage. rotateImage then encodes that to JPEG, decodes it to a bitmap and rotates it.
 * Finally the bitmap is compressed again into a file whose name comes from the current time, to
 * the second.
 */
package com.pelralio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.net.Uri;
import android.util.Log;

import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.size.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageSaver {
    /**
     * Byte-array frames are returned as they are; for Image frames only the remaining bytes of the
     * first plane are copied. Any other data class gives null.
     */
    public static byte[] getByteArray(Frame frame) {
        byte[] data = null;

        if (frame.getDataClass() == byte[].class) {
            data = (byte[]) frame.getData();
        }
        if (frame.getDataClass() == Image.class) {
            Image image = (Image) frame.getData();
            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
            data = new byte[byteBuffer.remaining()];
            byteBuffer.get(data);
        }
        if (data == null) {
            System.out.println("We don't know what kind of data this is.");
            return null;
        }
        return data;

    }

    public static String savePreviewData(byte[] data, Size size, int rotationDegrees, Context applicationContext) {
        File output = getOutputMediaFile(MEDIA_TYPE_IMAGE, applicationContext);
        // File names resolve only to the second, so a second save within the same second returns
        // the earlier file's URI and writes nothing.
        if (output.exists()) {
            Log.d("ImageSaver", "Photo already exists. Halt.");
            return Uri.fromFile(output).toString();
        }
        // The bytes must be NV21 and match the frame size; passing null strides lets YuvImage
        // compute them from the width.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, size.getWidth(), size.getHeight(), null);

        Rect rect = new Rect();
        rect.bottom = size.getHeight();
        rect.top = 0;
        rect.left = 0;
        rect.right = size.getWidth();

        Bitmap bitmap = rotateImage(yuvImage, rotationDegrees, rect);
        // An IOException is only logged, and the URI is returned either way.
        try {
            FileOutputStream fos = new FileOutputStream(output);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException ex) {
            Log.e("ImageSaver", "Exception in photoCallback", ex);
        }
        return Uri.fromFile(output).toString();
    }

    /**
     * This function rotates the bitmap by rotationDegrees amount in the clockwise direction
     */
    public static Bitmap rotateImage(YuvImage yuvImage, int rotationDegrees, Rect rect) {
        // YuvImage offers only JPEG output, so the frame goes through a full-quality encode and
        // decode before rotation. The rotated copy is filtered, and a 90 or 270 degree turn swaps
        // width and height.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(rect, 100, baos);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        final byte[] byteArray = baos.toByteArray();
        Bitmap bitmap1 = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        return Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
    }

    public static String savePreviewFrame(Frame frame, int rotationDegrees, Context applicationContext) {
        Size previewSize = frame.getSize();
        return savePreviewData(getByteArray(frame), previewSize, rotationDegrees, applicationContext);
    }

    private static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Create a file in the cache directory for saving an image
     */
    private static File getOutputMediaFile(int type, Context applicationContext) {
        return getOutputFile(type, applicationContext.getCacheDir());
    }

    /**
     * Creates the directory if needed and returns null if that fails or if the type is not
     * MEDIA_TYPE_IMAGE. Only the path is built, not the file itself; the name is IMG_ followed by
     * the yyyyMMdd_HHmmss timestamp and .jpg.
     */
    private static File getOutputFile(int type, File mediaStorageDir) {

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("FAIL", "failed to create directory:" + mediaStorageDir.getAbsolutePath());
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            String imageFileName = String.format("IMG_%s.jpg", timeStamp);
            return new File(String.format("%s%s%s", mediaStorageDir.getPath(), File.separator, imageFileName));
        } else {
            Log.e("FAIL", "Unsupported media type:" + type);
            return null;
        }
    }
}
