// Stand-in for the launcher that hosts the widget: Robolectric 4.18.1 ignores
// AppWidgetManager.updateAppWidget(ComponentName, RemoteViews), which every widget update uses, so
// this shadow applies it to each placed id of that provider, as a launcher does.
package stub;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
    @RealObject private AppWidgetManager real;

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        real.updateAppWidget(real.getAppWidgetIds(provider), views);
    }
}
