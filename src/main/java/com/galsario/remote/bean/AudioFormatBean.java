/*
 * Groups sample rate, channels, sample bits and frame size as private integers.
 */
package com.galsario.remote.bean;

public class AudioFormatBean {

    private int sampleRate;
    private int channels;
    private int sampleBits;
    private int frameSize;

}
