// Stand-in for MiSnap's MiSnapAnalyzer, of which the project uses the class name and the extra
// info (Mitek's SDK is served by no registry here); not the real SDK.
package com.miteksystems.misnap.analyzer;

public class MiSnapAnalyzer {
    public static class MiSnapAnalyzerExtraInfo implements IAnalyzeResponse.ExtraInfo {
        public final int[] iqaScores;
        public final int[] frameCheckData;
        public final int[][] fourCorners;

        public MiSnapAnalyzerExtraInfo(int[] iqaScores, int[] frameCheckData, int[][] fourCorners) {
            this.iqaScores = iqaScores;
            this.frameCheckData = frameCheckData;
            this.fourCorners = fourCorners;
        }
    }
}
