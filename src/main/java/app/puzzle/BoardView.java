/*
 * Abstract Android view base that draws a bridge puzzle board: islands as filled, outlined squares
 * labelled with their number, bridges as single or parallel lines, and an optional two-band strip
 * along the bottom edge. applyColorScheme creates fillPaint, textPaint, outlinePaint and
 * highlightPaint and loads the colours for the scheme number stored in SettingsDatabase. Until it
 * runs those paints are null, so it must come before setRadius, drawIsland or drawBridges.
 * Subclasses override screenX and screenY to turn grid positions into pixels, and drawBridges uses
 * them for both ends of every line.
 */
package app.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class BoardView extends View {


	/*
	 * Verschiedene Farben / Farbschemen
	 */
	public int			backgroundColor		= 0xffaaaaaa;
	/**
	 * Stroke paint for island borders, 3 pixels wide; its colour comes only from applyColorScheme.
	 */
	public Paint			outlinePaint;
	/**
	 * Stroke paint drawBridges uses for wanted (marked) bridges when a markPaint argument is
	 * passed.
	 */
	public Paint			highlightPaint;

	/**
	 * Colour pair for islands whose state is neither 1 nor 2; drawIsland copies the pair into
	 * fillPaint and textPaint on every call, and applyColorScheme overwrites it.
	 */
	public int			defaultFillColor	= 0xff0a0030;
	public int			defaultTextColor	= 0xffffffff;

	/**
	 * Colour pair drawIsland uses for state 2.
	 */
	public int			pendingFillColor	= 0xff600a00;
	public int			pendingTextColor	= 0xffffffff;

	/**
	 * Colour pair drawIsland uses for state 1.
	 */
	public int			completeFillColor	= 0xff0a6400;
	public int			completeTextColor	= 0xffffffff;

	public Paint			fillPaint;
	public Paint			textPaint;
	/**
	 * Half the side of an island square in pixels; it also sets the text size and the spacing of
	 * parallel bridges. Set it through setRadius so the text size follows.
	 */
	public int			radius;

	public boolean		show3DLine			= true;
	/**
	 * Height in pixels of each band drawn by drawShadow. With the default 0, both rectangles lie
	 * at or below the bottom edge, so nothing visible is drawn.
	 */
	public int			shadowHeight		= 0;

	/**
	 * These two colours reach their paints only in the constructor, so assigning new values later
	 * leaves lightLinePaint and darkLinePaint unchanged.
	 */
	public int			lightLineColor		= 0xff808080;
	public int			darkLineColor		= 0xffcccccc;

	public Paint			lightLinePaint;
	public Paint			darkLinePaint;

	/*
	 * Spielobjekt
	 */
	public Board			game				= null;

	/*
	 * Objekt zum Erfragen von Einstellungen via Datenbank
	 */
	public SettingsDatabase	settings;

	/*
	 * Konstruktor, initialisiert ein paar Objekte
	 */
	public BoardView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		// Settings source that applyColorScheme reads the scheme number from.
		this.settings = new SettingsDatabase(context);

		// Single Rect that drawIsland refills on each call to measure the label.
		this.textBounds = new Rect();

		this.lightLinePaint = new Paint();
		this.darkLinePaint = new Paint();

		this.lightLinePaint.setColor(this.lightLineColor);
		this.darkLinePaint.setColor(this.darkLineColor);
	}

	/*
	 * Zeichnet, falls eingeschaltet, einen zusätzlichen 3-dimensionalen
	 * Effekt am unteren Bildschirmrand
	 */
	public final void drawShadow(Canvas c) {
		if (!this.show3DLine) {
			return;
		}

		// The light band runs from 2×shadowHeight above the bottom to one pixel below shadowHeight
		// above it, so it overlaps the dark band by one row; canvas height 800 with shadowHeight 5
		// gives light 790–796 and dark 795–800.
		c.drawRect(0, c.getHeight() - this.shadowHeight * 2, c.getWidth(),
				c.getHeight() - this.shadowHeight + 1, this.lightLinePaint);

		c.drawRect(0, c.getHeight() - this.shadowHeight, c.getWidth(),
				c.getHeight(), this.darkLinePaint);
	}

	/*
	 * Methode zum Zeichnen einer einzelnen Insel
	 */
	public Rect	textBounds;

	/**
	 * x and y are the screen centre of the island. State 1 picks the complete colours, 2 the
	 * pending colours, and any other value the defaults. The square is filled first and then
	 * stroked with the same bounds so the outline sits on top.
	 */
	public final void drawIsland(int x, int y, int state, int number, Canvas c) {
		if (state == 1) {
			this.fillPaint.setColor(this.completeFillColor);
			this.textPaint.setColor(this.completeTextColor);
		} else if (state == 2) {
			this.fillPaint.setColor(this.pendingFillColor);
			this.textPaint.setColor(this.pendingTextColor);
		} else {
			this.fillPaint.setColor(this.defaultFillColor);
			this.textPaint.setColor(this.defaultTextColor);
		}
		c.drawRect(x - this.radius, y - this.radius, x + this.radius, y + this.radius,
				this.fillPaint);
		c.drawRect(x - this.radius, y - this.radius, x + this.radius, y + this.radius,
				this.outlinePaint);

		String text = Integer.toString(number);
		this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
		// Centres the label: x moves left by half the text's right bound, and the baseline drops
		// by half the (negative) top bound. For example, bounds right 20 and top -14 at (100,100)
		// draw at (90,107).
		c.drawText(text, x - this.textBounds.right / 2, y - this.textBounds.top / 2, this.textPaint);
	}

	/*
	 * Methode zum Zeichnen einer Brücke zwischen zwei bekannten Inseln
	 */
	public final void drawBridges(Island startIsland, Canvas c, Paint markPaint, Paint linePaint,
			Paint broken) {
		// Draws each bridge of one island. The count is the wanted number, or the built number
		// when linePaint is given and more bridges are built than wanted. Only neighbours to the
		// right or below are drawn, so calling this for every island draws each bridge once.
		int x = startIsland.posX;
		int y = startIsland.posY;

		int screenX = this.screenX(x, y);
		int screenY = this.screenY(x, y);

		boolean handleBuilt = linePaint != null;
		// markPaint dient nur als Schalter, gezeichnet wird mit highlightPaint
		boolean handleMarking = markPaint != null;
		// Broken colouring needs game for islandCount, so it is disabled without a game.
		boolean handleBroken = broken != null && this.game != null;

		int bridges;
		Paint paint;
		int index;

		for (int dir : startIsland.directions) {
			index = startIsland.getWanted(dir);

			if (handleBuilt && startIsland.getBuilt(dir) > index) {
				bridges = startIsland.getBuilt(dir);
			} else {
				bridges = index;
			}

			// Directions with nothing wanted or built are skipped before the neighbour is looked
			// up.
			if (bridges == 0)
				continue;

			Island endIsland = startIsland.getNeighbor(dir);

			// Betrachtet werden nur Brücken, die nach unten oder rechts weisen
			if (endIsland.posX < x || endIsland.posY < y)
				continue;

			// For a single wanted bridge with marking on, broken is used only when the island's
			// group has between 1 and islandCount-1 members and no free bridges left. For example,
			// 4 of 10 islands with sum 0 get broken; otherwise highlightPaint is used.
			if (bridges == 1) {
				// Einfache Brücke
				if (handleMarking && index == 1) {
					// Wenn die Brücke gewünscht ist, wird die Farbe
					// überprüft
					if (!handleBroken || startIsland.getGroupSize() < 1 || startIsland.getGroupSize() >= this.game.islandCount
							|| startIsland.getGroupSum() != 0) {
						paint = this.highlightPaint;
					} else {
						paint = broken;
					}
				} else {
					paint = linePaint;
				}
				int endIslandScreenX = this.screenX(endIsland.posX, endIsland.posY);
				int endIslandScreenY = this.screenY(endIsland.posX, endIsland.posY);

				c.drawLine(screenX, screenY, endIslandScreenX, endIslandScreenY, paint);
			} else {
				// Mehrere Brücken in eine Richtung-> Parallele Linien im
				// Abstand von radius / 3

				int endIslandScreenX = this.screenX(endIsland.posX, endIsland.posY);
				int endIslandScreenY = this.screenY(endIsland.posX, endIsland.posY);

				// Bestimmung der Orthogonalen
				int newX = endIslandScreenX - screenX;
				int newY = endIslandScreenY - screenY;
				// Normalisierung
				float newLength = (float) Math.sqrt(newY * newY + newX * newX);

				// The offset takes dy for x and dx for y, so a horizontal bridge is spread
				// vertically. With radius 30 and dx 100: tempX 0, tempY 10. Two bridges give yOffs
				// 5 and lines at y-5 and y+5; three give yOffs 10 and lines at -10, 0 and +10.
				float tempX = (float) Math.floor(newY / newLength * radius / 3.0F);
				float tempY = (float) Math.floor(newX / newLength * radius / 3.0F);
				float xOffs = (float) Math.floor(tempX * (bridges - 1) / 2.0F);
				float yOffs = (float) Math.floor((bridges - 1) * tempY / 2.0F);
				for (int i = 0; i < bridges; i++) {
					// The first index lines (the wanted ones) use the marking colours; lines built
					// beyond the wanted count use linePaint.
					if (handleMarking && index > i) {
						// Markieren wie bei einer Brücke
						paint = this.highlightPaint;
						if (handleBroken && startIsland.getGroupSize() > 0
								&& startIsland.getGroupSize() < this.game.islandCount
								&& startIsland.getGroupSum() == 0) {
							paint = broken;
						}
					} else {
						paint = linePaint;
					}

					c.drawLine(screenX - xOffs + i * tempX, screenY - yOffs + i * tempY,
							endIslandScreenX - xOffs + i * tempX, endIslandScreenY - yOffs + i
									* tempY, paint);
				}
			}

		}
	}

	/*
	 * Funktionen zur Koordinatenverrechnung Werden hier nur übernommen, und von
	 * abgeleiteten Klassen überschrieben zum anpassen
	 */
	public int screenX(int x, int y) {
		// Identity mapping by default: grid coordinates are used as pixels unless a subclass
		// overrides this.
		return x;
	}

	public int screenY(int x, int y) {
		return y;
	}

	/*
	 * Erstellt die Zeichenobjekte und lädt das eingestellte Farbschema
	 */
	public void applyColorScheme() {
		// Farbeinstellungen

		this.fillPaint = new Paint();
		// Every call builds new Paint objects, so the text size set by setRadius is lost and
		// setRadius has to be called again afterwards.
		this.fillPaint.setStyle(Paint.Style.FILL);

		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.highlightPaint.setStyle(Paint.Style.STROKE);
		this.highlightPaint.setStrokeWidth(3.0f);

		this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.outlinePaint.setStyle(Paint.Style.STROKE);
		this.outlinePaint.setStrokeWidth(3.0f);

		// The scheme number is read from setting "settingsColorScheme", defaulting to 0; values
		// outside 1–4 fall through to the default colours.
		int colorScheme = this.settings.getSetting("settingsColorScheme", 0);

		// Every case sets backgroundColor, the outline and highlight colours, and the three
		// fill/text pairs; this class stores backgroundColor but never draws with it.
		switch (colorScheme) {
			case 1:
				this.backgroundColor = 0xff555555;

				this.outlinePaint.setColor(0xff000000);
				this.highlightPaint.setColor(0xff000000);

				this.defaultFillColor = 0xfff5ffcf;
				this.defaultTextColor = 0xFF000000;

				this.pendingFillColor = 0xff9ff5ff;
				this.pendingTextColor = 0xff000000;

				this.completeFillColor = 0xfff49bfe;
				this.completeTextColor = 0xff000000;

			break;
			case 2:
				this.backgroundColor = 0xffffffff;

				this.outlinePaint.setColor(0xff000000);
				this.highlightPaint.setColor(0xff000000);

				this.defaultFillColor = 0xffffffff;
				this.defaultTextColor = 0xff000000;

				this.pendingFillColor = 0xffffcdc9;
				this.pendingTextColor = 0xff6a0902;

				this.completeFillColor = 0xffc9ffcd;
				this.completeTextColor = 0xff026b09;

			break;
			case 3:
				this.backgroundColor = 0xff000000;

				this.outlinePaint.setColor(0xffffffff);
				this.highlightPaint.setColor(0xffffffff);

				this.defaultFillColor = 0xFF000000;
				this.defaultTextColor = 0xffffffff;

				this.pendingFillColor = 0xff5a0600;
				this.pendingTextColor = 0xffffb2a0;

				this.completeFillColor = 0xff005a06;
				this.completeTextColor = 0xffa0ffb2;

			break;
			case 4:
				this.backgroundColor = 0xff1dc7ce;

				this.outlinePaint.setColor(0xffeec759);
				this.highlightPaint.setColor(0xffffffff);

				this.defaultFillColor = 0xffffffa0;
				this.defaultTextColor = 0xff005a06;

				this.pendingFillColor = 0xff8f160d;
				this.pendingTextColor = 0xffdddd00;

				this.completeFillColor = 0xff448e0d;
				this.completeTextColor = 0xffdddd00;

			break;
			case 0:
			default: // Standardfarben
				this.backgroundColor = 0xffaaaaaa;

				this.outlinePaint.setColor(0xffffffff);
				this.highlightPaint.setColor(0xffffffff);

				this.defaultFillColor = 0xff0a0030;
				this.defaultTextColor = 0xffffffff;

				this.pendingFillColor = 0xff600a00;
				this.pendingTextColor = 0xffffffff;

				this.completeFillColor = 0xff0a6400;
				this.completeTextColor = 0xffffffff;
		}
	}

	public void setRadius(int radius) {
		this.radius = radius;

		// The text size is 1.5×radius with integer division, so radius 15 gives 22. textPaint must
		// already exist, which needs applyColorScheme first.
		this.textPaint.setTextSize(radius * 3 / 2);
	}

	/*
	 * Schaltet das "drawShadow" an und aus
	 */
	public void setShow3DLine(boolean show) {
		this.show3DLine = show;
	}

}
