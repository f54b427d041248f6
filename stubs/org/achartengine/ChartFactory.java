// Stand-in for achartengine's ChartFactory (not served here): the pie chart view is a plain, empty
// View; nothing is drawn.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	public static View getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		return new View(context);
	}
}
