/*
 * Home-screen widget provider that wires the widget's buttons to MusicService commands and its
 * background to MainActivity. onUpdate rebuilds the click bindings for every widget instance
 * through updateAppWidget. onEnabled sends WIDGET_ENABLED to the service, but only if the service
 * is already running.
 */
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
     * Builds a fresh RemoteViews from the status_widget layout and replaces that widget's views
     * wholesale; only click handlers are set here.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.status_widget);
        Intent playIntent, prevIntent, nextIntent;
        playIntent = new Intent(context, MusicService.class);
        playIntent.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);
        prevIntent = new Intent(context, MusicService.class);
        prevIntent.setAction(Constants.ACTION.PREV_ACTION);
        nextIntent = new Intent(context, MusicService.class);
        nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
        Intent mainIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front instead
        // of stacking another copy.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // All three service PendingIntents share request code 0 yet remain distinct, because
        // PendingIntent matching compares Intent actions and these differ; with equal actions the
        // later calls would return the first one.
        PendingIntent playPendingIntent = PendingIntent.getService(context, 0, playIntent, 0);
        PendingIntent prevPendingIntent = PendingIntent.getService(context, 0, prevIntent, 0);
        PendingIntent nextPendingIntent = PendingIntent.getService(context, 0, nextIntent, 0);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        views.setOnClickPendingIntent(R.id.status_widget_bar_play, playPendingIntent);
        views.setOnClickPendingIntent(R.id.status_widget_bar_prev, prevPendingIntent);
        views.setOnClickPendingIntent(R.id.status_widget_bar_next, nextPendingIntent);
        views.setOnClickPendingIntent(R.id.widgetBg, mainPendingIntent);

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
        // Because of this check, placing the first widget does not start the service.
        if(new Utilities().isServiceRunning(context)){
            context.startService(new Intent(context, MusicService.class)
                    .setAction(Constants.ACTION.WIDGET_ENABLED));
        }
    }
}
