/*
 * Wraps a camera preview as a React Native view that checks each preview frame with a MiSnap
 * analyzer and reports results to JavaScript as view events. The constructor builds the analyzer,
 * installs one frame processor and one camera listener, and registers for host lifecycle callbacks
 * so the camera opens on resume and closes on pause. The capture-mode property picks which branch
 * the frame processor takes. takePictureAsync queues request ids that the processor answers with
 * saved preview frames. Automatic analysis needs three successes in a row before it reports a
 * capture, and any failure resets that count.
 */
package com.pelralio;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.miteksystems.misnap.documents.BaseDocument;
import com.miteksystems.misnap.documents.Check;
import com.miteksystems.misnap.params.DocType;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;

import java.util.concurrent.ConcurrentLinkedDeque;

public class MiSnapCameraView extends CameraView implements LifecycleEventListener {

    private ThemedReactContext context;

    /**
     * Built once in the constructor, given a new document type by setDocumentType, and called for
     * every analysed frame.
     */
    private SimpleMisnapAnalyzer analyzer;
    /**
     * Counts consecutive successful analyses; it goes back to 0 after any failed frame and after
     * each success event is sent.
     */
    private int successfulCaptures = 0;
    /**
     * Pending command request ids: takePictureAsync appends at the back and the frame processor
     * takes one from the front per frame, so requests are answered in arrival order.
     */
    private ConcurrentLinkedDeque<Integer> takePictureCommands = new ConcurrentLinkedDeque<>();
    /**
     * True from autofocus start to autofocus end; analysis is skipped meanwhile, but queued
     * commands are still served.
     */
    private boolean isAdjustingFocus = false;
    /**
     * Only used to build the first analyzer; setDocumentType changes the analyzer but leaves this
     * field as it is.
     */
    private String documentType = "CheckFront";
    /**
     * "Auto" only analyses, "Manual" only serves commands, and "Hybrid" does both; any other value
     * makes the processor do neither.
     */
    private String captureMode = "Auto";

    public MiSnapCameraView(final ThemedReactContext context) {
        super(context);
        this.context = context;

        DocType docType = new DocType(documentType);
        this.analyzer = new SimpleMisnapAnalyzer(docType, this.context);
        isAdjustingFocus = false;

        setupProcessor();

        setAudio(Audio.OFF);
        setMode(Mode.PICTURE);
        setPictureFormat(PictureFormat.JPEG);
        setUseDeviceOrientation(true);

        // After this, onHostResume opens the camera and onHostPause closes it.
        this.context.addLifecycleEventListener(this);

        addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
                // Clears the flag on open, so a focus cycle cut short by a close does not keep
                // analysis blocked.
                isAdjustingFocus = false;

                ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(MiSnapCameraView.this.getId(),
                        "onMisnapCameraReady",
                        Arguments.createMap()
                );
            }

            @Override
            public void onAutoFocusStart(PointF point) {
                isAdjustingFocus = true;
            }

            @Override
            public void onAutoFocusEnd(boolean successful, PointF point) {
                isAdjustingFocus = false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Restart the camera preview after a configuration change
        close();
        // Closing and then reopening restarts the preview with the new configuration.
        open();
    }

    public void takePictureAsync(Integer requestId) {
        final boolean acceptsCommands =
                this.captureMode.equals("Hybrid") || this.captureMode.equals("Manual");

        // A rejected request is answered at once on the same event as a served one, with a null
        // result and an error text, so JavaScript matches replies by requestID.
        if (!acceptsCommands) {
            WritableMap errorMap = Arguments.createMap();
            errorMap.putNull("result");
            errorMap.putInt("requestID", requestId);
            errorMap.putString("error", "Not in 'Manual' or 'Hybrid' captureMode, so not taking a photo");

            this.context
                    .getJSModule(RCTEventEmitter.class)
                    .receiveEvent(
                            getId(),
                            "onMisnapCommandCompleted",
                            errorMap);
            return;
        }

        // Not served here; the next frame the processor receives takes it.
        this.takePictureCommands.add(requestId);
    }

    public void setDocumentType(String documentType) {
        DocType docType = new DocType(documentType);
        this.analyzer.setDocumentType(docType);
    }

    public void setAnalysisOrientation(int orientation) {
        this.analyzer.setOrientation(OrientationHelper.convertOrientationToMiSnapOrientation(orientation));
    }

    public void setTorchMode(Flash flashMode) {
        // Check if device has torch or not
        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // Device has no torch, so leave
            return;
        }

