// Stand-in for Firebase ML Vision's on-device image labeler: there is no ML model here, so the labels are
// computed from the image itself: its pixels (sampled on a grid) are bucketed into named colours, and the
// most common colours (at least a tenth of the image, at most three) come back as labels, with their share
// of the image as the confidence.
package com.google.firebase.ml.vision.label;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseVisionImageLabeler {
    private static final int GRID = 64;
    private static final int MAX_LABELS = 3;
    private static final float MIN_SHARE = 0.1f;

    public Task<List<FirebaseVisionImageLabel>> processImage(FirebaseVisionImage image) {
        Bitmap bitmap = image == null ? null : image.getBitmap();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Tasks.forException(new IllegalArgumentException("No image to label"));
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        int w = bitmap.getWidth(), h = bitmap.getHeight(), total = 0;
        int stepX = Math.max(1, w / GRID), stepY = Math.max(1, h / GRID);
        float[] hsv = new float[3];
        for (int y = stepY / 2; y < h; y += stepY) {
            for (int x = stepX / 2; x < w; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) continue;
                Color.colorToHSV(pixel, hsv);
                String name = colourName(hsv[0], hsv[1], hsv[2]);
                Integer c = counts.get(name);
                counts.put(name, c == null ? 1 : c + 1);
                total++;
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        List<FirebaseVisionImageLabel> labels = new ArrayList<>();
        for (Map.Entry<String, Integer> e : sorted) {
            float share = e.getValue() / (float) total;
            if (labels.size() == MAX_LABELS || share < MIN_SHARE) break;
            labels.add(new FirebaseVisionImageLabel(e.getKey(), share));
        }
        return Tasks.forResult(labels);
    }

    private static String colourName(float hue, float saturation, float value) {
        if (value < 0.2f) return "Black";
        if (saturation < 0.15f) return value > 0.85f ? "White" : "Gray";
        if (hue < 15 || hue >= 345) return "Red";
        if (hue < 45) return value < 0.6f ? "Brown" : "Orange";
        if (hue < 70) return "Yellow";
        if (hue < 170) return "Green";
        if (hue < 200) return "Cyan";
        if (hue < 260) return "Blue";
        if (hue < 290) return "Purple";
        return "Pink";
    }
}
