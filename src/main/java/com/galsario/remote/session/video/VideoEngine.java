/*
 * Runs one session's video and keeps its zoom across rotations. start builds a decoder from the
 * current policy, fed by a JNI source for the session id, and moves a small state machine under a
 * shared lock; stop saves zoom, then closes and drops the decoder. attach builds view, holder and
 * renderer through VideoFactory from the host's context, connects a decoder that already exists to
 * that renderer, and hands the engine to the host. setSession only reaches the holder once attach
 * has created it. It then gives the holder the controller and registers a persister that stores
 * scale and offsets per screen orientation and restores them on view or video size changes.
 */
package com.galsario.remote.session.video;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.galsario.remote.JNILib2;
import com.galsario.remote.session.builder.JniVideoSource;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.screen.OrientationUtils;
import com.galsario.video.Decoder;
import com.galsario.video.DecoderRendererBase;
import com.galsario.video.MediaCodecDecoder;
import com.galsario.video.MessageListener;
import com.galsario.video.SurfaceDecoderBinder;
import com.galsario.video.ViewHolder;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoEngine implements VideoDisplay {

    private static final Logger log = LoggerFactory.getLogger("ST-VideoEngin");

    /**
     * Guards state transitions and the creation, swap and closing of the decoder.
     */
    private final Object lock = new Object();

    /**
     * Taken from the host in attach; the persister reads orientation from it and skips saving and
     * restoring while it is null.
     */
    private Context mContext;
    private final long sessionId;
    private final JNILib2 jniLib;
    private MessageListener listener;
    /**
     * Read when start creates a decoder and when attach creates views, so a change through
     * updatePolicy only affects later calls.
     */
    private VideoPolicy policy;

    /**
     * start moves NONE, INIT or STOPPED to INIT and then STARTED; stop moves to STOPPING and then
     * STOPPED.
     */
    private enum VideoState {
        VIDEO_ST_NONE,
        VIDEO_ST_DECODER_INIT,
        VIDEO_ST_DECODER_STARTED,
        VIDEO_ST_DECODER_STOPPING,
        VIDEO_ST_DECODER_STOPPED
    };
    private VideoState state = VideoState.VIDEO_ST_NONE;

    /**
     * Created by start and set to null by stop; renderer, surface and view are replaced by each
     * attach.
     */
    private Decoder decoder;
    private DecoderRendererBase renderer;
    private ViewHolder surface;
    private View view;

    /**
     * Set by setSession; the persister reads its ZoomModel both to capture and to apply scale and
     * offsets.
     */
    private ZoomController session;
    private final ZoomStatePersister zoomPersister = new ZoomStatePersister();

    /**
     * Snapshot of one orientation's zoom: scale, offsets, and the view and video sizes they were
     * valid for; setters return this so they can be chained.
     */
    private static class ZoomInfo{
        int orientation = 0;
        float zoom = 0f;
        int offsetX = 0;
        int offsetY = 0;
        int viewWidth = 0;
        int viewHeight = 0;
        int videoWidth = 0;
        int videoHeight = 0;


        public ZoomInfo setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ZoomInfo setZoom(float zoom, int offsetX, int offsetY) {
            this.zoom = zoom;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public ZoomInfo setViewSize(int viewWidth, int viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            return this;
        }

        public ZoomInfo setVideoSize(int videoWidth, int videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            return this;
        }
    }

    /**
     * Keyed by orientation code, one record per orientation; a later save for the same orientation
     * replaces the earlier one.
     */
    private class ZoomStatePersister implements ViewHolder.Listener{
        private SparseArray<ZoomInfo> savedInfo = new SparseArray<>();
        /**
         * Null until a callback or save has run with a context, so the first view size change only
         * records the orientation and saves nothing.
         */
        private Integer lastOrientation = null;
        /**
         * The last view and video sizes seen by either callback; save uses them because it has no
         * sizes of its own.
         */
        private int lastViewWidth;
        private int lastViewHeight;
        private int lastVideoWidth;
        private int lastVideoHeight;

        /**
         * Saves the zoom that was valid before the view changed, then tries to restore the record
         * for the current orientation with the new view size.
         */
        @Override
        public void onViewSizeChanged(int oldVW, int oldVH, int newVW, int newVH, float oldZoom, int oldZx, int oldZy,int videoWidth, int videoHeight) {
            log.trace("old viewSize:{} x {}, new viewSize:{} x {}, videoSize:{} x {}, oldZoom:{}, {}, {}",
                    oldVW,oldVH,newVW,newVH,videoWidth,videoHeight,oldZoom,oldZx,oldZy);

            // With no video size yet, nothing is saved, and the last sizes are not updated either.
            if (videoWidth == 0 || videoHeight == 0){
                // Delay persisting until a valid video size is known
                log.trace("Delay to persist until get a valid video size");
                return;
            }

            if (mContext != null) {
                int orientation = OrientationUtils.getOrientation(mContext);

                if (lastOrientation == null) {
                    log.warn("Skip to save the zoomInfo before screen rotate due to missing the orientation info");
                } else {
                    // On a rotation the old view size and zoom belong to the previous orientation,
                    // so the record is stored under lastOrientation rather than the new one.
                    boolean isRotated = lastOrientation != orientation;


                    /**
                     * View area size change and don't follow normal case to do the save and restore action
                     */
                    boolean isViewAreaSizeChanged = isAspectChanged(oldVW,oldVH,newVW,newVH,0.1f);
                    // The area test tolerates 10% of the new area. A rotation from 1080x1920 to
                    // 1920x1080 has equal areas and proceeds. A shrink from 1080x1920 to 1080x1000
                    // differs by 993600, which is over 108000, so nothing is saved or restored.
                    if (isViewAreaSizeChanged) {
                        log.trace("Don't do save and restore once view area size change");
                        //do nothing
                    }else{
                        // save oldViewSize,oldVideoSize,oldZoom,oldZx,oldZy,oldOrientation&NewViewSize,NewVideoSize,newOrientation
                        ZoomInfo info = new ZoomInfo()
                                .setOrientation(isRotated ? lastOrientation : orientation)
                                .setVideoSize(videoWidth, videoHeight)
                                .setViewSize(oldVW, oldVH)
                                .setZoom(oldZoom, oldZx, oldZy);
                        // After this write, restore looks up the current orientation. After a
                        // rotation that is a different entry, which may hold an earlier snapshot
                        // from that orientation.
                        synchronized (savedInfo) {
                            savedInfo.put(isRotated ? lastOrientation : orientation, info);
                        }

                        //restore if related info exists
                        restore(orientation, newVW,newVH,videoWidth, videoHeight, session.getModel());
                    }
                }
                // Recorded even when saving was skipped, so the next call can detect a rotation.
                lastOrientation = orientation;
            } else {
                log.warn("mContext NullException");
            }


            // Updated even without a context, so save still sees the latest sizes.
            lastViewWidth = newVW;
            lastViewHeight = newVH;
            lastVideoWidth = videoWidth;
            lastVideoHeight = videoHeight;
        }

        /**
         * Here width and height are the view size, and newVW and newVH are the new video size.
         */
        @Override
        public void onVideoSizeChanged(int oldVW, int oldVH, int newVW, int newVH, int width, int height) {
            log.trace("old video Size:{} x {}, new video size:{} x {}, viewSize:{} x {}",oldVW,oldVH,newVW,newVH,width,height);
            // Without a view size nothing is recorded, and the last sizes stay as they were.
            if (width == 0 || height == 0){
                // Delay persisting until a valid view size is known
                log.trace("Delay to persist until get a valid view size");
                return;
            }
            // The model is read even when there is no context.
            ZoomModel model = session.getModel();

            if (mContext != null) {
                int orientation = OrientationUtils.getOrientation(mContext);

                ZoomInfo info;
                synchronized (savedInfo) {
                    info = savedInfo.get(orientation);
                }

                // The first video size seen for an orientation stores the model's current zoom as
                // that orientation's baseline. Later video changes in the same orientation never
                // overwrite it and only try to restore from it.
                if(info == null){
                    //save original
                    info = new ZoomInfo()
                            .setOrientation(orientation)
                            .setViewSize(width, height)
                            .setVideoSize(newVW, newVH)
                            .setZoom(model.getScale(), model.getOffsetX(), model.getOffsetY());
                    synchronized (savedInfo) {
                        savedInfo.put(orientation, info);
                    }
                }else{
                    //restore
                    restore(orientation, width, height, newVW, newVH, model);
                }

                lastOrientation = orientation;
            } else {
                log.warn("mContext NullException");
            }

            lastViewWidth = width;
            lastViewHeight = height;
            lastVideoWidth = newVW;
            lastVideoHeight = newVH;
        }

        /**
         * Returns true only when a record exists for the orientation, its video size matches
         * exactly, and its view area is within 10% of the new one. Example: a record made at
         * 1280x720 video is not applied to 1920x1080 video.
         */
        private boolean restore(int orientation, int newViewSizeX, int newViewSizeY, int videoWidth, int videoHeight, ZoomModel model) {
            ZoomInfo info;
            synchronized (savedInfo) {
                info = savedInfo.get(orientation);
            }

            if (info == null) {
                log.info("[VideoEngin], ZoomStatePersister restore skip --> due to no record");
                return false;
            }

            // The video size must be identical, while the view size may vary within the area
            // tolerance.
            boolean isVideoSizeChanged = isSizeChanged(info.videoWidth,info.videoHeight,videoWidth,videoHeight);
            boolean isViewAreaSizeChanged = isAspectChanged(info.viewWidth,info.viewHeight,newViewSizeX,newViewSizeY,0.1f);

            boolean ret = false;
            if (isVideoSizeChanged || isViewAreaSizeChanged){
                /**
                 * View area size change and don't follow normal case to do the save and restore action
                 */
                log.info("[VideoEngin], ZoomStatePersister restore skip --> due to View/Video size changed, viewSize:{} x {} -> {} x {}, videoSize:{} x {} -> {} x {}",info.viewWidth,info.viewHeight,newViewSizeX,newViewSizeY
                        ,info.videoWidth,info.videoHeight,videoWidth,videoHeight);
            }else {
                // Scale is applied before offsets, both from the saved record.
                model.setScale(info.zoom, true);
                model.setOffset(info.offsetX, info.offsetY, true);
                ret = true;
            }

            log.trace("ZoomStatePersister orientation:{}, info:{}, restore:{}", orientation, info,ret);
            return ret;
        }

        /**
         * Captures the model's current zoom under the current orientation, with the sizes last
         * reported by the callbacks, replacing any record there. stop calls it so a later size
         * callback can restore that zoom.
         */
        private void save() {
            log.trace("");
            if (mContext != null) {

                int orientation = OrientationUtils.getOrientation(mContext);
                ZoomModel model = session.getModel();
                synchronized (savedInfo) {

                    ZoomInfo info = new ZoomInfo()
                            .setOrientation(orientation)
                            .setVideoSize(lastVideoWidth, lastVideoHeight)
                            .setViewSize(lastViewWidth, lastViewHeight)
                            .setZoom(model.getScale(), model.getOffsetX(), model.getOffsetY());
                    savedInfo.put(orientation, info);
                }

                lastOrientation = orientation;
            } else {
                log.warn("mContext NullException");
            }
        }

        /**
         * True if either dimension differs.
         */
        private boolean isSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
            return ((oldWidth != newWidth) || (oldHeight != newHeight));
        }

        /**
         * Compares areas, not width-to-height ratios. It is true when the areas differ by more
         * than percent of the new area. Example: 1000x1000 to 1000x920 differs by 80000, below
         * 92000, so it is false. Swapping width and height never makes it true.
         */
        private boolean isAspectChanged(int oldWidth, int oldHeight, int newWidth, int newHeight, float percent) {
            float oldArea = oldWidth * oldHeight;
            float newArea = newWidth * newHeight;
            float dif = Math.abs(newArea - oldArea);
            if (dif > newArea * percent){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Only reachable through Builder.
     */
    private VideoEngine(VideoPolicy policy, long sessionId, JNILib2 jniLib, MessageListener listener){
        this.policy = policy;
        this.sessionId = sessionId;
        this.jniLib = jniLib;
        this.listener = listener;
    }

    /**
     * Returns whether the state actually changed, and logs only in that case.
     */
    private boolean setState(VideoState state) {
        boolean changed = false;
        synchronized (lock) {
            if (this.state != state) {
                this.state = state;
                changed = true;
                log.info("[VideoEngin] --> <{}>", state);
            }
        }
        return changed;
    }

    /**
     * Compares by value through VideoPolicy.equals and returns true only on a real change. It does
     * not rebuild the decoder or views.
     */
    public boolean updatePolicy(VideoPolicy policy) {
        if (!ObjectUtils.equalsCompat(this.policy, policy)) {
            this.policy = policy;
            return true;
        } else {
            return false;
        }
    }

    public VideoPolicy getPolicy() {
        return this.policy;
    }

    /**
     * Picks the decoder class from the policy's decoder type and binds its input to this session's
     * JNI video source. Only the hardware decoder receives the listener, as its fallback listener.
     */
    private Decoder createDecoder() {
        log.trace("policy{}", this.policy);

        Decoder decoder = VideoFactory.createDecoder(policy);
        decoder.setInput(new JniVideoSource(sessionId, jniLib));
        if (decoder instanceof MediaCodecDecoder) {
            ((MediaCodecDecoder) decoder).setFallbackListener(listener);
        }

        log.trace("decoder:{}", decoder);

        return decoder;
    }

    /**
     * Each call creates new objects and replaces the previous renderer, view and surface.
     */
    private void createViews(Context context) {
        log.trace("");

        VideoFactory.ViewBundle viewBundle = VideoFactory.createViews(context, policy);
        renderer = viewBundle.renderer;
        view = viewBundle.view;
        surface = viewBundle.surface;
    }

    /**
     * Only decoders created afterwards get this listener, because createDecoder reads the field.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return view;
    }

    private void setView(View view) {
        this.view = view;
    }

    /**
     * Before attach there is no surface, so the controller is only stored and the persister is not
     * registered.
     */
    @Override
    public void setSession(@NonNull ZoomController session) {
        log.trace("");
        this.session = session;

        if (surface != null) {
            surface.setSession(session);
            surface.setListener(zoomPersister);
        }
    }

    /**
     * If a view already exists, the host is first told to detach this engine. New views are then
     * built, and only a decoder created earlier by start is routed to the new renderer. A surface
     * binder also gets the decoder. The host attaches last, once the view exists.
     */
    public void attach(@NonNull VideoHost host) {
        log.trace("");
        if (getView() != null) {
            host.detach(this);
        }

        this.mContext = host.getContext();
        createViews(mContext);
        synchronized (lock) {
            if (this.decoder != null) {
                this.decoder.setOutput(renderer);
                if (this.renderer instanceof SurfaceDecoderBinder) {
                    ((SurfaceDecoderBinder) this.renderer).setDecoder(decoder);
                }
            }
        }
        host.attach(this);
    }

    /**
     * Only the view reference is cleared; the decoder, renderer, surface and saved zoom remain.
     */
    public void detach(@NonNull VideoHost host) {
        log.trace("");
        host.detach(this);
        setView(null);
    }

    /**
     * Zoom is saved before the decoder is closed. The decoder is also nulled under the lock, so
     * the next start creates a fresh one.
     */
    public void stop() {
        log.trace("");

        zoomPersister.save();

        synchronized (lock) {

            setState(VideoState.VIDEO_ST_DECODER_STOPPING);

            if (decoder!=null) {
                // stop video decoder
                decoder.close();
                decoder = null;
            }

            setState(VideoState.VIDEO_ST_DECODER_STOPPED);
        }
    }

    /**
     * From NONE, INIT or STOPPED a new decoder is created and set to the policy's decoder mode. A
     * call while STARTED or STOPPING is only logged.
     */
    public void start(){
        log.trace("");

        synchronized (lock) {
            switch (state) {
                case VIDEO_ST_DECODER_INIT:
                case VIDEO_ST_DECODER_STOPPED:
                case VIDEO_ST_NONE:
                    decoder = createDecoder();
                    setState(VideoState.VIDEO_ST_DECODER_INIT);
                    // start video decoder
                    decoder.setMode(policy.decoderMode);
                    setState(VideoState.VIDEO_ST_DECODER_STARTED);
                    break;
                case VIDEO_ST_DECODER_STARTED:
                    log.warn("VideoEngin already Started");
                    break;
                case VIDEO_ST_DECODER_STOPPING:
                    log.error("VideoEngin still in Stopping");
                    break;
                default:
                    log.warn("VideoEngin unknown status:<{}>", state);
            }
        }
    }

    /**
     * Has setters only for the session id and JNI library, so policy and listener start as null.
     * updatePolicy must supply a policy before start, which reads it.
     */
    public static class Builder {

        private long sessionId;
        private JNILib2 jniLib;
        private VideoPolicy policy;
        private MessageListener listener;

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setJniLib(JNILib2 jniLib) {
            this.jniLib = jniLib;
            return this;
        }

        public VideoEngine build() {
            return new VideoEngine(policy,sessionId, jniLib, listener);
        }
    }
}
