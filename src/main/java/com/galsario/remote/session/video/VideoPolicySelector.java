/*
 * Chooses one of the three presets. forceCanvas takes priority. Below API 18, which is
 * JELLY_BEAN_MR2, FFmpeg native is used. Otherwise preferNative chooses between FFmpeg native and
 * hardware.
 */
package com.galsario.remote.session.video;

import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPolicySelector {
    private final Logger log = LoggerFactory.getLogger("ST-VideoEngin");

    private final int sdkVersion;

    private boolean forceCanvas;
    private boolean preferNative;

    /**
     * Takes the SDK level as given; the no-argument form uses the running device's level.
     */
    public VideoPolicySelector(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public VideoPolicySelector() {
        this(Build.VERSION.SDK_INT);
    }

    public VideoPolicySelector setForceCanvas(boolean enable) {
        forceCanvas = enable;
        return this;
    }

    public VideoPolicySelector setPreferNative(boolean enable) {
        preferNative = enable;
        return this;
    }

    /**
     * With both flags left false, API 18 and above gets the hardware preset. Each call returns a
     * new policy.
     */
    public VideoPolicy build() {
        VideoPolicy policy;

        if (forceCanvas) {
            policy = VideoPolicy.ffmpegCanvasPolicy();
        } else if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            policy = VideoPolicy.ffmpegNativePolicy();
        } else {
            if (preferNative) {
                policy = VideoPolicy.ffmpegNativePolicy();
            } else {
                policy = VideoPolicy.hardwarePolicy();
            }
        }

        log.info("build new VideoPolicy:{}", policy);
        return policy;
    }
}
