// Stand-in for Lottie's animation view. setAnimation reads the frame rate ("fr") and frame range
// ("ip", "op") of the animation JSON in the assets; playAnimation advances one frame per frame time
// on the main thread from the min to the max frame, then calls its listeners' onAnimationEnd;
// cancelAnimation cancels. It draws no animation (the ImageView under it shows). Java, as callers use both the
// property and the setter form of imageAssetsFolder.
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class LottieAnimationView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();
    // Handed to the listeners as the animation they are told about.
    private final ValueAnimator animator = new ValueAnimator();
    private final Runnable nextFrame = this::nextFrame;
    private String imageAssetsFolder;
    private float frameRate = 30f;
    private int minFrame;
    private int maxFrame;
    private int frame;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimation(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            frameRate = (float) json.getDouble("fr");
            minFrame = json.getInt("ip");
            maxFrame = json.getInt("op");
        } catch (Exception e) {
            throw new IllegalStateException("Unable to parse animation " + assetName, e);
        }
    }

    public void setImageAssetsFolder(String folder) {
        imageAssetsFolder = folder;
    }

    public String getImageAssetsFolder() {
        return imageAssetsFolder;
    }

    /** The stand-in always plays, whatever the system animation scale. */
    public void setIgnoreDisabledSystemAnimations(boolean ignore) {
    }

    public void setMinFrame(int minFrame) {
        this.minFrame = minFrame;
    }

    public void setMinAndMaxFrame(int minFrame, int maxFrame) {
        this.minFrame = minFrame;
        this.maxFrame = maxFrame;
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
    }

    /** Plays from the min frame. */
    public void playAnimation() {
        handler.removeCallbacks(nextFrame);
        frame = minFrame;
        for (Animator.AnimatorListener listener : new ArrayList<>(listeners)) listener.onAnimationStart(animator);
        handler.postDelayed(nextFrame, frameTime());
    }

    /** Cancels the playing. */
    public void cancelAnimation() {
        handler.removeCallbacks(nextFrame);
        for (Animator.AnimatorListener listener : new ArrayList<>(listeners)) listener.onAnimationCancel(animator);
    }

    private void nextFrame() {
        if (frame < maxFrame) {
            frame++;
            handler.postDelayed(nextFrame, frameTime());
        } else {
            for (Animator.AnimatorListener listener : new ArrayList<>(listeners)) listener.onAnimationEnd(animator);
        }
    }

    private long frameTime() {
        return (long) (1000 / frameRate);
    }
}
