/*
 * Builds a whole fake React Native host under Robolectric around one camera view and drives it as
 * the JS side and camera engine would. Host grants the camera permission, registers one back
 * camera with camcorder profiles in the shadows, starts an activity, records every emitted event
 * and creates the view through MisnapPackage's manager. Frames go in as NV21 through the view's
 * own CameraEngine callback, read by reflection. A semaphore, released by a frame processor added
 * after the view's own, makes each frame synchronous. run takes props, picture requests and PGM
 * frame files from system properties, then prints the events and copies any saved JPEGs to
 * target/example.
 */
package com.pelralio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.size.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the React Native host and the camera device for the camera view, under Robolectric.
 * Run it with the README's example command; the tests drive the view through the same host.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** One event as the JS side receives it. */
    static final class Event {
        final int tag;
        final String name;
        final WritableMap payload;

        Event(int tag, String name, WritableMap payload) {
            this.tag = tag;
            this.name = name;
            this.payload = payload;
        }
    }

    /** The host: its contexts, the view's manager, the view and the events it sent. */
    static final class Host {
        /**
         * The tag the view is created with; tests compare event tags against it.
         */
        static final int VIEW_TAG = 11;

        /**
         * The emitter can add events from the frame-processing thread while a test thread
         * iterates. A copy-on-write list lets both go on without locking or
         * ConcurrentModificationException.
         */
        final List<Event> events = new CopyOnWriteArrayList<>();
        final ReactApplicationContext reactContext;
        final List<ViewManager> managers;
        final MisnapViewManager manager;
        final MiSnapCameraView view;
        /**
         * Starts with no permits. One permit is released per handled frame and frameData takes one
         * per frame, so frames and waits pair up one to one.
         */
        private final Semaphore framesDone = new Semaphore(0);

        Host(boolean flash) {
            Application application = RuntimeEnvironment.getApplication();
            // The permission and the flash feature are set in the shadows before the view exists,
            // so the view sees them when it is created. The flash flag decides whether torchMode
            // can turn the torch on (see HostTest).
            shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
            shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // One back camera with id 0, plus profiles for the qualities asked for, give the
            // camera engine a device to open under Robolectric.
            ShadowCamera.addCameraInfo(0, back);
            for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH,
                    CamcorderProfile.QUALITY_480P}) {
                ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                        0, quality, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
            }
            // A started activity hosts the view and gives ThemedReactContext its current activity.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            reactContext = new ReactApplicationContext(application);
            // Every event the view emits is recorded here, in order, instead of reaching JS.
            reactContext.setJSModule(RCTEventEmitter.class,
                    (tag, name, payload) -> events.add(new Event(tag, name, payload)));
            managers = new MisnapPackage().createViewManagers(reactContext);
            manager = (MisnapViewManager) managers.get(0);
            // Uses createView rather than the constructor, so the manager's own setup of the view
            // runs as it would in a real host.
            view = manager.createView(VIEW_TAG, new ThemedReactContext(reactContext, activity));
            activity.setContentView(view);
            // Runs after the view's own processor: tells the host that a frame has been handled.
            view.addFrameProcessor(frame -> framesDone.release());
        }

        void setProp(String name, Object value) {
            // Goes through the manager's prop setter by name, the path that JS props take.
            manager.setProperty(view, name, value);
        }

        void takePicture(int requestId) {
            // The command's only argument is the request id, which comes back as requestID in
            // onMisnapCommandCompleted.
            WritableNativeArray args = new WritableNativeArray();
            args.pushInt(requestId);
            manager.receiveCommand(view, "takePictureAsync", args);
        }

        /** Hands luma (chroma neutral) to the view as one NV21 frame, as the engine does. */
        void frame(byte[] luma, int width, int height) throws Exception {
            // NV21 is a full luma plane of width*height bytes followed by interleaved chroma at
            // half that size. For 160x120 that is 19200 + 9600 = 28800 bytes, and copyOf pads the
            // luma to that length.
            byte[] nv21 = Arrays.copyOf(luma, width * height * 3 / 2);
            Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
            frameData(nv21, width, height);
        }

        /** Hands data to the view as one NV21 frame of the given size. */
        void frameData(byte[] nv21, int width, int height) throws Exception {
            // A fresh frame manager per frame, with a pool of 2 and no buffer callback. setUp must
            // come before getFrame, which wraps the data with the size and format.
            ByteBufferFrameManager frames = new ByteBufferFrameManager(2, null);
            frames.setUp(ImageFormat.NV21, new Size(width, height), new Angles());
            // The frame enters through the view's own engine callback, so the view's processors
            // run as they would for a camera frame.
            callbacks().dispatchFrame(frames.getFrame(nv21, System.nanoTime()));
            // Waits for the release from the processor added last in the constructor. The
            // 30-second limit makes a stuck processor fail the test instead of hanging it.
            if (!framesDone.tryAcquire(30, TimeUnit.SECONDS)) {
                throw new AssertionError("the frame was not handled");
            }
        }

        /** What the camera engine calls on the view. */
        CameraEngine.Callback callbacks() throws ReflectiveOperationException {
            // mCameraCallbacks is a private field of CameraView, reached by reflection, so this
            // depends on the library keeping that field name.
            Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
            callbacks.setAccessible(true);
            return (CameraEngine.Callback) callbacks.get(view);
        }

        /** Lets the camera engine's threads and the main looper work until the condition holds. */
        boolean await(BooleanSupplier condition) throws InterruptedException {
            // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
            // all. The final check's result is returned rather than thrown, so callers assert on
            // it or ignore it, as run does.
            for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return condition.getAsBoolean();
        }

        List<Event> named(String name) {
            // Filters in emission order into a new list, so later events don't change what the
            // caller holds.
            List<Event> found = new ArrayList<>();
            for (Event event : events) {
                if (event.name.equals(name)) {
                    found.add(event);
                }
            }
            return found;
        }
    }

    /** Reads a binary PGM (P5): its pixels, scaled to 0-255, with width and height. */
    static byte[] readPgm(File file, int[] size) throws IOException {
        // After the two-byte magic, the header holds width, height and maxval. Before each field,
        // whitespace and # comments up to the end of the line are skipped, then decimal digits are
        // read.
        byte[] bytes = Files.readAllBytes(file.toPath());
        int[] header = new int[3];
        int at = 2;
        for (int i = 0; i < 3; i++) {
            while (Character.isWhitespace(bytes[at]) || bytes[at] == '#') {
                if (bytes[at] == '#') {
                    while (bytes[at] != '\n') {
                        at++;
                    }
                }
                at++;
            }
            while (Character.isDigit(bytes[at])) {
                header[i] = header[i] * 10 + bytes[at++] - '0';
            }
        }
        // The magic is checked only after parsing. A maxval over 255 would mean two bytes per
        // pixel, which this reader does not read.
        if (bytes[0] != 'P' || bytes[1] != '5' || header[2] > 255) {
            throw new IOException(file + " is not an 8-bit binary PGM (P5)");
        }
        size[0] = header[0];
        size[1] = header[1];
        // Pixels start one byte after the last header digit, at the single whitespace byte the
        // format puts there, and run for width*height bytes.
        byte[] luma = Arrays.copyOfRange(bytes, at + 1, at + 1 + header[0] * header[1]);
        for (int i = 0; i < luma.length; i++) {
            // Scales to 0-255: with maxval 15, a value of 15 becomes 255 and 8 becomes 8*255/15 =
            // 136.
            luma[i] = (byte) ((luma[i] & 0xff) * 255 / header[2]);
        }
        return luma;
    }

    @Test
    public void run() throws Exception {
        // -Dflash=true turns on the flash feature.
        Host host = new Host(Boolean.getBoolean("flash"));
        for (ViewManager manager : host.managers) {
            System.out.println("view manager " + manager.getName() + " exports "
                    + manager.getExportedCustomBubblingEventTypeConstants().keySet());
        }
        for (String prop : new String[]{"documentType", "captureMode", "torchMode", "analysisOrientation"}) {
            String value = System.getProperty(prop);
            if (value != null) {
                // torchMode and analysisOrientation are parsed as ints; the other props are passed
                // as strings.
                boolean number = prop.equals("torchMode") || prop.equals("analysisOrientation");
                host.setProp(prop, number ? (Object) Integer.parseInt(value) : value);
                System.out.println("prop " + prop + " = " + value);
            }
        }
        // Resuming the host opens the camera. run waits for onMisnapCameraReady but goes on even
        // if it never comes.
        host.reactContext.onHostResume();
        host.await(() -> !host.named("onMisnapCameraReady").isEmpty());
        // A comma list of request ids. Splitting an empty property gives one empty entry, which is
        // skipped.
        for (String id : System.getProperty("takePicture", "").split(",")) {
            if (!id.isEmpty()) {
                host.takePicture(Integer.parseInt(id.trim()));
            }
        }
        // A comma list of PGM paths, each sent as one frame at its own size.
        for (String path : System.getProperty("frames", "").split(",")) {
            if (!path.isEmpty()) {
                int[] size = new int[2];
                host.frame(readPgm(new File(path.trim()), size), size[0], size[1]);
                System.out.println("frame " + path.trim() + " " + size[0] + "x" + size[1]);
            }
        }
        // Pause, then drop, as a host tearing the view down does. The wait gives the engine time
        // to close the camera before the events are read.
        host.reactContext.onHostPause();
        host.manager.onDropViewInstance(host.view);
        host.await(() -> !host.view.isOpened());

        File out = new File("target/example");
        out.mkdirs();
        for (int i = 0; i < host.events.size(); i++) {
            Event event = host.events.get(i);
            System.out.println("event " + event.name + " tag " + event.tag + " " + event.payload);
            // Command answers carry the image under result, which is null on error. Success events
            // carry uri at the top level.
            WritableMap image = event.payload.hasKey("result") && !event.payload.isNull("result")
                    ? (WritableMap) event.payload.getMap("result") : event.payload;
            if (image.hasKey("uri")) {
                // Files are numbered by event position, so names stay unique when an event name
                // repeats.
                File copy = new File(out, (i + 1) + "-" + event.name + ".jpg");
                Files.copy(new File(Uri.parse(image.getString("uri")).getPath()).toPath(), copy.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                System.out.println("  saved image copied to " + copy);
            }
        }
    }
}
