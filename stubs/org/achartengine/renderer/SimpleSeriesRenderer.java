// Stand-in for achartengine's SimpleSeriesRenderer (not served here): keeps the settings it is
// given; nothing is drawn.
package org.achartengine.renderer;

/**
 * Unlike achartengine's SimpleSeriesRenderer, which has getters for each setting, this stub keeps
 * them unreadable.
 */
public class SimpleSeriesRenderer {
	private int color;
	private boolean displayBoundingPoints;
	private int displayChartValuesDistance;
	private boolean displayChartValues;
	private boolean showLegendItem = true;
	private float chartValuesTextSize;

	public void setColor(int color) {
		this.color = color;
	}

	public void setDisplayBoundingPoints(boolean display) {
		displayBoundingPoints = display;
	}

	public void setDisplayChartValuesDistance(int distance) {
		displayChartValuesDistance = distance;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setShowLegendItem(boolean showLegend) {
		showLegendItem = showLegend;
	}

	public void setChartValuesTextSize(float textSize) {
		chartValuesTextSize = textSize;
	}
}
