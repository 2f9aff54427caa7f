// Stand-in for MiSnap's IAnalyzeResponse (Mitek's SDK is served by no registry here); not the real
// SDK.
package com.miteksystems.misnap.analyzer;

public interface IAnalyzeResponse {
    interface ExtraInfo {
    }
}
