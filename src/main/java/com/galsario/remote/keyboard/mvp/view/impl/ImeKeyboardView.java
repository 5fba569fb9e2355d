/*
 * Connects a target view to the system soft input and to a popup keyboard. ImeKeyboardView shows
 * and hides the input method. It builds the InputConnection after rewriting the editor flags,
 * which it picks from the default input method's name and the prediction setting. Key codes and
 * characters it receives go to a KeyboardInputImpl. The nested KeyboardPopupController inflates a
 * StKeyboardView into a PopupWindow pinned to the bottom of an anchor view and raised by the sum
 * of the registered margins. It reports shows, layout swaps, dismissals and size changes to its
 * listeners, and after a hide the next show builds a new view and popup.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.content.Context;
import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.inputmethodservice.Keyboard;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import com.galsario.remote.input.ComposingInputConnection;
import com.galsario.remote.input.ImeInputConnection;
import com.galsario.remote.input.SimpleInputConnection;
import com.galsario.remote.keyboard.mvp.controller.KeyboardCallback;
import com.galsario.remote.keyboard.mvp.controller.KeyboardSettings;
import com.galsario.remote.keyboard.mvp.presenter.KeyboardInput;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardInputImpl;
import com.galsario.remote.keyboard.mvp.view.KeyboardInputView;
import com.galsario.remote.keyboard.mvp.view.KeyboardInputView.MarginListener;
import com.galsario.remote.keyboard.mvp.view.KeyboardMvpView;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImeKeyboardView implements KeyboardInputView, KeyboardInputView.MarginListener,
        ImeInputConnection.TextInputListener {
    /**
     * Static so that the static nested option helper can log through the same tag.
     */
    private static final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    /**
     * Written only by onMarginChanged, from its second argument; isActive reports true while this
     * is above zero.
     */
    private int keyboardHeight;
    private int keyboardWidth;

    /**
     * Final and set to the normal type, so the only caller of createConnection always takes the
     * KEYBOARD_TYPE_NORMAL branch, which adds flags from the IME tables.
     */
    private final KeyboardType keyboardType = KeyboardType.KEYBOARD_TYPE_NORMAL;
    /**
     * Assigned in setup and read in onCreateInputConnection, so setup must run before an input
     * connection is requested.
     */
    private KeyboardSettings keyboardPresenter;
    private final KeyboardInput keyboardController = new KeyboardInputImpl();

    @Override
    public void setup(Context context, int keyboardId, KeyboardSettings presenter) {
        this.keyboardPresenter = presenter;

        // The field is created as a KeyboardInputImpl, so this cast always succeeds.
        KeyboardInputImpl keyboardController = (KeyboardInputImpl)this.keyboardController;
        keyboardController.setKeyboardType(keyboardId);
    }

    @Override
    public void attach(Context context) {
        // Every attach starts from a cleared controller state.
        keyboardController.clear();
    }

    @Override
    public void updateStickyKeys(List<Keyboard.Key> keys, KeyboardCallback callback) {
         keyboardController.setKeys(keys, callback);
    }

    @Override
    public boolean show(View view) {
        logger.trace("");
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so that showSoftInput has the focused view to serve. Failures
        // from the manager are logged, not thrown.
        view.requestFocus();
        if(imm != null) {
            try {
                imm.showSoftInput(view, 0);
            } catch(Exception e) {
                logger.error("showSoftInput Exception:\n", e);
            }
        }
        // Returns false whether or not the soft input appeared.
        return false;
    }

    @Override
    public boolean hide(View view) {
        logger.trace("");
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            try {
                // Hiding goes through the view's window token rather than the view, and it also
                // returns false in every case.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                logger.error("hideSoftInputFromWindow Exception:\n", e);
            }
        }
        return false;
    }

    @Override
    public boolean isActive() {
        // For example, a last call of onMarginChanged(0, 300) makes this true, and
        // onMarginChanged(0, 0) makes it false again.
        return keyboardHeight > 0;
    }

    @Override
    public boolean onKeyEvent(int keyCode, int flags) {
        return keyboardController.onKeyAction(keyCode, flags);
    }

    @Override
    public boolean onCharacter(char character) {
        return keyboardController.onCharacter(character);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return keyboardController.onKeyEvent(view, keyCode, event);
    }

    @Override
    public void onMarginChanged(int width, int height) {
        keyboardWidth = width;
        keyboardHeight = height;
    }

    @Override
    public InputConnection onCreateInputConnection(View view, EditorInfo editorInfo) {
        // The prediction setting is passed inverted. With prediction off the flag is true, which
        // selects ComposingInputConnection and the fireKeyboardOptions table; with prediction on
        // it selects SimpleInputConnection and defaultOptions.
        InputConnection inputConnection = InputConnectionFactory.createConnection(
                !keyboardPresenter.isImePrediction(), keyboardType, view, editorInfo);
        // Only an ImeInputConnection can report keys and characters back; registering this object
        // routes them into onKeyEvent and onCharacter.
        if(inputConnection != null && inputConnection instanceof ImeInputConnection) {
            ((ImeInputConnection)inputConnection).setListener(this);
        }
        return inputConnection;
    }

    @Override
    public MarginListener getMarginListener() {
        // Returning this object means margin updates arrive at onMarginChanged and change what
        // isActive reports.
        return this;
    }

    private static class InputConnectionFactory {
        private static InputConnection createConnection(boolean isGboard, KeyboardType keyboardType,
                                                 View view, EditorInfo editorInfo) {
            // The EditorInfo is rewritten before the connection object is built, so the input
            // method sees the adjusted types for this view.
            new ImeOptionsUpdater(isGboard, keyboardType).applyOptions(view.getContext(), editorInfo);
            return isGboard ? new ComposingInputConnection(view, false) :
                    new SimpleInputConnection(view, false);
        }

        private static class ImeOptionsUpdater {
            // Extra input type flags, chosen by matching the default IME's name
            private static final ImeOption[] fireKeyboardOptions = {
                    new ImeOption(".FireKeyboard",
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
                    new ImeOption(".",
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

                    )
            };

            /**
             * Used when the flag is false. Entries are tried in order by substring, so the
             * ".FireKeyboard" entry must stay ahead of ".", which matches any name containing a
             * dot and so serves as the fallback. Its TYPE_NULL is 0, so it adds nothing to the
             * input type.
             */
            private static final ImeOption[] defaultOptions = {
                    new ImeOption(".FireKeyboard",
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE),
                    new ImeOption(".",
                            InputType.TYPE_NULL
                    )
            };

            private static class ImeOption {
                /**
                 * Compared as a substring of the default input method id, not as an exact name.
                 */
                private final String imeName;
                private final int flags;

                private ImeOption(String imeName, int flags) {
                    this.imeName = imeName;
                    this.flags = flags;
                }
            }

            private final boolean fireKeyboard;
            private final KeyboardType keyboardType;

            private ImeOptionsUpdater(boolean fireKeyboard, KeyboardType keyboardType) {
                this.fireKeyboard = fireKeyboard;
                this.keyboardType = keyboardType;
            }

            /**
             * Returns the first entry whose imeName appears inside imeName, or null for a null
             * name or an empty table. For example, an id ending in "/.FireKeyboard" hits the first
             * entry, and "a.b/.OtherIme" hits the "." entry.
             */
            private static ImeOption findImeOption(String imeName, ImeOption imeOptions[]) {
                if(imeName == null || imeOptions == null || imeOptions.length == 0) {
                    return null;
                }

                logger.trace("imeName:{}", imeName);

                int len = imeOptions.length;
                for (int i = 0; i < len; i++) {
                    ImeOption imeOption = imeOptions[i];
                    if(imeName.indexOf(imeOption.imeName) != -1) {
                        return imeOption;
                    }
                }
                return null;
            }

            public void applyOptions(Context context, EditorInfo outAttrs) {
                logger.trace("before update, editorInfo inputType=0x{}, imeOptions=0x{}, privateImeOptions={}",
                        Integer.toHexString(outAttrs.inputType),
                        Integer.toHexString(outAttrs.imeOptions),
                        outAttrs.privateImeOptions);

                boolean fireKeyboard = this.fireKeyboard;
                // The secure setting may be null, in which case findImeOption returns null and no
                // extra flags are added.
                String imeName = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD);

                int typeOptions = 0;
                ImeOption imeOption = null;
                // Only the normal type looks up table flags. The normal case falls through to
                // default, and the other types keep just their base input class.
                switch (keyboardType) {
                    case KEYBOARD_TYPE_NORMAL:
                        imeOption = findImeOption(imeName,
                                fireKeyboard ? fireKeyboardOptions : defaultOptions);
                        if(imeOption != null) {
                            typeOptions |= imeOption.flags;
                        }
                    default:
                        break;
                }

                // These values replace the editor's imeOptions rather than adding to them.
                int imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                        | EditorInfo.IME_FLAG_NO_FULLSCREEN
                        | EditorInfo.IME_ACTION_DONE
                        ;

                // The input type is overwritten as well. For example, the normal type with the "."
                // entry of fireKeyboardOptions gives TYPE_CLASS_TEXT |
                // TYPE_TEXT_FLAG_NO_SUGGESTIONS | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, while with
                // defaultOptions it stays TYPE_CLASS_TEXT.
                outAttrs.inputType = keyboardType.inputType | typeOptions;
                outAttrs.imeOptions = imeOptions;
                logger.trace("after update, editorInfo inputType=0x{}, imeOptions=0x{}, privateImeOptions={}",
                        Integer.toHexString(outAttrs.inputType),
                        Integer.toHexString(outAttrs.imeOptions),
                        outAttrs.privateImeOptions);
            }
        }
    }

    /**
     * Each constant carries the base InputType bits that applyOptions ORs with any flags taken
     * from the tables.
     */
    public enum KeyboardType {
        KEYBOARD_TYPE_NORMAL(InputType.TYPE_CLASS_TEXT),
        KEYBOARD_TYPE_URL(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI),
        KEYBOARD_TYPE_PASSWORD(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),
        KEYBOARD_TYPE_NUMBER(InputType.TYPE_CLASS_NUMBER);

        private final int inputType;

        private KeyboardType(int inputType) {
            this.inputType = inputType;
        }
    }

    /**
     * Owns at most one StKeyboardView and one PopupWindow at a time. Both are null while hidden,
     * and hide discards both, so every show after a hide inflates a fresh view.
     */
    public static final class KeyboardPopupController implements KeyboardMvpView {
        private final Logger logger=LoggerFactory.getLogger("ST-Keyboard");
        private final Activity activity;

        private final int layoutResId;
        private final int keyboardResId;
        private final int id;

        /**
         * Bottom offsets keyed by the id passed to setMargin. Their sum lifts the popup above the
         * anchor's bottom edge.
         */
        private final SparseIntArray margins = new SparseIntArray();

        private KeyboardView.OnKeyboardActionListener keyActionListener;

        private SizeListener sizeListener;
        private StateListener stateListener;


        private StKeyboardView keyboardView;

        /**
         * Zero means no height was set. The Keyboard layout then uses the screen height, while the
         * view gets a height of 0, so StKeyboardView keeps the height the framework measures.
         */
        private int keyboardHeight;

        private ViewGroup parentView;

        private PopupWindow popupWindow;

        /**
         * The last notified size of the keyboard view
         */
        private int lastWidth;
        /**
         * Both start at 0, so a first report of 0x0 is treated as no change and no listener is
         * called.
         */
        private int lastHeight;

        public KeyboardPopupController(Context context, int id, int layoutId, int keyboardId) {
            // The context must be an Activity, because window metrics and popup placement go
            // through it; any other context fails this cast.
            activity = (Activity)context;
            this.id = id;
            layoutResId = layoutId;
            keyboardResId = keyboardId;
        }

        @Override
        public void setHeight(int height) {
            // Negative heights are ignored. A change made while hidden is applied on the next
            // show.
            if (height < 0)
                return;

            if (keyboardHeight != height) {
                keyboardHeight = height;

                logger.trace("id:{}, height:{}", id, height);

                if (isShowing()) {
                    updateKeyboard();
                }
            }
        }

        @Override
        public void setMargin(int id, int margin) {
            // SparseIntArray.get returns 0 for a missing id, so setting 0 for a new id counts as
            // no change and does not reposition the popup.
            if (margins.get(id) != margin) {
                logger.trace("id:{}, view:{}, margin:{}", this.id, id, margin);
                margins.put(id, margin);
                if (isShowing()) {
                    // Re-showing the popup moves it to the new total margin and notifies the size
                    // listener.
                    showPopup(popupWindow);
                }
            }
        }

        @Override
        public void clearMargins() {
            logger.trace("");
            // A showing popup is not moved here; the cleared offsets take effect at the next
            // showPopup.
            margins.clear();
        }

        @Override
        public void setSizeListener(SizeListener sizeListener) {
            this.sizeListener = sizeListener;
        }

        @Override
        public void setKeyActionListener(KeyboardView.OnKeyboardActionListener actionListener) {
            // The listener is kept even with no view, because showPopup attaches it to the view on
            // every show.
            this.keyActionListener = actionListener;
            if (keyboardView != null) {
                keyboardView.setOnKeyboardActionListener(actionListener);
                keyboardView.isShifted();
            }
        }

        @Override
        public void setStateListener(StateListener stateListener) {
            this.stateListener = stateListener;
        }

        @Override
        public Keyboard getKeyboard() {
            return keyboardView != null ? keyboardView.getKeyboard(): null;
        }

        /**
         * Inflates the layout, which must produce an StKeyboardView, and sizes its Keyboard to the
         * display width and the chosen height.
         */
        public View createKeyboardView(final Context ctx, int layoutId, int keyboardId, ViewGroup container) {
            logger.trace("id:{}", id);
            DisplayMetrics m = new DisplayMetrics();
            Activity act = (Activity) ctx;
            act.getWindowManager().getDefaultDisplay().getMetrics(m);
            int screenWidth = m.widthPixels;
            // Falls back to the screen height from ViewUtils when keyboardHeight is 0.
            int screenHeight = keyboardHeight == 0? ViewUtils.getScreenHeight(act, false, 0) : keyboardHeight;

            StKeyboardView kbdView = (StKeyboardView) LayoutInflater.from(ctx).inflate(layoutId, null, false);
            kbdView.setWidth(screenWidth);
            // The view receives keyboardHeight itself, even when it is 0, not the fallback used
            // for the Keyboard.
            kbdView.setHeight(keyboardHeight);
            kbdView.setKeyboard(new Keyboard(ctx, keyboardId, 0, screenWidth, screenHeight));

            // Kept hidden until showPopup makes it visible and enabled.
            kbdView.setVisibility(View.GONE);

            return kbdView;
        }

        @Override
        public void reset() {
            logger.trace("");
            if (keyboardView != null) {
                // Dropping the view forces the next show to inflate a new one. A popup that is
                // already shown is not dismissed here.
                keyboardView = null;
            }
            margins.clear();
        }

        @Override
        public boolean show(View anchorView) {
            logger.trace("id:{}", id);
            // A second show while visible changes nothing and returns false.
            if (isShowing()) {
                logger.trace("already in show, skip");
                return false;
            }

            // The anchor must be a ViewGroup. It is kept for later showPopup calls from setMargin
            // and updateKeyboard.
            parentView = (ViewGroup) anchorView;

            // Building only happens when there is no popup. Since hide nulls both popup and view,
            // the reuse branch runs only when a view exists without a popup.
            if (popupWindow == null) {
                if (keyboardView == null) {
                    keyboardView =
                            (StKeyboardView) createKeyboardView(activity, layoutResId, keyboardResId, parentView);
                } else {
                    DisplayMetrics m = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(m);

                    int screenWidth = m.widthPixels;
                    int screenHeight = (keyboardHeight == 0? ViewUtils.getScreenHeight(activity, false, 0) : keyboardHeight);

                    // The keyboard is rebuilt only when the display width or the stored height
                    // differs from what the view was sized with. For example, a rotation from 1080
                    // to 1920 pixels of width triggers a rebuild.
                    if (screenWidth != keyboardView.getAvailableWidth() || keyboardHeight != keyboardView.getAvailableHeight()) {
                        Keyboard keyboard = new Keyboard(activity, keyboardResId, 0, screenWidth, screenHeight);
                        keyboardView.setKeyboard(keyboard);
                        keyboardView.setWidth(screenWidth);
                        keyboardView.setHeight(keyboardHeight);
                        keyboardView.refreshLayout();
                    }
                }

                // The popup spans the parent's width with keyboardHeight as its height and starts
                // unfocusable.
                popupWindow = new PopupWindow(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
                // Without focus the popup leaves key input with the target view, and outside
                // touches do not close it.
                popupWindow.setFocusable(false);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            // Placement, visibility and listener attachment all happen inside showPopup, before
            // onShown is reported.
            showPopup(popupWindow);

            if (stateListener != null) {
                stateListener.onShown(id, keyboardView.getKeyboard());
                logger.trace("id:{}, onKeyboardShown", id);
            }

            return true;
        }

        @Override
        public boolean hide(View anchorView) {
            logger.trace("id:{}", id);
            // Hiding when nothing is shown returns false and leaves the listeners untouched.
            if (!isShowing()) {
                return false;
            }

            if (keyboardView != null) {
                keyboardView.setVisibility(View.GONE);
                keyboardView.setEnabled(false);
                // A 0x0 size is reported before the popup goes away, so listeners can drop the
                // space the keyboard took.
                notifySizeChanged(id, 0, 0);

                logger.trace("removeOnGlobalLayoutListener:{}", globalLayoutListener);
                // Uses the removal method for the running API level, because
                // removeOnGlobalLayoutListener exists only from JELLY_BEAN on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    keyboardView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                } else {
                    keyboardView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                }

                // The view is detached from the action listener before it is dropped; the stored
                // listener stays for the next show.
                keyboardView.setOnKeyboardActionListener(null);
                if (stateListener != null) {
                    stateListener.onDismissed(id, keyboardView.getKeyboard());
                    logger.trace("id:{}, onKeyboardDismiss", id);
                }
            }

            if (popupWindow != null) {
                try {
                    // A failed dismiss is only logged, so the popup and view are still cleared
                    // below.
                    popupWindow.dismiss();
                } catch (Exception e) {
                    logger.error("Hide customized kbd exception:\n", e);
                }

                popupWindow = null;
            }

            // Clearing the view here means the next show inflates a fresh one.
            keyboardView = null;

            return true;
        }

        @Override
        public boolean isShowing() {
            // True only while a popup exists and the window reports that it is showing.
            return (popupWindow != null) && popupWindow.isShowing();
        }

        @Override
        public void updateKeyboard() {
            logger.trace("");
            if (!isShowing())
                return;

            if (keyboardView != null) {
                // The old keys are captured before the swap, so sticky keys that are on can be
                // carried over to the new layout.
                List<Keyboard.Key> stickyKeys = keyboardView.getKeyboard().getKeys();
                Keyboard oldKeyboard = keyboardView.getKeyboard();

                DisplayMetrics m = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(m);
                int screenWidth = m.widthPixels;
                int screenHeight = (keyboardHeight == 0? ViewUtils.getScreenHeight(activity, false, 0) : keyboardHeight);

                // For example, after setHeight moves keyboardHeight from 600 to 700, the view
                // still reports 600. A 700-pixel Keyboard is built, the view height becomes 700,
                // the sticky states are copied and the popup is re-shown at the new height.
                if (screenWidth != keyboardView.getAvailableWidth() || keyboardHeight != keyboardView.getAvailableHeight()) {
                    Keyboard newKeyboard = new Keyboard(activity, keyboardResId, 0, screenWidth, screenHeight);
                    keyboardView.setKeyboard(newKeyboard);
                    keyboardView.setWidth(screenWidth);
                    keyboardView.setHeight(keyboardHeight);
                    keyboardView.refreshLayout();
                    applyStickyKeys(stickyKeys);

                    if (stateListener != null) {
                        stateListener.onKeyboardSwapped(id, oldKeyboard, newKeyboard);
                    }

                    // Re-showing the popup applies the new height to the window itself.
                    showPopup(popupWindow);
                }
            }
        }

        @Override
        public void invalidateKeys() {
            logger.trace("");
            if (keyboardView != null) {
                keyboardView.invalidateAllKeys();
            }
        }

        /**
         * Turns on a new key for every old key that is both sticky and on. The new key is the
         * first one with the same first code, and keys with null codes are skipped. The view is
         * redrawn afterwards.
         */
        private void applyStickyKeys(List<Keyboard.Key> stickyKeys) {
            if (stickyKeys == null || keyboardView == null ||
                    keyboardView.getKeyboard() == null) return;

            for (Keyboard.Key stickyKey : stickyKeys) {
                if (stickyKey.sticky && stickyKey.on) {
                    for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
                        if (stickyKey.codes != null && key.codes != null &&
                                stickyKey.codes[0] == key.codes[0]) {
                            key.on = true;
                            break;
                        }
                    }
                }
            }

            keyboardView.invalidateAllKeys();
        }

        /**
         * Sums every stored margin. For example, entries of 40 and 60 give 100.
         */
        private int getTotalMargin() {
            int sizeY = 0;
            for (int i = 0; i < margins.size(); i++) {
                sizeY += margins.get(margins.keyAt(i));
            }
            return sizeY;
        }

        private void showPopup(PopupWindow w) {
            logger.trace("id:{}", id);
            if (w == null) {
                logger.warn("showPopup IllegalState, null PopupWindow");
                return;
            }

            if (keyboardView == null) {
                logger.warn("showPopup IllegalState, null keyboardView");
                return;
            }

            // The global layout listener is removed first so that adding it again below never
            // registers it twice. An IllegalStateException from a dead tree observer is only
            // logged.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    keyboardView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                } else {
                    keyboardView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                }
            } catch (IllegalStateException e) {
                logger.error("showPopup exception:\n", e);
            }

            // The popup is moved by dismissing it and showing it again at the new offset.
            w.dismiss();

            int totalMargin = getTotalMargin();
            // On API 24 the position is given from the top-left. With a screen height of 1920, a
            // height of 600 and margins of 100, y is 1920 - 600 - 100 = 1220.
            if (Build.VERSION.SDK_INT == 24) {
                w.showAtLocation(parentView, 0, 0,
                        ViewUtils.getScreenHeight(activity, false, 0) - keyboardHeight - totalMargin);
                w.update(-1, keyboardHeight);
            } else {
                // On other levels, BOTTOM gravity treats totalMargin as the distance up from the
                // bottom edge, and update forces the height to keyboardHeight.
                w.showAtLocation(parentView, Gravity.BOTTOM, 0, totalMargin);
                w.update(0, totalMargin, -1, keyboardHeight, true);
            }

            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setEnabled(true);
            // Once the layout listener is attached, every layout pass reports the view's stored
            // size through notifySizeChanged.
            keyboardView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            keyboardView.setOnKeyboardActionListener(keyActionListener);

            if (sizeListener != null) {
                // The summed margin is reported on every showPopup call, even when it has not
                // changed.
                sizeListener.onMarginChanged(id, totalMargin);
            }
        }

        private void notifySizeChanged(int id, int widthPixels, int heightPixels) {
            logger.trace("viewId:{}, width:{}, height:{}", id, widthPixels, heightPixels);
            // Only a change from the last reported pair reaches the listener. For example,
            // 1080x600 twice in a row is reported once.
            if (lastWidth != widthPixels || lastHeight != heightPixels) {
                lastWidth = widthPixels;
                lastHeight = heightPixels;

                if (sizeListener != null)
                    sizeListener.onSizeChanged(id, widthPixels, heightPixels);
            }
        }

        private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (keyboardView != null) {
                    // The stored available width and height are reported, not the sizes measured
                    // by the framework.
                    notifySizeChanged(id, keyboardView.getAvailableWidth(), keyboardView.getAvailableHeight());
                }
            }
        };

        /**
         * Hides the popup and drops the listeners; KeyboardPresenterImpl calls it when it is released.
         */
        @Override
        public void release() {
            // hide runs before the listeners are cleared, so stateListener still receives
            // onDismissed and sizeListener the 0x0 size.
            hide(parentView);
            sizeListener = null;
            stateListener = null;
            keyActionListener = null;
        }
    }
}
