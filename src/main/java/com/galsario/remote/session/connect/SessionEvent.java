/*
 * Typed listener bases for in-session messages. Each nested abstract class fixes its
 * SessionMessage.MessageType in a no-argument constructor, exposes it through the public final
 * type field and declares the handlers for that message kind. Subclasses supply only the handler
 * bodies. File transfer has two handlers: one for a transfer and one for its updates.
 */
package com.galsario.remote.session.connect;

import com.galsario.remote.bean.SessionMessage;

public abstract class SessionEvent {

  public final SessionMessage.MessageType type;

  protected SessionEvent(SessionMessage.MessageType type) {
    this.type = type;
  }

  public abstract static class ChatEvent extends SessionEvent {

    public ChatEvent() {
      super(SessionMessage.MessageType.CHAT);
    }

    public abstract void onChat(SessionMessage.ChatMessage msg);

  }

  public abstract static class CursorEvent extends SessionEvent {

    public CursorEvent() {
      super(SessionMessage.MessageType.CURSOR);
    }

    public abstract void onCursor(SessionMessage.CursorMessage msg);

  }

  public abstract static class FileTransferEvent extends SessionEvent {

    public FileTransferEvent() {
      super(SessionMessage.MessageType.FILE_TRANS);
    }

    public abstract void onFileTransfer(SessionMessage.FileTransferMessage msg);

    public abstract void onFileTransferUpdate(SessionMessage.FileTransferMessage msg);
  }

  public abstract static class ProfileEvent extends SessionEvent {

    public ProfileEvent() {
      super(SessionMessage.MessageType.PROFILE);
    }

    public abstract void onProfile(SessionMessage.ProfileMessage msg);

  }

}
