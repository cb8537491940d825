/*
 * Stand-in for the AmbilWarna colour picker: ColorSelectorDialog's swatches; a tap is OK, closing
 * without one is cancel.
 */
package yuku.ambilwarna;

import android.content.Context;

import de.devmil.common.ui.color.ColorSelectorDialog;

public class AmbilWarnaDialog {
	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private final ColorSelectorDialog dialog;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		final AmbilWarnaDialog self = this;
		dialog = new ColorSelectorDialog(context, picked -> {
			self.dialog.dismiss();
			listener.onOk(self, picked);
		}, color);
		dialog.setOnCancelListener(d -> listener.onCancel(self));
	}

	public void show() {
		dialog.show();
	}
}
