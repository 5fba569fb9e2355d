/*
 * Dialog that lists unfinished file transfers with an overall progress bar and lets the user stop
 * one transfer or cancel them all. While resumed it observes the host session's TransferTracker.
 * Each tracker update, and an initial list given through onTrackingListChanged, is packed into a
 * Bundle by postProgress. handleProgressMessage then tints and sets the bar, refills the list
 * shared with the adapter, and closes the dialog once nothing is left. Stop and cancel actions go
 * to a TransferListener built from the file browser, tracking id and server name.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.remote.adapter.FileTransferProgressAdapter;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.databinding.FileTransferDialogBinding;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.filemanager.FileManagerApi.FileOperations;
import com.galsario.remote.session.builder.FileTransferSession;
import com.galsario.remote.session.filetask.FileTask;
import com.galsario.remote.session.transfer.TransferListener;
import com.galsario.remote.session.filetransfer.TransferStopListener;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.file.TransferTask;
import com.galsario.remote.session.file.TransferTracker;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferListFragment extends DialogFragment implements View.OnClickListener,FileTransferProgressAdapter.OnStopClickListener, Observer {

    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Shared with the adapter by reference; handleProgressMessage clears and refills it in place
     * rather than replacing it, so the adapter always sees the current rows.
     */
    private final ArrayList<TransferTask> trackingList = new ArrayList<>();

    private long trackingId;

    private FileOperations fileBrowser;

    private ServerBean server;

    private FileTransferSession transferService;

    private TransferListener transferSession;

    /**
     * Dirty flags that the setters below set only when a value really changes;
     * refreshTransferSession consumes them.
     */
    private boolean browserChanged = false;
    private boolean sessionChanged = false;

    /**
     * Set by the first progress update of either kind; from then on onTrackingListChanged does
     * nothing.
     */
    private boolean trackingUpdated = false;

    private FileTransferProgressAdapter adapter;

    private FileTransferDialogBinding binding;

    private TransferDismissListener listener;

    /**
     * Tag that lets showCancelAllDialog find a confirmation already shown and lets
     * dismissCancelAllDialog close it.
     */
    private final String cancelAllTag = "CANCEL_ALL_TRANSFER";

    public interface TransferDismissListener {

        public void onDismissed();
    }


    public void setTrackingId(long trckingId) {
        if (this.trackingId != trckingId) {
            this.trackingId = trckingId;
            sessionChanged = true;
        }
    }

    public void setFileBrowser(FileOperations browser) {
        if (browser != this.fileBrowser) {
            this.fileBrowser = browser;
            browserChanged = true;
        }
    }

    /**
     * Rebuilds the listener only when none exists or the browser or tracking id changed since the
     * last build. It reads server, which onCreate takes from the arguments before calling this.
     * Setter changes made afterwards take effect only on the next call.
     */
    public void refreshTransferSession() {
        if (transferSession == null || browserChanged || sessionChanged) {
            browserChanged = false;
            sessionChanged = false;
            transferSession = new TransferStopListener(this.fileBrowser,
                    this.trackingId, server.getMacName());
        }
    }

    public class CancelAllClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            FileTransferSession service =
                    ((FileTransferActivity)getActivity()).getFileTransferSession();

            // Nothing is cancelled unless the listener, the browser and the session all exist.
            if (transferSession == null || fileBrowser == null || service == null) {
                log.warn("onTransferItemClick IllegalArgument");
                return;
            }

            // Detaching first means no further tracker notifications reach this fragment while it
            // is being closed.
            service.getTransferTracker().deleteObserver(TransferListFragment.this);

            TransferTracker trackerOnTransferService= service.getTransferTracker();
            // The copy is taken before clearTransfers, so the listener receives the transfers as
            // they stood before the clear.
            transferSession.onTransfersChanged(trackerOnTransferService.copyTransfers());
            trackerOnTransferService.clearTransfers();

            if (getActivity() != null) {
                ((FileTransferActivity)getActivity()).stopTracking();
            }
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments carry the ServerBean under its simple class name.
            server = (ServerBean) bundle.getSerializable(ServerBean.class.getSimpleName());
        }

        refreshTransferSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FileTransferDialogBinding.inflate(inflater, container, false);
        adapter = new FileTransferProgressAdapter(getContext(), trackingList);
        binding.cancelButton.setOnClickListener(this);
        binding.sendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.sendRecyclerView.setAdapter(adapter);

        // Both casts throw ClassCastException unless the host is a FileTransferActivity that also
        // implements TransferDismissListener.
        FileTransferActivity activity = (FileTransferActivity)getActivity();
        transferService = activity.getFileTransferSession();
        setListener((TransferDismissListener)activity);

        adapter.setClickListener(this);
        return binding.getRoot();
    }

    public void setTransferService(FileTransferSession transferService) {
        this.transferService = transferService;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing here and unsubscribing in onPause limits tracker callbacks to the time the
        // dialog is resumed.
        if (transferService != null) {
            transferService.getTransferTracker().subscribe(this);
        }

        resizeWindow();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (transferService != null) {
            transferService.getTransferTracker().deleteObserver(this);
            // Also drops progress messages already queued, so none is handled while paused.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void resizeWindow() {
        try {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.windowAnimations = R.style.dialogAnim;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Full width and three fifths of the display height, e.g. 1200 px on a 2000 px
            // display.
            wl.height = getActivity().getWindowManager().getDefaultDisplay().getHeight()*3/5;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // With a virtual navigation bar, place the dialog from the top so it ends above the bar
                if (hasVirtualNavBar() && Settings.Global.getInt(getContext().getContentResolver(),"force_fsg_nav_bar",0) ==0) {
                    wl.gravity = Gravity.TOP;
                    // Example: with a 2000 px usable height and a 1200 px dialog, y is 800, so the
                    // dialog's bottom meets the bottom of the usable area; this branch needs the
                    // global setting force_fsg_nav_bar to read 0 or be absent.
                    wl.y = getDisplayHeight() - wl.height;
                } else {
                    wl.gravity = Gravity.BOTTOM;
                }
            }
            window.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.background_window)));
            window.setAttributes(wl);
        } catch (Exception e) {
            log.error("adjustFragmentSize exception:\n", e);
        }
    }

    private int getDisplayHeight() {
        // Usable height of the default display, which excludes system decorations; 0 when
        // detached.
        return getActivity() == null?0:getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    private int getRealDisplayHeight() {
        if (getActivity() == null) {
            return 0;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics sSUsableRealScreenSize = new DisplayMetrics();
        int realHeight = 0;
        try {
            // getRealMetrics is reached through reflection; on any failure realHeight stays 0.
            Class.forName("android.view.Display").
                    getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).
                    invoke(display, sSUsableRealScreenSize);
            realHeight = sSUsableRealScreenSize.heightPixels;
        } catch (Exception e) {
            log.warn("getHasVirtualKeyHeight exception:\n", e);
        }
        return realHeight;
    }

    private boolean hasVirtualNavBar() {
        // True when the real height exceeds the usable one, e.g. 2340 real and 2210 usable; a
        // failed real lookup returns 0 and so gives false.
        return (getRealDisplayHeight() - getDisplayHeight())>0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a TransferTracker is expected here; any other Observable throws ClassCastException.
        TransferTracker tracker = (TransferTracker)o;
        onSessionUpdated(tracker);
    }

    /**
     * Builds the display list and the percentage from a raw task list; this is the path used
     * before the tracker reports.
     */
    private void updateProgress(ArrayList<TransferTask> trackingList, boolean hasFailedTrack) {
        trackingUpdated = true;

        ArrayList<TransferTask> trackingListTemp = new ArrayList<>();

        long totalBytes = 0;
        long currentBytes = 0;
        int progress = 0;
        TransferTask task;
        for (int i =0 ;i < trackingList.size(); i++) {
            task = trackingList.get(i);
            // Finished tasks leave the display list but still count toward both byte totals, so
            // the percentage covers the whole batch.
            if (task.getStatus() != FileManagerJni.FileChunk.FTC_TX_FINISH) {
                trackingListTemp.add(task);
            }

            totalBytes += task.getSource().getSize();
            currentBytes += task.getTransferredBytes();
        }

        if (totalBytes != 0) {
            // E.g. sizes 400 and 600 with 400 and 200 bytes sent give 600 * 100 / 1000 = 60.
            progress = (int)(currentBytes * 100 / totalBytes);
        }
        // Floored at 1, so a zero-byte batch or one that has just started still shows some
        // progress.
        if (progress < 1) {
            progress = 1;
        }
        postProgress(trackingListTemp, progress, hasFailedTrack);
    }

    private void onSessionUpdated(TransferTracker tracker) {
        trackingUpdated = true;

        // Uses the tracker's own figures; the percentage is truncated to an int.
        postProgress(tracker.getUnfinishedTransfers(), (int)tracker.getProgressPercent(), tracker.hasFailedTransfer());
    }

    /**
     * May run on whichever thread reports progress; the message is queued to the handler, so all
     * view changes happen on the handler's thread.
     */
    void postProgress(ArrayList<TransferTask> trackingList, int progress, boolean hasFailedTrack)
    {
        Message message = handler.obtainMessage(MSG_SHOW_PROGRESS);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TRACKING_LIST_FOR_DISPLAY_KEY, trackingList);
        bundle.putInt(PROGRESS_KEY, progress);
        bundle.putBoolean(HAS_FAILED_TRACK_KEY, hasFailedTrack);
        // The size travels separately; a size of 0 is what closes the dialog in
        // handleProgressMessage.
        bundle.putInt(LIST_SIZE_KEY, trackingList.size());
        message.setData(bundle);
        message.sendToTarget();
    }

    public void onTrackingListChanged(
            ArrayList<TransferTask> trackingList, boolean hasFailedTrack) {

        // Ignored once the tracker itself has reported progress
        if (trackingUpdated) {
            return;
        }
        updateProgress(trackingList, hasFailedTrack);
    }






    /**
     * Message id and Bundle keys that postProgress and handleProgressMessage share.
     */
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final String TRACKING_LIST_FOR_DISPLAY_KEY = "trackingListForDisplay";
    private static final String PROGRESS_KEY = "progress";
    private static final String LIST_SIZE_KEY = "displayListSize";
    private static final String HAS_FAILED_TRACK_KEY = "hasFailedTrack";


    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_PROGRESS) {
                handleProgressMessage(msg);
            }
            return true;
        }
    };


    /**
     * A Handler built without a Looper binds to the Looper of the thread that creates the
     * fragment, so messages are handled on that thread.
     */
    private Handler handler = new Handler(handlerCallback);

    @SuppressWarnings("unchecked")
    void handleProgressMessage(Message msg) {

        Activity activity = getActivity();
        // Messages that arrive after the fragment has left its activity, or while the activity
        // finishes, are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Bundle bundle = msg.getData();

        ArrayList<TransferTask> trackingListForDisplay =
                (ArrayList<TransferTask>)bundle.getSerializable(TRACKING_LIST_FOR_DISPLAY_KEY);
        int progress = bundle.getInt(PROGRESS_KEY);
        boolean hasFailedTrack = bundle.getBoolean(HAS_FAILED_TRACK_KEY);
        int listSize = bundle.getInt(LIST_SIZE_KEY);

        LayerDrawable layerDrawable = (LayerDrawable) binding.progressBar.getProgressDrawable();
        // Layer 1 of the progress drawable is tinted with the failure colour when any transfer
        // failed, and with the normal colour otherwise.
        Drawable progressDrawable = layerDrawable.getDrawable(1);
        progressDrawable.setColorFilter(getResources().getColor(
                hasFailedTrack ? R.color.progress_fail_color : R.color.progress_color), android.graphics.PorterDuff.Mode.SRC_IN);

        binding.progressBar.setProgress(progress);
        trackingList.clear();
        if (trackingListForDisplay != null) {
            trackingList.addAll(trackingListForDisplay);
        }
        adapter.notifyDataSetChanged();

        // When no unfinished transfer is left, it stops tracking, closes any open cancel-all
        // confirmation and then closes this dialog.
        if (listSize == 0) {
            ((FileTransferActivity)activity).stopTracking();
            dismissCancelAllDialog();
            dismiss();
        }
    }

    @Override
    public void onStopClick(View item) {

        FileTransferSession service =
                ((FileTransferActivity)getActivity()).getFileTransferSession();

        if (transferSession == null || fileBrowser == null || service == null) {
            log.warn("onTransferItemClick IllegalArgument");
            return;
        }

        // The row view's tag is expected to hold its TransferTask; the task's key serves as the
        // file path.
        TransferTask task = (TransferTask) item.getTag();
        FileItem fileItem = task.getSource();
        String filePath =  task.getKey();

        if (service != null) {
            // The task is dropped from the tracker before the listener is told about it.
            service.getTransferTracker().removeTransfer(filePath);
        }

        // Downloads are reported through onTransferFinished and every other direction through
        // onTransferStarted.
        if (task.getDirection() == FileTask.FileDirection.FILE_DOWN) {
            transferSession.onTransferFinished(fileItem, filePath);
        } else {
            transferSession.onTransferStarted(fileItem, filePath);
        }


    }

    void setListener(TransferDismissListener listener) {
        this.listener = listener;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Notifies the host activity, registered in onCreateView, that the dialog has closed.
        listener.onDismissed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel button opens the confirmation.
        if(id==R.id.cancel_btn) {

            showCancelAllDialog();
        }
    }

    private void showCancelAllDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        DialogFragment prev = (DialogFragment) fm.findFragmentByTag(cancelAllTag);
        // A confirmation already shown under the tag is left as it is, so repeated clicks open
        // only one.
        if (prev != null) {
            return;
        }
        DialogFragment cancelDlg = new AlertDialogFragment.Builder()
                .setTitle(getString(R.string.cancel_all_title))
                .setMessage(getString(R.string.cancel_all_message))
                .setPositiveButton(getString(R.string.alert_dialog_ok), new CancelAllClickListener())
                .setNegativeButton(getString(R.string.alert_dialog_cancel), null)
                .setCancelable(true)
                .build();
        try {
            cancelDlg.show(fm, cancelAllTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissCancelAllDialog() {
        DialogFragment prev =
                (DialogFragment) getActivity()
                        .getSupportFragmentManager().findFragmentByTag(cancelAllTag);
        // Nothing to close when no confirmation is showing.
        if (prev != null) {
            prev.dismiss();
        }
    }
}
