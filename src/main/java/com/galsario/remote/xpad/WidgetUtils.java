/*
 * Static helpers for gamepad widgets: input filters for names, a factory that creates and binds a
 * widget per device type, capturing and saving a view as a bitmap, and button drawables that layer
 * a background with a modifier-key combination icon. createButtonDrawable checks the icon against
 * the primary key, then createDrawable looks up the combination icon whose name buildCombineName
 * derives from the modifiers.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.keymap2.KeyBinding;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetUtils {
	private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

	/**
	 * Any of these in an insertion makes the second filter drop the whole insertion.
	 */
	private static String[] forbiddenChars = { "\\", "/", ":", "*", "?", "\"", "<", ">", "|", ";", "\n" };
	private static int maxLength = 20;

	private static class MaxLengthFilter implements InputFilter {
		private int maxLength;

		public MaxLengthFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Free room is the limit minus the text kept after the replacement; e.g. limit 20,
			// dest length 18 with 3 selected characters replaced gives 20 - 15 = 5.
			int freeCharCount = maxLength - (dest.length() - (dend - dstart));
			// An empty result drops the insertion and null keeps it unchanged; otherwise it is cut
			// to the free count, e.g. 5 typed characters with 2 free keep the first 2.
			if (freeCharCount <= 0)
				return "";
			if (freeCharCount >= (end - start))
				return null;
			return source.subSequence(start, start + freeCharCount);
		}
	}

	public static InputFilter[] createInputFilters() {
		// Filters run in array order, so the length cut happens before the character check sees
		// the source.
		InputFilter[] filters = {
			new MaxLengthFilter(maxLength),
			new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					for (int i = 0, iSize = forbiddenChars.length; i < iSize; ++i) {
						// Checks the whole source text, not only start..end, and a match drops the
						// insertion instead of stripping the character.
						if (source.toString().indexOf(forbiddenChars[i]) >= 0)
							return "";
					}
					return null;
				}
			}
		};

		return filters;
	}

	/**
	 * Each widget is bound to host and info before it is returned; JOYSTICK and TRACKPOINT share
	 * one widget class, and unlisted types throw IllegalArgumentException.
	 */
	public static XPadWidget createWidget(XPadHost host, WidgetInfo info) {
		switch (info.getDeviceType()) {
			case BUTTON: {
				ButtonWidget widget = new ButtonWidget();
				widget.bind(host, info);
				return widget;
			}

			case JOYSTICK:
			case TRACKPOINT: {
				JoystickWidgetFactory widget = new JoystickWidgetFactory();
				widget.bind(host, info);
				return widget;
			}

			case SCROLLBAR: {
				ScrollbarWidgetFactory widget = new ScrollbarWidgetFactory();
				widget.bind(host, info);
				return widget;
			}

			case SCROLLWHEEL: {
				ScrollWheelWidgetFactory widget = new ScrollWheelWidgetFactory();
				widget.bind(host, info);
				return widget;
			}

			case NUMERICKEYPAD: {
				NumericKeypadWidgetFactory widget = new NumericKeypadWidgetFactory();
				widget.bind(host, info);
				return widget;
			}

			default: {
				throw new IllegalArgumentException("unknown widget: " + info.getDeviceType());
			}
		}
	}

	public static XPadWidget createDeviceWidget(Context context, DeviceInfo info) {
		switch (info.getDeviceType()) {
			default: {
				throw new IllegalArgumentException("unknown device: " + info.getDeviceType());
			}
		}
	}

	/**
	 * Saves the captured bitmap to local storage.
	 *
	 * @param bitmap The bitmap to be saved
	 * @param fileName Path and filename of the bitmap location of this file
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName) {
		File file = new File(fileName);
		// Any existing file is deleted first; errors below are logged, not rethrown.
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so quality 100 does not change the output.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			LOG.warn("GamepadUtil::saveBitmap exception:\n", e);
		}
	}

	/**
	 * @return The captured bitmap of the view, scaled to a fixed height
	 */
	public static Bitmap captureView(final View view) {
		final int imgHeight = 180;

		// Scales to a 180-pixel height, keeping the aspect ratio; e.g. a 720 by 360 view gives
		// scale 0.5 and a 360 by 180 bitmap.
		float scale = (float) imgHeight / (float) view.getHeight();
		int imgWidth = (int) (view.getWidth() * scale);
		Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(scale, scale);
		int density = view.getResources().getDisplayMetrics().densityDpi;
		canvas.setDensity(density);
		// RGB_565 has no alpha, so the bitmap is filled white before the view draws over it.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Combine button icon with key name and layer up them.
	 * 
	 * @param iconId - Icon drawable id if exist
	 * @param cfgInfo - Key configure info
	 * @param view - The view for showing the icon
	 */
	public static Drawable createDrawable(int iconId, EditorButtonInfo cfgInfo, View view) {
		DrawableResolver resolver = new DrawableResolver(view.getContext());
		String customizedKey = buildCombineName(cfgInfo);
		int customizedKeyIcon = resolver.getDrawableId(customizedKey);
		// Layering needs both ids; with zero insets both layers fill the bounds, combination icon
		// on top. Otherwise the plain icon is returned, or null for id 0.
		if (0 != customizedKeyIcon && 0 != iconId) {
			// Combine icon drawable and key text drawable for LayerDrawable
			Drawable[] array = { view.getResources().getDrawable(iconId),
			                     view.getResources().getDrawable(customizedKeyIcon) };
			LayerDrawable layerDrawable = new LayerDrawable(array);
			layerDrawable.setLayerInset(0, 0, 0, 0, 0);
			layerDrawable.setLayerInset(1, 0, 0, 0, 0);
			return layerDrawable;
		} else {
			return 0 != iconId ? view.getResources().getDrawable(iconId) : null;
		}
	}

	/**
	 * Maps the buttonInfo into the resource string.
	 *
	 * @param buttonInfo the button whose modifier keys are mapped
	 * @return The resource name string
	 */
	@SuppressWarnings("deprecation")
	public static String buildCombineName(EditorButtonInfo buttonInfo) {
		String prefix = (3 == buttonInfo.getSystemInfo()) ? "csg_m_combine_" : "csg_w_combine_";
		// Each modifier group adds its own weight (CTRL 2, ALT or OPTION 5, SHIFT 9, MAC or
		// LEFT_WIN 13), and all 16 combinations give different sums from 0 to 29.
		int csgIdx = 0;
		if (buttonInfo.containsEventCode(EventCode.KEYCODE_LEFT_CTRL) ||
				buttonInfo.containsEventCode(EventCode.KEYCODE_RIGHT_CTRL))
			csgIdx += 2;
		if (buttonInfo.containsEventCode(EventCode.KEYCODE_LEFT_ALT) ||
				buttonInfo.containsEventCode(EventCode.KEYCODE_RIGHT_ALT) ||
				buttonInfo.containsEventCode(EventCode.KEYCODE_OPTION))
			csgIdx += 5;
		if (buttonInfo.containsEventCode(EventCode.KEYCODE_LEFT_SHIFT) ||
				buttonInfo.containsEventCode(EventCode.KEYCODE_RIGHT_SHIFT))
			csgIdx += 9;
		if (buttonInfo.containsEventCode(EventCode.KEYCODE_MAC) ||
				buttonInfo.containsEventCode(EventCode.KEYCODE_LEFT_WIN))
			csgIdx += 13;
		// The sum becomes two digits: CTRL plus SHIFT is 11, suffix 11; CTRL alone is 2, suffix
		// 02.
		return prefix + csgIdx / 10 + csgIdx % 10;
	}

	public static Drawable createButtonDrawable(int resourceId, int backgroundId, ButtonInfo info, View view) {
		// Only build the drawable if resourceId is the icon of the primary key
		EditorButtonInfo btnInfo = new EditorButtonInfo(info);
		// Otherwise backgroundId, not resourceId, becomes the base layer in createDrawable.
		if (resourceId != KeyBinding.iconFor(btnInfo.getPrimaryEvent().eCode))
			return null;
		return createDrawable(backgroundId, btnInfo, view);
	}
}
