// Stand-in for achartengine's DefaultRenderer (not served here): keeps the series renderers and
// settings it is given; nothing is drawn.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike achartengine's DefaultRenderer, which has getters for these settings and series
 * renderers, this stub stores them unreadable.
 */
public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean zoomButtonsVisible;
	private boolean applyBackgroundColor;
	private int labelsColor;
	private float labelsTextSize;
	private boolean panEnabled = true;
	private boolean displayValues;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public void setPanEnabled(boolean enabled) {
		panEnabled = enabled;
	}

	public void setDisplayValues(boolean display) {
		displayValues = display;
	}
}
