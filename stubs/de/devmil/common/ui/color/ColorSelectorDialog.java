/*
 * Stand-in for the devmil colour picker: a dialog with a row of colour swatches, the current colour
 * first. Each swatch tapped is reported to the listener at once; the dialog stays open until the
 * user closes it.
 */
package de.devmil.common.ui.color;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorSelectorDialog extends AlertDialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorSelectorDialog(Context context, final OnColorChangedListener listener, int initialColor) {
		super(context);
		LinearLayout swatches = new LinearLayout(context);
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		for (final int color : new int[] {initialColor, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
				Color.CYAN, Color.BLUE, Color.MAGENTA}) {
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(v -> listener.colorChanged(color));
			swatches.addView(swatch, new LinearLayout.LayoutParams(0, size, 1));
		}
		setView(swatches);
	}
}
