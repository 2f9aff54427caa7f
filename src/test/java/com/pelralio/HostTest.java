/*
 * Tests that drive the view through HostExample.Host as a React Native host would. They cover the
 * manager's name and exported events, the camera following host resume, pause and view drop, the
 * takePictureAsync command in Auto and Manual capture modes, and the torch prop with and without a
 * flash.
 */
package com.pelralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.net.Uri;

import com.facebook.react.bridge.ReadableMap;
import com.otaliastudios.cameraview.controls.Flash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** J1, J2, J5 and J8, through MisnapPackage and the view's manager as the host joins them. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

    @Test
    public void registersTheManagerWithItsFourBubblingEvents() {
        HostExample.Host host = new HostExample.Host(false);
        assertEquals("RCTMisnapCameraView", host.manager.getName());
        Map<?, ?> events = host.manager.getExportedCustomBubblingEventTypeConstants();
        for (String name : new String[]{"onFailedCapture", "onSuccessfulCapture", "onMisnapCameraReady",
                "onMisnapCommandCompleted"}) {
            // Each event is registered as bubbling under its own name, the map shape React Native
            // reads for custom bubbling events.
            Map<?, ?> registration = (Map<?, ?>) ((Map<?, ?>) events.get(name)).get("phasedRegistrationNames");
            assertEquals(name, registration.get("bubbled"));
        }
        // Exactly four events, so adding an event also means changing this count.
        assertEquals(4, events.size());
    }

    @Test
    public void cameraFollowsTheHostUntilTheViewIsDropped() throws Exception {
        HostExample.Host host = new HostExample.Host(false);
        host.reactContext.onHostResume();
        // After resume, opening the camera sends one onMisnapCameraReady tagged with the view's
        // tag.
        assertTrue(host.await(() -> host.named("onMisnapCameraReady").size() == 1));
        assertEquals(HostExample.Host.VIEW_TAG, host.events.get(0).tag);
        // A configuration change makes the view send ready again, so the count reaches 2.
        host.view.onConfigurationChanged(new Configuration());
        assertTrue(host.await(() -> host.named("onMisnapCameraReady").size() == 2));
        host.reactContext.onHostPause();
        assertTrue(host.await(() -> !host.view.isOpened()));

        // Once the view is dropped, a later resume does not reopen it. await gives up after about
        // five seconds and returns false, and no third ready event comes.
        host.manager.onDropViewInstance(host.view);
        host.reactContext.onHostResume();
        assertFalse(host.await(() -> host.view.isOpened()));
        assertEquals(2, host.named("onMisnapCameraReady").size());
    }

    @Test
    public void takePictureInAutoIsAnsweredAtOnceWithTheError() {
        HostExample.Host host = new HostExample.Host(false);
        // With captureMode never set, the answer comes at once, before any frame, with result
        // null.
        host.takePicture(5);
        ReadableMap answer = host.named("onMisnapCommandCompleted").get(0).payload;
        assertTrue(answer.isNull("result"));
        assertEquals(5, answer.getInt("requestID"));
        assertEquals("Not in 'Manual' or 'Hybrid' captureMode, so not taking a photo", answer.getString("error"));
    }

    @Test
    public void takePictureInManualSavesTheNextFrameAndNeverAnalyses() throws Exception {
        HostExample.Host host = new HostExample.Host(false);
        host.setProp("captureMode", "Manual");
        host.takePicture(7);
        // Nothing is sent until a frame arrives.
        assertTrue(host.events.isEmpty());
        // The first frame after the request is saved. The DARK frame after it would fail analysis
        // in Auto, so a single event in total shows that Manual analyses neither frame.
        host.frame(AnalysisTest.card(16, 20, 143, 99), AnalysisTest.WIDTH, AnalysisTest.HEIGHT);
        host.frame(new byte[AnalysisTest.WIDTH * AnalysisTest.HEIGHT], AnalysisTest.WIDTH, AnalysisTest.HEIGHT);

        List<HostExample.Event> events = host.events;
        assertEquals(1, events.size());
        ReadableMap answer = host.named("onMisnapCommandCompleted").get(0).payload;
        assertEquals(7, answer.getInt("requestID"));
        assertTrue(answer.isNull("error"));
        ReadableMap result = answer.getMap("result");
        assertEquals(AnalysisTest.WIDTH, result.getInt("width"));
        assertEquals(AnalysisTest.HEIGHT, result.getInt("height"));
        AnalysisTest.assertJpeg(Uri.parse(result.getString("uri")), AnalysisTest.WIDTH, AnalysisTest.HEIGHT);
    }

    @Test
    public void torchModeOnTurnsTheTorchOnOnlyWithAFlash() {
        HostExample.Host withFlash = new HostExample.Host(true);
        // torchMode 1 asks for the torch. The view's flash becomes TORCH only where the flash
        // feature is present, and stays OFF otherwise.
        withFlash.setProp("torchMode", 1);
        assertEquals(Flash.TORCH, withFlash.view.getFlash());

        HostExample.Host withoutFlash = new HostExample.Host(false);
        withoutFlash.setProp("torchMode", 1);
        assertEquals(Flash.OFF, withoutFlash.view.getFlash());
    }
}
