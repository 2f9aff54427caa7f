/*
 * Exposes MiSnapCameraView to JavaScript as "RCTMisnapCameraView". It maps each prop to a setter
 * on the view and routes the takePictureAsync command to it. It also registers the four bubbling
 * events that the view emits, and destroys a view when React drops it.
 */
package com.pelralio;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.otaliastudios.cameraview.controls.Flash;

import java.util.Map;

public class MisnapViewManager extends SimpleViewManager<MiSnapCameraView> {

  /**
   * Holds the most recently created view; it is null until the first createViewInstance call.
   */
  private MiSnapCameraView miSnapCamera;

  public static final String REACT_CLASS = "RCTMisnapCameraView";

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected MiSnapCameraView createViewInstance(ThemedReactContext context) {
    this.miSnapCamera = new MiSnapCameraView(context);
    return miSnapCamera;
  }

  @Override
  public void onDropViewInstance(MiSnapCameraView view) {
    // Tears down the view's listeners before the base class releases it.
    view.destroy();
    super.onDropViewInstance(view);
  }

  @ReactProp(name = "documentType")
  public void setDocumentType(MiSnapCameraView view, String documentType) {
    view.setDocumentType(documentType);
  }

  @ReactProp(name = "analysisOrientation")
  public void setAnalysisOrientation(MiSnapCameraView view, int analysisOrientation) {
    view.setAnalysisOrientation(analysisOrientation);
  }

  @ReactProp(name = "torchMode")
  public void setTorchMode(MiSnapCameraView view, int torchMode) {
    // The prop is an index into the Flash enum's declaration order; a value outside that range
    // throws.
    view.setTorchMode(Flash.values()[torchMode]);
  }

  @ReactProp(name = "captureMode")
  public void setCaptureMode(MiSnapCameraView view, String captureMode) {
    view.setCaptureMode(captureMode);
  }

  @Override
  public void receiveCommand(MiSnapCameraView view, String commandName, ReadableArray args) {
    super.receiveCommand(view, commandName, args);

    // Only "takePictureAsync" is handled, with its first argument used as the request id; other
    // command names fall through the switch without effect.
    switch(commandName) {
      case "takePictureAsync":
        view.takePictureAsync(args.getInt(0));
        break;
    }
  }

  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    // These names must match the strings the view passes to receiveEvent, or JavaScript handlers
    // do not get the events.
    return MapBuilder.builder()
        .put(
            "onFailedCapture",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onFailedCapture")))
        .put(
            "onSuccessfulCapture",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onSuccessfulCapture")))
        .put(
            "onMisnapCameraReady",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onMisnapCameraReady")))
        .put(
            "onMisnapCommandCompleted",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onMisnapCommandCompleted")))
        .build();
  }

  public MiSnapCameraView getMiSnapCameraViewInstance() {
    return this.miSnapCamera;
  }
}
