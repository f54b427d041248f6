/*
 * Hands the widget host a new MoneyViewsFactory for each request, built with the application
 * context and the intent that carries the widget id.
 */
package com.ic.myMoneyTracker.Widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return(new MoneyViewsFactory(getApplicationContext(),
                        intent));
    }
}
