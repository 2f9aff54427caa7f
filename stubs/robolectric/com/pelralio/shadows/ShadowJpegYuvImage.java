// Stands in for the platform's JPEG encoder of YuvImage, which Robolectric leaves unimplemented:
// compressToJpeg encodes the NV21 image with the JDK's javax.imageio. Registered for the tests and
// the example in robolectric.properties.
package com.pelralio.shadows;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(YuvImage.class)
public class ShadowJpegYuvImage {
    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        if (realImage.getYuvFormat() != ImageFormat.NV21) {
            // YUY2, which the platform encoder also accepts, gives false here.
            return false;
        }
        byte[] yuv = realImage.getYuvData();
        int width = realImage.getWidth();
        // Unlike the platform, the rectangle is neither checked against the image nor aligned to
        // even coordinates.
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int px = rectangle.left + x, py = rectangle.top + y;
                int chroma = width * realImage.getHeight() + (py / 2) * width + (px / 2) * 2;
                int luma = yuv[py * width + px] & 0xff;
                int v = (yuv[chroma] & 0xff) - 128;
                int u = (yuv[chroma + 1] & 0xff) - 128;
                image.setRGB(x, y, rgb(luma + 1.402 * v) << 16
                        | rgb(luma - 0.344 * u - 0.714 * v) << 8 | rgb(luma + 1.772 * u));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream output = ImageIO.createImageOutputStream(stream)) {
            writer.setOutput(output);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int rgb(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
