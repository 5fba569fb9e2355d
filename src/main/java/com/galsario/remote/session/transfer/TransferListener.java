/*
 * Callback interface for transfer start, finish and changes to the task list, each identified by a
 * FileItem and a transfer id.
 */
package com.galsario.remote.session.transfer;

import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.file.TransferTask;

import java.util.ArrayList;

public interface TransferListener {

	public void onTransferStarted(final FileItem transferItem, final String transferId);
	public void onTransfersChanged(final ArrayList<TransferTask> transfers);
	public void onTransferFinished(final FileItem transferItem, final String transferId );

}
