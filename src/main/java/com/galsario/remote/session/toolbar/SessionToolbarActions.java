/*
 * Builds and drives a popup of session toolbar commands. createContentView inflates the layout and
 * attaches one ToolbarItem subclass to each command view. Item clicks send input, flip settings
 * through CommandChannelHolder or the controls object, or post numbered messages to the UI and
 * background handlers. Two sources keep the views current: updateStatus applies a settings object
 * to the blank-screen and lock-input toggles, and an Observer, registered only between onShown and
 * onHidden, applies per-item statuses from the StatusSource. Every item click except the chat one
 * ends by dismissing the popup.
 */
package com.galsario.remote.session.toolbar;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.galsario.remote.ChatActivity;
import com.galsario.remote.bean.SessionMessage.SrsSettingsJson;
import com.galsario.remote.clipboard.ClipboardSync;
import com.galsario.remote.input.KeyCodeMapper;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.command.CommandChannelHolder;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.view.R;
import com.galsario.remote.view.binding.ToolbarCommandsBinding;

import java.util.Observable;
import java.util.Observer;

public final class SessionToolbarActions extends PopupPresenter {

    /**
     * Stays null until createContentView runs; the observer checks it before touching any view.
     */
    private ToolbarCommandsBinding binding;

    /**
     * Supplies the status for each item index and the Observable whose notifications carry those
     * indices.
     */
    private final StatusUpdater.StatusSource statusProvider;

    /**
     * Maps each status index to one toolbar view. The notification's data is the Integer index,
     * statusProvider.getStatus gives that index's status, and StatusUpdater.applyStatus applies it
     * to the matching view. An index outside 0 to 8 changes no view but still recomputes the
     * separator.
     */
    private final Observer updateObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            if (binding == null) return;

