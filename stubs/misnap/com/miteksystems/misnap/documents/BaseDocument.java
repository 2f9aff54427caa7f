// Stand-in for MiSnap's BaseDocument, an OCR result (Mitek's SDK is served by no registry here);
// not the real SDK.
package com.miteksystems.misnap.documents;

public class BaseDocument {
}
