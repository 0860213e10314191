// Stand-in for the launcher that hosts the widget: Robolectric 4.18.1 ignores
// AppWidgetManager.updateAppWidget(ComponentName, RemoteViews), which every widget update uses, and
// partiallyUpdateAppWidget, so this shadow applies both to each placed id of that provider, as a
// launcher does: a partial update is merged into the views that the widget keeps.
package stub;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
    @RealObject private AppWidgetManager real;
    private final Map<Integer, RemoteViews> kept = new HashMap<>();

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        real.updateAppWidget(real.getAppWidgetIds(provider), views);
    }

    @Override
    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        kept.put(appWidgetId, new RemoteViews(views));
        super.updateAppWidget(appWidgetId, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews merged = kept.get(appWidgetId);
            if (merged == null) {
                merged = views;
            } else {
                merged.mergeRemoteViews(views);
            }
            updateAppWidget(appWidgetId, merged);
        }
    }
}