        // Otherwise, enable selected flash mode
        if (flashMode == Flash.ON) {
            // ON becomes TORCH because images come from preview frames, not from a picture
            // capture, so the light has to stay on during the preview.
            setFlash(Flash.TORCH);
        }
        else {
            setFlash(flashMode);
        }
    }

    public void setCaptureMode(String captureMode) {
        this.captureMode = captureMode;
    }

    @Override
    public void destroy() {
        this.context.removeLifecycleEventListener(this);
        // Removes the listeners before the base teardown, so no ready or focus callback reaches a
        // destroyed view.
        clearCameraListeners();

        super.destroy();
    }

    @Override
    public void onHostResume() {
        open();
    }

    @Override
    public void onHostPause() {
        close();
    }

    @Override
    public void onHostDestroy() {
        destroy();
    }

    private void setupProcessor() {
        addFrameProcessor(new FrameProcessor() {

            @Override
            public void process(Frame frame) {
                // Queued commands come before the focus check and analysis; each frame serves at
                // most one request, and that frame is not analysed.
                if ((captureMode.equals("Hybrid") || captureMode.equals("Manual")) &&
                        takePictureCommands.size() > 0) {

                    Integer requestId = takePictureCommands.removeFirst();

                    ReactContext context = (ReactContext) getContext();

                    int frameRotation = analyzer.getFrameRotation(frame);
                    // Saves the frame using the analyzer's rotation for it; the returned path is
                    // sent as the image uri.
                    String path = ImageSaver.savePreviewFrame(frame, frameRotation, context);

                    WritableMap map = Arguments.createMap();
                    WritableMap imageData = Arguments.createMap();
                    imageData.putString("uri", path);
                    // Width and height are read from the frame, not from the saved file.
                    imageData.putInt("width", frame.getSize().getWidth());
                    imageData.putInt("height", frame.getSize().getHeight());

                    map.putMap("result", imageData);
                    map.putInt("requestID", requestId);
                    map.putNull("error");

                    context.getJSModule(RCTEventEmitter.class).receiveEvent(
                            getId(),
                            "onMisnapCommandCompleted",
                            map);

                    return;
                }

                if(isAdjustingFocus) {
                    return;
                }

                // Leaves only "Hybrid" and "Auto" to analyse; "Manual" and unknown modes stop
                // here.
                if(!captureMode.equals("Hybrid") && !captureMode.equals("Auto")) {
                    return;
                }

                AnalysisResult analyzeResult = analyzer.analyze(frame);
                if (analyzeResult.analyzerResult.analyzeSucceeded()) {
                    successfulCaptures++;
                    // Example: success, success, failure gives counts 1, 2, 0 and no event; three
                    // more successes reach 3, send one event and reset to 0, so a steady run of
                    // successes sends an event on every third frame.
                    if (successfulCaptures >= 3) {
                        successfulCaptures = 0;
                        onSuccessfulCapture(analyzeResult);
                    }
                } else {
                    successfulCaptures = 0;
                    onFailedCapture(analyzeResult);
                }
            }
        });
    }

    private void onFailedCapture(AnalysisResult analyzeResult) {
        WritableMap eventData = Arguments.createMap();
        // The failed frame checks are ranked first and then sent as the "warnings" array.
        eventData.putArray("warnings", Converter.frameChecksListToArray(ExtendedMiSnapAnalyzerResult
                .getRankedWarnings(analyzeResult.analyzerResult.getFrameChecksFailed())));

        ReactContext context = (ReactContext) getContext();
        context.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onFailedCapture",
                eventData);
    }

    private void onSuccessfulCapture(AnalysisResult analyzeResult) {
        WritableMap eventData = Arguments.createMap();
        // Only a Check OCR result fills the check fields below; other documents send none.
        BaseDocument ocr = analyzeResult.scienceIqaResults.getDocumentOcr();

        eventData.putString("uri", analyzeResult.image.uri);
        eventData.putInt("width", analyzeResult.image.width);
        eventData.putInt("height", analyzeResult.image.height);

        if (ocr instanceof Check) {
            Check documentOcr = (Check) ocr;
            eventData.putString("accountNumber", documentOcr.getAccountNumber());
            eventData.putString("amount", documentOcr.getAmount());
            eventData.putString("checkNumber", documentOcr.getCheckNumber());
            eventData.putString("routingTransit", documentOcr.getRoutingTransit());
            eventData.putString("irdIndicator", documentOcr.getIrdIndicator());
            eventData.putString("tranCode", documentOcr.getTranCode());
        }

        // Read from the analyzer's parameters, so it reflects the last setDocumentType call.
        eventData.putString("documentType", this.analyzer.mParamMgr.getRawDocumentType());

        // Sends the detected document corners as a map under "fourCorners".
        eventData.putMap("fourCorners", Converter.fourCornersToMap(analyzeResult.scienceIqaResults.getFourCorners()));

        ReactContext context = (ReactContext) getContext();
        context.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onSuccessfulCapture",
                eventData);
    }
}
