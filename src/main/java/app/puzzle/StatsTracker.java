/*
 * Keeps per-name statistics (minimum, maximum, sum, count) and plain counters as integer settings,
 * stored under the name plus the suffix Min, Max, Sum or Count. All access goes through
 * getSettings, which creates the SettingsDatabase once from contextRef. contextRef must therefore
 * hold a context before the first call unless settings has already been assigned.
 */
package app.puzzle;

import android.content.Context;

import java.lang.ref.WeakReference;

/*
 * Klasse zur Vereinfachten genmeinsamen Benutzung von Statistik Datenfeldern
 */
public final class StatsTracker {

	public SettingsDatabase	settings	= null;

	public WeakReference<Context> contextRef;


	public static StatsTracker	instance;

	public StatsTracker() {
		
	}
	
	public StatsTracker(Context context) {
		this.contextRef = new WeakReference<Context>(context); 
	}
	
	public static StatsTracker getInstance() {
		if (StatsTracker.instance == null) {
			StatsTracker.instance = new StatsTracker();
		}
		return StatsTracker.instance;
	}

	public SettingsDatabase getSettings() {
		if (this.settings == null) {
			this.settings = new SettingsDatabase(this.contextRef.get());
		}
		return this.settings;
	}

	/*
	 * Speichert einen bestimmten Wert in die Statistik ein.
	 */
	public void recordValue(String name, int value) {
		// -1 means no minimum has been recorded yet, so a recorded value of -1 is replaced by the
		// next value.
		int min = this.getSettings().getSetting(name + "Min", -1);
		int max = this.getSettings().getSetting(name + "Max", 0);
		int sum = this.getSettings().getSetting(name + "Sum", 0);
		int count = this.getSettings().getSetting(name + "Count", 0);

		if (min == -1 || min > value) {
			min = value;
		}

		if (max < value) {
			max = value;
		}

		sum += value;

		count++;

		this.getSettings().putSetting(name + "Min", min);
		this.getSettings().putSetting(name + "Max", max);
		this.getSettings().putSetting(name + "Sum", sum);
		this.getSettings().putSetting(name + "Count", count);
	}

	/*
	 * Berechnet den Durchschnitt der verzeichneten Daten
	 */
	public int getAverage(String name) {
		int sum = this.getSettings().getSetting(name + "Sum", 0);
		int count = this.getSettings().getSetting(name + "Count", 0);

		if (count == 0) {
			return 0;
		}

		// Integer division truncates, so sum 10 over count 4 gives 2.
		return sum / count;
	}

	/*
	 * Verändert einen verzeichneten Wert um delta
	 */
	public void increment(String name, int delta) {
		// A missing counter starts at 0, so the first increment by 3 stores 3.
		int current = this.getSettings().getSetting(name, 0);
		current += delta;

		this.getSettings().putSetting(name, current);
	}

}