            // A null payload skips both the status lookup and the separator update.
            Integer what = (Integer) data;
            if (what != null) {
                int status = statusProvider.getStatus(what);

                switch (what.intValue()) {
                    case 0: {
                        StatusUpdater.applyStatus(binding.viewOnly, status);
                        break;
                    }
                    case 1: {
                        StatusUpdater.applyStatus(binding.lockToolbar, status);
                        break;
                    }
                    case 2: {
                        StatusUpdater.applyStatus(binding.widgetsLayout, status);
                        break;
                    }
                    case 3: {
                        StatusUpdater.applyStatus(binding.blankScreen, status);
                        break;
                    }
                    case 4: {
                        StatusUpdater.applyStatus(binding.lockKbdMouse, status);
                        break;
                    }
                    case 5: {
                        StatusUpdater.applyStatus(binding.pasteClipboard, status);
                        break;
                    }
                    case 6: {
                        StatusUpdater.applyStatus(binding.cadel, status);
                        break;
                    }
                    case 7: {
                        StatusUpdater.applyStatus(binding.coEsc, status);
                        break;
                    }
                    case 8: {
                        StatusUpdater.applyStatus(binding.muteAudio, status);
                        break;
                    }
                }

                // The separator line is hidden only when the chat, pasteClipboard, coEsc and cadel
                // views are all GONE. If any one of them is visible, or only INVISIBLE, the
                // separator is shown.
                if (binding.chat.getVisibility() == View.GONE && binding.pasteClipboard.getVisibility() == View.GONE &&
                        binding.coEsc.getVisibility() == View.GONE && binding.cadel.getVisibility() == View.GONE) {
                    binding.line.setVisibility(View.GONE);
                } else binding.line.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Views, handlers, callbacks and controls all go to the base presenter; only the status source
     * is kept here, for the observer.
     */
    public SessionToolbarActions(View v, Handler ui, Handler back, BasePresenter.DismissCallback callback,
                                 SessionView.ViewListener viewListener, ToolbarControls controls, StatusUpdater.StatusSource source) {
        super(v, ui, back, callback, viewListener, controls);
        statusProvider = source;
    }

    @Override
    public void onClick(View v) {
        togglePopup();
    }

    @Override
    protected View createContentView() {
        log.trace("");

        // Inflating with a null root leaves the view unattached, so the popup can host it.
        binding = ToolbarCommandsBinding.bind(
                LayoutInflater.from(anchorView.getContext()).inflate(R.layout.session_toolbar_actions, null));

        // Only the blank-screen and lock-input items are kept in fields, because updateStatus must
        // reach them later; the other items are constructed and not stored.
        headerHolder = new ToggleNotifyAction(binding.blankScreen);
        checkHolder = new ToggleHideAction(binding.lockKbdMouse);
        new NoOpAction(binding.chat);
        new SendClipboardAction(binding.pasteClipboard);
        new SendKeyCodesAction(binding.coEsc);
        new ResetSettingsAction(binding.cadel);
        new ToggleFlagAction(binding.lockToolbar);
        new ExitAction(binding.widgetsLayout);
        new ToggleCursorAction(binding.viewOnly);
        new ToggleSoundAction(binding.muteAudio);

        // Re-applies the last settings given to updateStatus, because any earlier call ran while
        // both holders were still null and changed nothing. If no settings have arrived yet,
        // pendingState is null and both toggles are hidden.
        updateStatus(pendingState);

        return binding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Observation lasts only while the popup is shown, and onHidden removes this same observer
        // instance.
        statusProvider.getObservable().addObserver(updateObserver);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        statusProvider.getObservable().deleteObserver(updateObserver);
    }

    private ToggleNotifyAction headerHolder;
    private ToggleHideAction checkHolder;

    /**
     * Last settings passed to updateStatus, possibly null; read when the content view is built.
     */
    private SrsSettingsJson pendingState;

    /**
     * Applies the settings on uiHandler's thread. A field above zero checks the toggle, zero or
     * below unchecks it, and a null field or null settings hides the view. For example,
     * blankScreen 2 gives checked, 0 gives unchecked, and null gives GONE.
     */
    public void updateStatus(final SrsSettingsJson settings) {
        pendingState = settings;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The holders are null before createContentView runs, and then nothing is changed
                // here.
                if (headerHolder != null) {
                    if (settings != null && settings.blankScreen != null) {
                        ((CheckedTextView) headerHolder.view).setChecked(settings.blankScreen > 0);
                    } else {
                        headerHolder.view.setVisibility(View.GONE);
                    }
                }

                if (checkHolder != null) {
                    if (settings != null && settings.lockInput != null) {
                        ((CheckedTextView) checkHolder.view).setChecked(settings.lockInput > 0);
                    } else {
                        checkHolder.view.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private class SendClipboardAction extends ToolbarItem {
        public SendClipboardAction(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            log.trace("");

            // Reads the current clipboard text and sends it as text through InputUtil.
            String str = ClipboardSync.getInstance(v.getContext()).getText2();
            InputUtil.getInstance().sendText(str);
            dismissPopup();
        }
    }

    private class ResetSettingsAction extends ToolbarItem {
        public ResetSettingsAction(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            log.trace("");

            // Sends a fixed key combination through InputUtil, then closes the popup.
            InputUtil.getInstance().sendKeyCombo(1, 0);
            dismissPopup();
        }
    }

    private class ExitAction extends ToolbarItem {
        public ExitAction(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            // Only the message code goes to the UI handler, with no arguments or object.
            uiHandler.sendEmptyMessage(611);
            dismissPopup();
        }
    }

    private class SendKeyCodesAction extends ToolbarItem {
        public SendKeyCodesAction(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            log.trace("");

            // The view's tag holds the key sequence as a String. A missing tag sends nothing, but
            // the popup is still dismissed.
            try {
                if (v.getTag() != null) {
                    int keycodes[] = KeyCodeMapper.toKeyCodes((String) v.getTag());

                    // Every key goes down before any is released, so together they act as one held
                    // chord. For codes [A, B] the events are down A, down B, up A, up B.
                    for (int code : keycodes) {
                        InputUtil.getInstance().sendClick(KeyEvent.ACTION_DOWN, code);
                    }
                    for (int code : keycodes) {
                        InputUtil.getInstance().sendClick(KeyEvent.ACTION_UP, code);
                    }
                }
            } catch (Exception e) {
                /* A malformed key code tag is ignored */
            }

            dismissPopup();
        }
    }

    private class NoOpAction extends ToolbarItem {
        public NoOpAction(View v) {
            super(v);
        }

        /**
         * Opens the chat screen, and unlike the other items it leaves the popup open.
         */
        @Override
        public void onClick(View v) {
            log.trace("");
            v.getContext().startActivity(new Intent(v.getContext(), ChatActivity.class));
        }
    }

    private class ToggleHideAction extends ToolbarItem {
        public ToggleHideAction(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            log.trace("");

            // The state before the click decides the command: an unchecked view becomes checked
            // and setLockInput(true) is sent, and a checked one does the reverse.
            boolean isChecked = ((CheckedTextView) v).isChecked();
            ((CheckedTextView) v).setChecked(!isChecked);

            CommandChannelHolder.getInstance().setLockInput(!isChecked);
            dismissPopup();
        }

        @Override
        public Object getPayload() {
            // Reports the toggle's current checked state as a Boolean.
            return ((CheckedTextView) view).isChecked();
        }
    }

    private class ToggleNotifyAction extends ToolbarItem {
        public ToggleNotifyAction(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            log.trace("");

            // The same flip-then-send order as the hide action, but the new state goes to
            // setBlankScreen.
            boolean isChecked = ((CheckedTextView) v).isChecked();
            ((CheckedTextView) v).setChecked(!isChecked);

            CommandChannelHolder.getInstance().setBlankScreen(!isChecked);
            dismissPopup();
        }

        @Override
        public Object getPayload() {
            return ((CheckedTextView) view).isChecked();
        }
    }

    private class ToggleSoundAction extends ToolbarItem {
        public ToggleSoundAction(View v) {
            super(v);
            // The starting state comes from getPayload, which this class overrides. The cast
            // unboxes the Boolean from controls.isTablet().
            boolean selected = (Boolean) getPayload();
            ((CheckedTextView) v).setChecked(selected);
        }

        @Override
        public Object getPayload() {
            return controls.isTablet();
        }

        @Override
        public void onClick(View v) {
            log.trace("");

            CheckedTextView check = (CheckedTextView) v;
            boolean isChecked = !check.isChecked();
            check.setChecked(isChecked);

            // The new state goes to both handlers: the UI handler gets message 619 carrying it as
            // a Boolean, and the background handler gets 106 when checked or 107 when unchecked.
            uiHandler.obtainMessage(619, isChecked).sendToTarget();
            backgroundHandler.sendEmptyMessage(isChecked ? 106 : 107);

            dismissPopup();
        }
    }

    private class ToggleFlagAction extends ToolbarItem {
        public ToggleFlagAction(View v) {
            super(v);
            // Starts checked when controls.isWidescreen() is true.
            boolean selected = (Boolean) getPayload();
            ((CheckedTextView) v).setChecked(selected);
        }

        @Override
        public Object getPayload() {
            return controls.isWidescreen();
        }

        @Override
        public void onClick(View v) {
            log.trace("");

            CheckedTextView check = (CheckedTextView) v;
            boolean checked = !check.isChecked();
            check.setChecked(checked);

            // A click writes the new state through controls.setTablet, then sends message 615
            // without a payload.
            controls.setTablet(checked);

            uiHandler.sendEmptyMessage(615);
            dismissPopup();
        }
    }

    private class ToggleCursorAction extends ToolbarItem {
        public ToggleCursorAction(View v) {
            super(v);
            // Starts checked when controls.isFullscreen() is true.
            boolean selected = (Boolean) getPayload();
            ((CheckedTextView) v).setChecked(selected);
        }

        @Override
        public Object getPayload() {
            return controls.isFullscreen();
        }

        @Override
        public void onClick(View v) {
            log.trace("");

            CheckedTextView check = (CheckedTextView) v;
            boolean checked = !check.isChecked();
            check.setChecked(checked);

            // The new state is stored in controls before message 618 carries it to the UI handler.
            controls.setFullscreen(checked);
            uiHandler.obtainMessage(618, checked).sendToTarget();

            dismissPopup();
        }
    }
}
