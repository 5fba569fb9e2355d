/*
 * Holds on/off flags for four features as an Observable. Each setter only marks the object changed
 * when a value flips and does not notify. Observers hear of changes on the next notifyObservers
 * call, and addObserver makes one such call for all registered observers.
 */
package com.galsario.remote.bean;

import java.util.Observable;
import java.util.Observer;

public class FeatureFlags extends Observable {
	private boolean fileTransfer;
	private boolean remotePrint;
	private boolean chat;
	private boolean audio;

	public FeatureFlags() {}

	@Override
	public void addObserver(Observer o) {
		super.addObserver(o);
		setChanged();
		notifyObservers();
	}

	/**
	 * Calling this with the current value leaves the changed mark untouched.
	 */
	public void setFileTransfer(boolean fileTransfer) {
		if (this.fileTransfer != fileTransfer) {
			this.fileTransfer = fileTransfer;
			setChanged();
		}
	}

	public void setChat(boolean chat) {
		if (this.chat != chat) {
			this.chat = chat;
			setChanged();
		}
	}

	public void setAudio(boolean audio) {
		if (this.audio != audio) {
			this.audio = audio;
			setChanged();
		}
	}

	@Override
	public String toString() {
		// The hex hashCode identifies the instance in logs, for example "<1b6d3586
		// filetransfer:true remote_print:false chat:false audio:false>".
		String text = new StringBuffer().append("<")
				.append(Integer.toHexString(hashCode()))
				.append(" filetransfer:" + fileTransfer)
				.append(" remote_print:" + remotePrint)
				.append(" chat:" + chat)
				.append(" audio:" +audio)
				.append(">").toString();
		return text;
	}
}
