/*
 * Callbacks a keyboard host implements to show, enable or set the mode of the keyboard, add or
 * remove keyboard types, and learn of dismissal.
 */
package com.galsario.remote.session.connect;

import com.galsario.remote.keyboard.mvp.controller.KeyboardPresenter;

public interface KeyboardListener {

  void onKeyboardDismissed();

  void setKeyboardMode(int mode);

  void addKeyboardItem(KeyboardPresenter.KeyboardType type);

  void setKeyboardVisible(boolean isVisible);

  void removeKeyboardItem(KeyboardPresenter.KeyboardType type);

  void setKeyboardEnabled(boolean b);

}
