/*
 * Shows a two-button confirmation for a file operation, with the title, message and button labels
 * read from the arguments Bundle. When the isSingleFileAction flag is set, the FileItem serialized
 * under FileInfoBase is handed to onPositiveWithFile; otherwise onPositive is called without it.
 * Listeners are read at click time, so setting them after the dialog is created still takes
 * effect.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.session.file.FileItem;

public class FileActionDialogFragment extends DialogFragment {

    /**
     * The positive button calls exactly one of these methods, chosen by the isSingleFileAction
     * argument.
     */
    public interface FileActionListener {
        void onPositive(DialogInterface dialog, int which);
        void onPositiveWithFile(DialogInterface dialog, int which, FileItem fileItem);
    }

    private FileActionDialogFragment.FileActionListener listener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnCancelListener cancelListener;

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Arguments must be present; a missing boolean flag reads as false.
        Bundle args = getArguments();
        String title = args.getString("title");
        String msg = args.getString("message");
        String positiveButtonText = args.getString("PositiveButton");
        String negativeButtonText = args.getString("NegativeButton");
        boolean isSingleFileAction = args.getBoolean("isSingleFileAction");

        // The FileItem is only deserialized for single-file actions; for batch actions it stays
        // null and is never passed on.
        FileItem fileItem = isSingleFileAction ? (FileItem) args.getSerializable("FileInfoBase") : null;

        FileItem captureFile = fileItem;

        return new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            if (isSingleFileAction) {
                                listener.onPositiveWithFile(dialog, which, captureFile);
                            }else {
                                listener.onPositive(dialog, which);
                            }
                        }
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no negative listener, the button still closes the dialog, because
                        // AlertDialog buttons dismiss by default.
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
