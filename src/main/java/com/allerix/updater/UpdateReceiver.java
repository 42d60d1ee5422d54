/*
 * Reacts to the app's own package being replaced. It builds the app's launch intent, posts a
 * high-importance notification whose tap reopens the app, and then starts the app directly. Both
 * paths share the one launch intent, so the flags set first apply to each. Notification and launch
 * failures are caught and ignored. clear removes that notification by the same id.
 */
package com.allerix.updater;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Roda logo depois que uma atualização (APK novo) é instalada sobre a versão
 * antiga ({@code MY_PACKAGE_REPLACED}): mostra uma notificação de "atualizado"
 * e reabre o jogo.
 */
public class UpdateReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "atualizacao";
    private static final int NOTIFICATION_ID = 7431;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other broadcast is ignored, so the receiver acts only when its own
        // package is replaced.
        if (intent == null || !Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) return;

        // Reabre o jogo.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launchable activity there is nothing to reopen, so no notification is posted
        // either.
        if (launch == null) return;
        // NEW_TASK is needed because a receiver context has no activity task to start into.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Mostra uma notificação de "atualizado" que abre o jogo ao tocar.
        notifyUpdated(context, launch);

        // A failed start is ignored, and the notification posted just before still lets the user
        // open the app.
        try { context.startActivity(launch); } catch (Exception ignored) {}
    }

    private static void notifyUpdated(Context context, Intent launch) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            // Stays empty if the package lookup fails, so the title then has no version suffix. A
            // versionName of "1.2" gives " 1.2", with its leading space.
            String versao = "";
            try {
                versao = " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception ignored) {}

            Notification.Builder b;
            // Channels are required from API 26, and older versions use the channel-less builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel(
                        CHANNEL, "Atualizações do jogo", NotificationManager.IMPORTANCE_HIGH));
                b = new Notification.Builder(context, CHANNEL);
            } else {
                b = new Notification.Builder(context);
            }
            // UPDATE_CURRENT makes a later update reuse request code 0 with the newest launch
            // intent's extras.
            PendingIntent pi = PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            b.setSmallIcon(context.getApplicationInfo().icon)
             .setContentTitle("Folclore & Lendas atualizado" + versao)
             .setContentText("Atualização concluída — toque para jogar.")
             .setContentIntent(pi)
             .setAutoCancel(true);
            // The fixed id means repeated updates replace a single notification, which clear
            // cancels by the same id.
            nm.notify(NOTIFICATION_ID, b.build());
        } catch (Exception ignored) {}
    }

    /** Limpa a notificação de atualização. */
    static void clear(Context context) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.cancel(NOTIFICATION_ID);
        } catch (Exception ignored) {}
    }
}
