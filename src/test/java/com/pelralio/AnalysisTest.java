/*
 * Robolectric tests that feed synthetic grey frames through the shared HostExample.Host and check
 * the capture events the camera view sends. card draws a 160x120 luma image of a bright rectangle
 * with a striped dark band near its bottom. Each frame call waits until the view has handled that
 * frame, so events can be read straight after it. The tests check the ranked warnings of
 * onFailedCapture, that a success needs a run of good frames, the saved JPEG and its size, the
 * documentType and analysisOrientation props, and that autofocus pauses analysis.
 */
package com.pelralio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.otaliastudios.cameraview.gesture.Gesture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** J3, J4, J6 and J7, and the frame rules they rest on, on frames handed to the view. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    /**
     * The frame size used by every test here and by HostTest. card and DARK are laid out row by
     * row at this width.
     */
    static final int WIDTH = 160;
    static final int HEIGHT = 120;

    /** A bright card on a dark background, with dark marks along its bottom band. */
    static byte[] card(int left, int top, int right, int bottom) {
        // Pixel (x, y) sits at y * WIDTH + x. Luma is 30 outside the card, 200 inside it and 40 on
        // the marks.
        byte[] luma = new byte[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean inside = x >= left && x <= right && y >= top && y <= bottom;
                // Marks fill rows bottom-10 to bottom-4 and stay 8 pixels in from each side; for
                // CHECK that is rows 89 to 95 and x 24 to 135. They alternate in 4-pixel stripes
                // because (x / 4) % 2 is 0 for x 0-3, 8-11 and so on.
                boolean mark = inside && y >= bottom - 10 && y <= bottom - 4 && x >= left + 8 && x <= right - 8
                        && (x / 4) % 2 == 0;
                luma[y * WIDTH + x] = (byte) (mark ? 40 : inside ? 200 : 30);
            }
        }
        return luma;
    }

    /**
     * A card from (16, 20) to (143, 99). The success test expects exactly these corners back, so
     * moving the card means changing those asserts.
     */
    static final byte[] CHECK = card(16, 20, 143, 99);
    /**
     * All-zero luma: a black frame with no document in it.
     */
    static final byte[] DARK = new byte[WIDTH * HEIGHT];

    /**
     * Checks the saved file by its first two bytes, the JPEG start-of-image marker FF D8, and by
     * decoding it to the expected size. Only the URI's path is read, so it must be a file URI.
     */
    static void assertJpeg(Uri uri, int width, int height) throws Exception {
        File file = new File(uri.getPath());
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    /**
     * Each host.frame call blocks until the view has handled its frame. When this returns, all
     * count frames have produced their events.
     */
    private static void frames(HostExample.Host host, byte[] luma, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            host.frame(luma, WIDTH, HEIGHT);
        }
    }

    /**
     * Keeps the payload's order, which is what the ranking asserts compare.
     */
    private static String[] warnings(HostExample.Event event) {
        ReadableArray warnings = event.payload.getArray("warnings");
        String[] names = new String[warnings.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = warnings.getString(i);
        }
        return names;
    }

    @Test
    public void frameWithoutADocumentFailsWithEveryRankedWarning() throws Exception {
        HostExample.Host host = new HostExample.Host(false);
        host.frame(DARK, WIDTH, HEIGHT);
        // The full list in rank order. A frame with no document fails every ranked check, and this
        // array fixes the order they must come in.
        String[] all = {"GLARE", "LOW_CONTRAST", "BUSY_BACKGROUND", "ROTATION_ANGLE", "MAX_SKEW_ANGLE",
                "HORIZONTAL_MINFILL", "MIN_PADDING", "MAX_BRIGHTNESS", "MIN_BRIGHTNESS", "WRONG_DOCUMENT",
                "SHARPNESS", "FOUR_CORNER_CONFIDENCE"};
        assertArrayEquals(all, warnings(host.named("onFailedCapture").get(0)));
        // A frame the science cannot read (its data is shorter than its size) fails the same way.
        host.frameData(new byte[WIDTH], WIDTH, HEIGHT);
        assertArrayEquals(all, warnings(host.named("onFailedCapture").get(1)));
    }

    @Test
    public void threeGoodFramesInARowSendOneSuccessWithTheSavedImage() throws Exception {
        HostExample.Host host = new HostExample.Host(false);
        // Frame 1 fails only on the two guarded checks, and frames 2 to 4 can then make the run of
        // three. The size-1 assert shows that frame 5 adds no second success.
        frames(host, CHECK, 5);
        // The first frame at the sharpness and glare thresholds is a spike not yet trusted.
        assertArrayEquals(new String[]{"GLARE", "SHARPNESS"}, warnings(host.named("onFailedCapture").get(0)));
        List<HostExample.Event> successes = host.named("onSuccessfulCapture");
        assertEquals(1, successes.size());
        ReadableMap success = successes.get(0).payload;
        assertJpeg(Uri.parse(success.getString("uri")), WIDTH, HEIGHT);
        assertEquals(WIDTH, success.getInt("width"));
        assertEquals(HEIGHT, success.getInt("height"));
        assertEquals("CheckFront", success.getString("documentType"));
        // For a check, the key is sent even when nothing is read from the frame, as an empty
        // string.
        assertEquals("", success.getString("routingTransit"));
        ReadableMap corners = success.getMap("fourCorners");
        assertEquals(16, corners.getMap("leftTop").getInt("x"));
        assertEquals(20, corners.getMap("leftTop").getInt("y"));
        assertEquals(143, corners.getMap("rightBottom").getInt("x"));
        assertEquals(99, corners.getMap("rightBottom").getInt("y"));
    }

    @Test
    public void checkFrontShownAsCheckBackIsTheWrongDocument() throws Exception {
        HostExample.Host host = new HostExample.Host(false);
        // CHECK is still taken as a check front, so naming CheckBack makes it the wrong document.
        host.setProp("documentType", "CheckBack");
        frames(host, CHECK, 2);
        // The test reads frame 2 because frame 1 also carries the GLARE and SHARPNESS guards; only
        // frame 2 shows WRONG_DOCUMENT alone.
        assertArrayEquals(new String[]{"WRONG_DOCUMENT"}, warnings(host.named("onFailedCapture").get(1)));
        // A licence of the same shape passes, and its success names it without check fields.
        host.setProp("documentType", "DRIVER_LICENSE");
        frames(host, CHECK, 4);
        ReadableMap success = host.named("onSuccessfulCapture").get(0).payload;
        assertEquals("DRIVER_LICENSE", success.getString("documentType"));
        // A licence success carries no check-only keys such as accountNumber.
        assertFalse(success.hasKey("accountNumber"));
    }

    @Test
    public void analysisOrientationRotatesTheSavedImage() throws Exception {
        HostExample.Host host = new HostExample.Host(false);
        // Orientation 1 maps to a 90-degree rotation (see RulesTest). The saved JPEG therefore
        // comes out HEIGHT wide and WIDTH high.
        host.setProp("analysisOrientation", 1);
        frames(host, CHECK, 4);
        assertJpeg(Uri.parse(host.named("onSuccessfulCapture").get(0).payload.getString("uri")), HEIGHT, WIDTH);
    }

    @Test
    public void framesDuringAutofocusAreNotAnalysed() throws Exception {
        HostExample.Host host = new HostExample.Host(false);
        // The main looper is idled after each focus callback so the view has taken in the focus
        // change before the next frame arrives.
        host.callbacks().dispatchOnFocusStart(Gesture.TAP, new PointF(1, 1));
        shadowOf(Looper.getMainLooper()).idle();
        host.frame(DARK, WIDTH, HEIGHT);
        // A DARK frame always fails analysis. No event at all here means the frame was skipped,
        // not analysed.
        assertTrue(host.events.isEmpty());
        host.callbacks().dispatchOnFocusEnd(Gesture.TAP, true, new PointF(1, 1));
        shadowOf(Looper.getMainLooper()).idle();
        host.frame(DARK, WIDTH, HEIGHT);
        assertEquals(1, host.named("onFailedCapture").size());
    }

    @Test
    public void aFailedFrameRestartsTheSuccessStreak() throws Exception {
        HostExample.Host host = new HostExample.Host(false);
        // Three CHECK frames: the guarded first frame fails and the next two pass.
        frames(host, CHECK, 3);
        // Too narrow: fails the fill alone, so the sharpness and glare guards keep counting.
        host.frame(card(50, 20, 109, 99), WIDTH, HEIGHT);
        // Two passes after the failure are one short of a success, which shows the failure reset
        // the run.
        frames(host, CHECK, 2);
        assertTrue(host.named("onSuccessfulCapture").isEmpty());
        // The third pass in a row gives the success.
        host.frame(CHECK, WIDTH, HEIGHT);
        assertEquals(1, host.named("onSuccessfulCapture").size());
    }
}
