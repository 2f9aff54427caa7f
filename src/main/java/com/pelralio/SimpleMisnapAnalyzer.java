/*
 * Scores camera preview frames for document capture and saves the preview of frames that pass.
 * analyze turns frames away while the science is uninitialized, while another frame is in
 * progress, outside video mode, or when no frame is given. Otherwise _analyze converts the frame
 * to bytes and runs the native MiSnapScience analysis. postAnalyzer then compares each score with
 * the ScienceParamMgr thresholds to build a list of passed and failed frame checks. The parameter
 * manager installed by setDocumentType supplies both those thresholds and the minimums of the two
 * spike normalizers. The rotation comes from setOrientation when one was given, and from the frame
 * otherwise.
 */
package com.pelralio;

import android.content.Context;

import com.miteksystems.misnap.analyzer.MiSnapAnalyzer;
import com.miteksystems.misnap.analyzer.ScienceIqaResults;
import com.miteksystems.misnap.documents.BaseDocument;
import com.miteksystems.misnap.documents.Check;
import com.miteksystems.misnap.natives.MiSnapScience;
import com.miteksystems.misnap.natives.a_2;
import com.miteksystems.misnap.params.DocType;
import com.miteksystems.misnap.params.ScienceParamMgr;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.size.Size;

public class SimpleMisnapAnalyzer {
    protected boolean mIsInitialized;
    /**
     * Volatile, so a busy flag set on one thread is seen by analyze calls on other threads; such a
     * call returns code 3 instead of starting a second analysis.
     */
    private volatile boolean mIsAnalyzingFrame;
    protected MiSnapScience mScience;
    private a_2 sharpnessSpikeNormalizer;
    private a_2 glareSpikeNormalizer;
    public ScienceParamMgr mParamMgr;
    /**
     * -1 means no device orientation was given, and getFrameRotation then uses the frame's own
     * rotation.
     */
    private int mOrientation = -1;
    private Context context;

    private static final String TAG = MiSnapAnalyzer.class.getName();
    private int mFrameFillWidth;
    private int mFrameChecksPassed;

    /**
     * setDocumentType must run first so that mParamMgr exists when postInit reads its thresholds;
     * postInit therefore runs twice, and the second run builds fresh normalizers from the same
     * thresholds.
     */
    public SimpleMisnapAnalyzer(DocType type, Context context){
        setDocumentType(type);
        this.context = context;
        this.init();
    }

    /**
     * Replaces the whole parameter manager with the defaults for the type, then rebuilds the
     * normalizers so their minimums follow the new sharpness and glare thresholds; an orientation
     * set earlier is kept.
     */
    public void setDocumentType(DocType type){
        mParamMgr = new ScienceParamMgr(ScienceParamMgr.getDefaultParameters(type));
        postInit();
    }

    /**
     * The science object is created only once, and later calls keep the existing instance.
     */
    private void init(){
        if(this.mScience == null) {
            this.mScience = new MiSnapScience();
        }
        this.postInit();
    }

    private void postInit(){
        // The spike normalizers are built only when the science is initialized. analyze() refuses
        // every frame while it is not, so the normalizers are never reached without existing.
        this.mIsInitialized = MiSnapScience.a;
        if (this.mIsInitialized) {
            this.createSpikeNormalizers();
        }
    }

    /**
     * Each normalizer takes the matching minimum from the current mParamMgr plus the constant 2;
     * postAnalyzer passes it every frame's sharpness or glare score.
     */
    private void createSpikeNormalizers(){
        this.sharpnessSpikeNormalizer = new a_2(this.mParamMgr.getSharpnessMin(), 2);
        this.glareSpikeNormalizer = new a_2(this.mParamMgr.getNoGlareThresholdMin(), 2);
    }

    /**
     * The guards run in a fixed order and the first one that fails picks the code, so an
     * uninitialized analyzer returns 2 even when the frame is null.
     */
    public AnalysisResult analyze(Frame frame) {
        // the science library could not be initialized
        if (!this.mIsInitialized) {
            return new AnalysisResult(2);
        }

        // lets us know that we shouldn't allow another frame's analysis to take place
        // while one is already running
        if (mIsAnalyzingFrame) {
            return new AnalysisResult(3);
        }

        // make sure that we're in video mode
        if (!mParamMgr.isCurrentModeVideo()) {
            return new AnalysisResult(4);
        }

        // make sure that a preview frame was actually given
        if (frame == null) {
            return new AnalysisResult(1);
        }

        // finally clears the busy flag even when _analyze throws; without it, every later frame
        // would get code 3.
        try {
            this.mIsAnalyzingFrame = true;
            return this._analyze(frame);
        } finally {
            this.mIsAnalyzingFrame = false;
        }
    }

