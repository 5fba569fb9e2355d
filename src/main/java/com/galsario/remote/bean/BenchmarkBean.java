/*
 * Serializable holder of public playback and network statistics, each metric kept as a current
 * value with minimum, maximum and average fields that callers write directly. The fps, bps, wave,
 * rtt and ping minimums start at -1 while their other fields start at 0; the decode, render and
 * recv fields take Java's default of 0.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class BenchmarkBean implements Serializable {

    public static final String TAG = "BENCH_MARK_BEAN";

    /**
     * Changing this value breaks deserialization of instances serialized with the old value.
     */
    static final long serialVersionUID = 1;

    public int m_fps = 0;
    public int m_fps_min = -1;
    public int m_fps_max = 0;
    public int m_fps_avg = 0;


    public int m_decode;
    public int m_decode_min;
    public int m_decode_max;
    public int m_decode_avg;

    public int m_render;
    public int m_render_min;
    public int m_render_max;
    public int m_render_avg;

    public int m_bps = 0;
    public int m_bps_min = -1;
    public int m_bps_max = 0;
    public int m_bps_avg = 0;

    public int m_wave = 0;
    public int m_wave_min = -1;
    public int m_wave_max = 0;
    public int m_wave_avg = 0;

    // performance
    public int m_rtt = 0;
    public int m_rtt_min = -1;
    public int m_rtt_max = 0;
    public int m_rtt_avg = 0;

    // performance
    public int m_ping = 0;
    public int m_ping_min = -1;
    public int m_ping_max = 0;
    public int m_ping_avg = 0;


    public int m_recv;
    public int m_recv_min;
    public int m_recv_max;
    public int m_recv_avg;

    public long m_first_frame;
    public double m_cpu = 0.0;

    public int m_bandwidth = -1;
    public int m_conn_type = 0;
    public BenchmarkBean() {

    }
}
