// Stand-in for Firebase ML Vision's FirebaseVisionImageLabel: a label's text and confidence.
package com.google.firebase.ml.vision.label;

public class FirebaseVisionImageLabel {
    private final String text;
    private final float confidence;

    public FirebaseVisionImageLabel(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        return text + " (" + confidence + ")";
    }
}
