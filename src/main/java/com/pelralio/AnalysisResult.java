/*
 * Bundles one frame's analyzer result, its science image-quality results and an optional saved
 * image so they travel together; every field is public and can be changed after construction.
 */
package com.pelralio;

import com.miteksystems.misnap.analyzer.ScienceIqaResults;

public class AnalysisResult {
    public ExtendedMiSnapAnalyzerResult analyzerResult;

    public SavedImage image;

    public ScienceIqaResults scienceIqaResults;

    public AnalysisResult(ExtendedMiSnapAnalyzerResult analyzerResult, ScienceIqaResults scienceIqaResults) {
        this.analyzerResult = analyzerResult;
        this.scienceIqaResults = scienceIqaResults;
    }

    public AnalysisResult(ExtendedMiSnapAnalyzerResult analyzerResult, ScienceIqaResults scienceIqaResults, SavedImage image) {
        this.analyzerResult = analyzerResult;
        this.scienceIqaResults = scienceIqaResults;
        this.image = image;
    }

    /**
     * Error form: only analyzerResult is set, holding the code, so scienceIqaResults and image
     * stay null.
     */
    public AnalysisResult(int errorCode) {
        this.analyzerResult = new ExtendedMiSnapAnalyzerResult(errorCode);
    }

}
