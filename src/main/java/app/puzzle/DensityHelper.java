/*
 * Converts dp to whole pixels with the scaled density of the given DisplayMetrics; for example,
 * scaledDensity 2.0 turns 12 into 24, and halves are rounded up.
 */
package app.puzzle;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityHelper {
	public Context			context;
	public DisplayMetrics	metrics;
	public static DensityHelper instance;

	
	public DensityHelper(Context context, DisplayMetrics metrics) {
		this.context = context;
		this.metrics = metrics;
		
		SettingsDatabase settings = new SettingsDatabase(this.context);
		settings.getSetting("padding", 0);
	}

	public int toPixels(int dp) {
		return Math.round(this.metrics.scaledDensity * dp);
	}
}