    /**
     * An orientation given through setOrientation wins over the frame's rotation and is converted
     * by OrientationHelper.
     */
    public int getFrameRotation(Frame frame){
        if (mOrientation != -1) {
            return OrientationHelper.convertMiSnapOrientationToRotation(mOrientation);
        }
        return frame.getRotationToView();
    }

    private AnalysisResult _analyze(Frame frame) {
        Size size = frame.getSize();
        // The same bytes and rotation feed both the analysis and the save, so a saved preview
        // matches the frame its scores came from.
        byte[] data = ImageSaver.getByteArray(frame);
        int rotation = this.getFrameRotation(frame);

        // the main science call from the library to analyze the frame
        ScienceIqaResults scienceIqaResults = this.getScienceIqaResults(data, size, rotation);
        // getScienceIqaResults returns null only when the native call threw.
        if (scienceIqaResults == null) {
            return new AnalysisResult(1);
        }

        // post analysis, apply spike protection
        ExtendedMiSnapAnalyzerResult result = this.postAnalyzer(scienceIqaResults, rotation);

        // add extra data to result
        result.setExtraInfo(this.getMiSnapAnalyzerExtraInfo(scienceIqaResults));

        // store the preview image if the analysis succeeded
        if (result.analyzeSucceeded()) {
            // A failed save is printed and dropped; control then falls through to the result
            // without a SavedImage, so a passing frame does not always carry an image.
            try {
                String path = ImageSaver.savePreviewData(data, size, rotation, this.context);
                SavedImage savedImage = new SavedImage();
                savedImage.uri = path;
                savedImage.height = size.getHeight();
                savedImage.width = size.getWidth();
                return new AnalysisResult(result, scienceIqaResults, savedImage);
            }
            catch(Exception e) {
                System.out.println("Could not save image");
            }
        }
        // no image save
        return new AnalysisResult(result, scienceIqaResults);
    }

    private MiSnapAnalyzer.MiSnapAnalyzerExtraInfo getMiSnapAnalyzerExtraInfo(ScienceIqaResults scienceIqaResults){
        // The array order is fixed, with fill width first and checks passed second.
        int[] frameCheckDataArray = new int[]{mFrameFillWidth, mFrameChecksPassed};
        return new MiSnapAnalyzer.MiSnapAnalyzerExtraInfo(scienceIqaResults.getLegacyIqaScores(), frameCheckDataArray, scienceIqaResults.getLegacyFourCorners());
    }

