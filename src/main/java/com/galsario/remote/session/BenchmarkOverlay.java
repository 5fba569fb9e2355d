/*
 * Puts a translucent text bar at the top of a RelativeLayout parent and fills it with live session
 * statistics, refreshed by posting itself to that TextView once a second. attach must run first,
 * because it creates the TextView that postUpdate, stop and run use. setSession then starts the
 * loop after a five-second delay. Each run has the session fill the shared BenchmarkBean, formats
 * the values and reschedules itself. pause and stop set overlayStop and attach and resume clear
 * it, and the loop ends at its next check of the flag.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.session.builder.DesktopSession;
import com.galsario.remote.session.builder.Session;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchmarkOverlay implements Runnable {

	private final static Logger logger = LoggerFactory.getLogger("ST-Session");

	private DesktopSession session;
	private final BenchmarkBean benchmark = new BenchmarkBean();
	private StringBuffer overlay;
	private double overlayResolution = 1.0;
	/**
	 * Elapsed time shown in the bar. It grows by overlayResolution on each tick rather than being
	 * read from a clock, so it counts ticks as seconds.
	 */
	private double overlayTimer = 0;
	private boolean overlayStop = true;
	private String connType;
	private TextView v;

	public void attach(Context context, ViewGroup parent) {
		logger.trace("");

		v = new TextView(context);
		v.setBackgroundColor(Color.argb(128, 0, 0, 0));
		v.setTextColor(Color.WHITE);
		v.setPadding(2, 2, 2, 2);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		parent.addView(v, lp);

		overlayStop = false;
	}

	public void pause() {
		logger.trace("");
		overlayStop = true;
	}

	/**
	 * Restarts the loop after the initial delay. With no session set, only the flag is cleared.
	 */
	public void resume() {
		logger.trace("");
		overlayStop = false;
		// resume benchmark
		if (this.session != null) {
			postUpdate(UPDATE_DELAY_INIT);
		}
	}

	public void stop() {
		logger.trace("");
		overlayStop = true;
		// Removes a pending tick so run does not fire after stopping. This needs attach to have
		// run, because v is dereferenced here.
		v.removeCallbacks(this);
	}

	public void setSession(DesktopSession session) {
		logger.trace("session:{}", session);

		this.session = session;
		// connType is reset to empty, so a session with no server info or connection type shows a
		// blank label.
		this.connType = "";

		if (this.session != null) {
			ServerInfoBean info = this.session.serverInfo;
			if (info != null) {
				Session.ConnectionType type = info.sessionConnType();
				if (type != null) {
					this.connType = type.getLabel();
				}
			}
			postUpdate(UPDATE_DELAY_INIT);
		}
	}

	/**
	 * The method is synchronized and removes any pending tick first, so a repeated call replaces
	 * that tick instead of adding a second loop.
	 */
	private synchronized void postUpdate(int delay) {
		if (overlayStop) return;

		v.removeCallbacks(this);
		v.postDelayed(this, delay);
	}

	private static final int UPDATE_DELAY = 1000;
	/**
	 * 5 × 1000 = 5000 ms before the first refresh.
	 */
	private static final int UPDATE_DELAY_INIT = UPDATE_DELAY * 5;

	@Override
	public void run() {
		if (overlayStop) return;
		DesktopSession session = this.session;
		if (session == null) return;

		session.runBenchmark(benchmark, UPDATE_DELAY);
		if (v != null) {
			overlayTimer += overlayResolution;
			// For example, overlayTimer 125 gives 2 minutes and 5 seconds, shown as "Time[2:05]".
			int overlayMin = (int)(overlayTimer / 60.0);
			int overlaySec = (int)(overlayTimer % 60.0);

			overlay = new StringBuffer();
			// m_cpu is scaled by 100, so 0.254 prints as "CPU:25.4%".
			overlay.append(String.format(Locale.US, "Time[%d:%02d] CPU:%.1f%% ", overlayMin, overlaySec, benchmark.m_cpu * 100.0));

			overlay.append(String.format(Locale.US, "Fps:%02d(%02d<%02d>%02d) ", benchmark.m_fps, benchmark.m_fps_min, benchmark.m_fps_avg, benchmark.m_fps_max));
			// Shifting right by 7 divides by 128. For example, 16000 >> 7 = 125.
			overlay.append(String.format(Locale.US, "Bps:%02d(%02d<%02d>%02d)kb ", (benchmark.m_bps >> 7), (benchmark.m_bps_min >> 7), (benchmark.m_bps_avg >> 7), (benchmark.m_bps_max >> 7)));
			overlay.append(String.format(Locale.US, "Rtt:%02d(%02d<%02d>%02d) ", benchmark.m_rtt, benchmark.m_rtt_min, benchmark.m_rtt_avg, benchmark.m_rtt_max));
			overlay.append(String.format(Locale.US, "Ping:%02d(%02d<%02d>%02d) ", benchmark.m_ping, benchmark.m_ping_min, benchmark.m_ping_avg, benchmark.m_ping_max));

			overlay.append(String.format(Locale.US, "BW:%04d ", benchmark.m_bandwidth));

			overlay.append(String.format(Locale.US, "%s ", connType));
			overlay.append(String.format(Locale.US, "D:%s ", this.session.getVideoCodec()));
			overlay.append(String.format(Locale.US, "R:%s ", this.session.getAudioCodec()));
			overlay.append(String.format(Locale.US, "V:%s ", this.session.getEncoding()));

			v.setText(overlay.toString());
		}
		// Rescheduling at the end keeps the loop going. If overlayStop was set meanwhile,
		// postUpdate returns at once and the loop ends.
		postUpdate(UPDATE_DELAY);
	}
}
