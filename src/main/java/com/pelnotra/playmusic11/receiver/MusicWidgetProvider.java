package com.pelnotra.playmusic11.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelnotra.playmusic11.R;
import com.pelnotra.playmusic11.activities.MainActivity;
import com.pelnotra.playmusic11.service.MusicService;
import com.pelnotra.playmusic11.utils.Constants;
import com.pelnotra.playmusic11.utils.Utilities;

public class MusicWidgetProvider extends AppWidgetProvider {

    /**
     * Binds the widget's play, previous and next buttons to MusicService actions, and its
     * background to MainActivity.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.status_widget);
        Intent i, i2, i3;
        i = new Intent(context, MusicService.class);
        i.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);
        i2 = new Intent(context, MusicService.class);
        i2.setAction(Constants.ACTION.PREV_ACTION);
        i3 = new Intent(context, MusicService.class);
        i3.setAction(Constants.ACTION.NEXT_ACTION);
        Intent mIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one
        // on top.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // All three service PendingIntents share request code 0. Their actions differ, so
        // Intent.filterEquals keeps them distinct rather than letting one replace another.
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        PendingIntent pi2 = PendingIntent.getService(context, 0, i2, 0);
        PendingIntent pi3 = PendingIntent.getService(context, 0, i3, 0);
        PendingIntent pi4 = PendingIntent.getActivity(context, 0, mIntent, 0);
        views.setOnClickPendingIntent(R.id.status_widget_bar_play, pi);
        views.setOnClickPendingIntent(R.id.status_widget_bar_prev, pi2);
        views.setOnClickPendingIntent(R.id.status_widget_bar_next, pi3);
        views.setOnClickPendingIntent(R.id.widgetBg, pi4);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
        // The enabled action is sent only when Utilities reports the service running. Adding the
        // first widget otherwise starts nothing.
        if(new Utilities().isServiceRunning(context)){
            context.startService(new Intent(context, MusicService.class)
                    .setAction(Constants.ACTION.WIDGET_ENABLED));
        }
    }
}