    private ScienceIqaResults getScienceIqaResults(byte[] data, Size frameDim, int frameRotation) {
        ScienceIqaResults scienceIqaResults = new ScienceIqaResults();
        // The document type is rebuilt from the raw parameter type on each call; a check front
        // selects 1 for the fifth argument and every other type selects 2.
        DocType detectedDocType = new DocType(mParamMgr.getRawDocumentType());
        try {
            // With no science object, the unfilled results object is returned instead of null, and
            // _analyze goes on to score it.
            if (this.mScience != null) {
                this.mScience.Analyze(data, frameDim.getWidth(), frameDim.getHeight(), 4,
                    detectedDocType.isCheckFront() ? 1 : 2,
                    1,
                    OrientationHelper.convertRotationToMiSnapOrientation(frameRotation),
                    scienceIqaResults);
            }
            return scienceIqaResults;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * At or above the MICR threshold the frame passes, unless a check back shows partial MICR;
     * below it, only a check front can pass, and only with partial MICR. With a threshold of 3, a
     * back at confidence 5 fails, and a front at confidence 2 passes.
     */
    private boolean isCorrectDocument(ScienceIqaResults scienceIqaResults) {
        boolean result = false;
        if (scienceIqaResults.getMicrConfidence() >= this.mParamMgr.getMicrConfidence()) {
            result = true;
            if (mParamMgr.isCheckBack() && hasPartialMicr(scienceIqaResults)) {
                result = false;
            }
        }
        else if (mParamMgr.isCheckFront()){
            result = hasPartialMicr(scienceIqaResults);
        }
        return result;
    }

    /**
     * True only for a check front below the MICR threshold whose confidence is exactly 1 and whose
     * OCR found at least one non-empty account, check or routing field.
     */
    private boolean isThumbDetected(ScienceIqaResults scienceIqaResults){
        boolean result = false;
        int micrConfidence = scienceIqaResults.getMicrConfidence();
        if (micrConfidence < this.mParamMgr.getMicrConfidence() && mParamMgr.isCheckFront()) {
            if (hasPartialMicr(scienceIqaResults) && micrConfidence == 1){
                result = true;
            }
        }
        return result;
    }

    public ExtendedMiSnapAnalyzerResult postAnalyzer(ScienceIqaResults scienceIqaResults, int rotation) {
        int fourCorners[][], glareBox[][];
        // The result starts at code 1, so an exception inside the try returns a failing frame
        // holding only the checks added before the exception.
        ExtendedMiSnapAnalyzerResult result = new ExtendedMiSnapAnalyzerResult(1);

        try {
            // get values from science stored in scienceIqaResults
            int brightness = scienceIqaResults.getBrightness();
            int sharpness = scienceIqaResults.getSharpness();
            int cornerConfidence = scienceIqaResults.getFourCornerConfidence();
            int skewAngle = scienceIqaResults.getSkewAngle();
            int rotationAngle = scienceIqaResults.getRotationAngle();
            int horizontalFill = scienceIqaResults.getHorizontalFill();
            int framePadding = scienceIqaResults.getPadding();
            int glareConfidence = scienceIqaResults.getNoGlareConfidence();
            int solidBgConfidence = scienceIqaResults.getSolidBackgroundConfidence();
            int contrastConfidence = scienceIqaResults.getContrastConfidence();
            int micrConfidence = scienceIqaResults.getMicrConfidence();
            fourCorners = scienceIqaResults.getLegacyFourCorners();
            glareBox = scienceIqaResults.getLegacyGlareBox();
            double aspectRatio = getAspectRatio(fourCorners);

            // set four corner and glare data in result
            result.setFourCorners(fourCorners);
            result.setGlareCoords(glareBox);

            // with a negative four corner confidence there won't be good values available,
            // so return quickly
            if (cornerConfidence < 0) {
                // This fresh result has neither the corners nor the glare box set above.
                return new ExtendedMiSnapAnalyzerResult(1);
            }

            mFrameChecksPassed = 0;


            // these are all the different frame checks to gather the status of a frame, compared
            // against the thresholds of the parameter manager
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.FOUR_CORNER_CONFIDENCE,
                    (cornerConfidence >= this.mParamMgr.getCornerConfidence())
                            && aspectRatioIsOK(new DocType(mParamMgr.getRawDocumentType()), aspectRatio, OrientationHelper.isPortrait(rotation)));
            // Each check is recorded as passed or failed, and the error code below depends on the
            // failed list.
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.MIN_PADDING,
                    framePadding >= this.mParamMgr.getPaddingMin());

            int horizontalMinFill;
            if(OrientationHelper.isPortrait(rotation)) {
                horizontalMinFill = this.mParamMgr.getPortraitHorizontalFillMin();
            } else {
                horizontalMinFill = this.mParamMgr.getHorizontalFillMin();
            }
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.HORIZONTAL_MINFILL,
                    horizontalFill >= horizontalMinFill);
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.MAX_BRIGHTNESS,
                    brightness < this.mParamMgr.getBrightnessMax());
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.MIN_BRIGHTNESS,
                    brightness >= this.mParamMgr.getBrightnessMin());
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.LOW_CONTRAST,
                    contrastConfidence >= this.mParamMgr.getContrastMin());
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.BUSY_BACKGROUND,
                    solidBgConfidence >= this.mParamMgr.getBusyBackgroundMin());
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.MAX_SKEW_ANGLE,
                    skewAngle <= this.mParamMgr.getAngleMax());
            // The rotation angle is held to the same maximum as the skew angle.
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.ROTATION_ANGLE,
                    rotationAngle <= this.mParamMgr.getAngleMax());
            // The normalizer call sits to the left of &&, so it receives every sharpness value,
            // including those under the minimum; swapping the operands would skip it for low
            // frames. A true return fails the check even when sharpness meets the minimum.
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.SHARPNESS,
                    !this.sharpnessSpikeNormalizer.a(sharpness)
                            && sharpness >= this.mParamMgr.getSharpnessMin());
            // Same ordering as sharpness, so the glare normalizer is fed every glare confidence.
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.GLARE,
                    !this.glareSpikeNormalizer.a(glareConfidence)
                            && glareConfidence >= this.mParamMgr.getNoGlareThresholdMin());
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.WRONG_DOCUMENT,
                    isCorrectDocument(scienceIqaResults));
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.MICR_CONFIDENCE_LOW,
            micrConfidence >= this.mParamMgr.getMicrConfidence());
            result.addCheckIfPassed(ExtendedMiSnapAnalyzerResult.FrameChecks.THUMB_DETECTED,
                    !isThumbDetected(scienceIqaResults));

            // The code is 0 only when no check failed; any single failure leaves it at 1.
            result.setErrorCode((result.getFrameChecksFailed().size() == 0) ? 0 : 1);
        } catch (Exception e) {
        }
        return result;
    }

    // get average of all aspectRatios
    static double getAspectRatio(int[][] fourCorners){
        // Get distance between every four corner pair
        // +1 in numerator and denominator to make the calculations more stable (i.e avoiding issues due to dividing by zero)
        double side1 = Math.sqrt(Math.pow(Math.abs(fourCorners[1][0] - fourCorners[0][0]), 2) + Math.pow(Math.abs(fourCorners[1][1] - fourCorners[0][1]), 2)) + 1;
        double side2 = Math.sqrt(Math.pow(Math.abs(fourCorners[2][0] - fourCorners[1][0]), 2) + Math.pow(Math.abs(fourCorners[2][1] - fourCorners[1][1]), 2)) + 1;
        double side3 = Math.sqrt(Math.pow(Math.abs(fourCorners[3][0] - fourCorners[2][0]), 2) + Math.pow(Math.abs(fourCorners[3][1] - fourCorners[2][1]), 2)) + 1;
        double side4 = Math.sqrt(Math.pow(Math.abs(fourCorners[3][0] - fourCorners[0][0]), 2) + Math.pow(Math.abs(fourCorners[3][1] - fourCorners[0][1]), 2)) + 1;

        // Get Aspect Ratio of rectangle
        double width = (side1 + side3) / 2;
        // Width averages the sides from corner 0 to 1 and from 2 to 3; height averages 1 to 2 and
        // 0 to 3. Corners (0,0), (99,0), (99,59), (0,59) give sides 100, 60, 100 and 60 after the
        // +1, so the ratio is 100/60, about 1.667.
        double height = (side2 + side4) / 2;
        return width / height;
    }

    /**
     * Above 1 counts as partial MICR and 0 or less does not; at exactly 1 the result depends on
     * OCR, and it is true only when the document is a Check with a non-empty account, check or
     * routing field.
     */
    private boolean hasPartialMicr(ScienceIqaResults scienceIqaResults) {
        int micrConfidence = scienceIqaResults.getMicrConfidence();
        if (micrConfidence > 1) {
            return true;
        } else if (micrConfidence <= 0) {
            return false;
        } else {
            BaseDocument doc = scienceIqaResults.getDocumentOcr();
            if (doc instanceof Check) {
                Check check = (Check) doc;
                return !check.getAccountNumber().isEmpty() || !check.getCheckNumber().isEmpty()|| !check.getRoutingTransit().isEmpty();
            } else {
                return false;
            }
        }
    }

    /**
     * Only licenses and ID card fronts or backs are limited. For a landscape license the range is
     * 1.586 ± 0.155, so 1.431 to 1.741, and the 1.667 from the example above passes.
     */
    static boolean aspectRatioIsOK(DocType docType, double aspectRatio, boolean isPortrait) {
        // desired aspect ratio and error thresholds (i.e. min/max aspect ratios)
        double desiredAr, aspectError;

        if (docType.isLicense()) {
            desiredAr = 1.586;
            aspectError = 0.155;
        } else if (docType.isIdCardFront() || docType.isIdCardBack()) {
            desiredAr = 1.493;
            aspectError = 0.205;
        } else { // ignore aspect ratio checks for other SDK document types
            return true;
        }

        // Portrait frames compare against the inverse ratio, so a license then needs roughly 0.476
        // to 0.786 around 1/1.586 ≈ 0.631, while the allowed error stays the same.
        return aspectRatioIsWithinThreshold(isPortrait ? 1 / desiredAr : desiredAr, aspectRatio, aspectError);
    }

    private static boolean aspectRatioIsWithinThreshold(double desiredAr, double actualAr, double error) {
        return Math.abs(desiredAr - actualAr) <= error;
    }

    /**
     * Any value other than -1 overrides the frame rotation in later analyses, and passing -1
     * restores the frame's own rotation.
     */
    public void setOrientation(int deviceOrientation){
        mOrientation = deviceOrientation;
    }
}
