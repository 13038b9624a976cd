/*
 * Turns a fired alarm into a visible notification. onReceive reads the extras that
 * AlartSender.localPushInJava packed into the broadcast and builds a NotificationCompat
 * notification from them. It attaches a content intent that starts the launcher activity of the
 * given package, or the named class, with a notification=true extra. The notification id is the
 * app_name string resource id plus the tag, the same sum AlartSender.localPushCancelInJava passes
 * to cancel, so a shown push can later be removed by its tag.
 */
package com.eldavia.jp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlartReceiver extends BroadcastReceiver {

	//プッシュ通知のデフォルトＩＤ
	private static final int PUSH_DEFAULT_ID = 0;

	//通知を押下してActivityに遷移するかどうかのフラグ名
	private static final String PARAM_NAME_NOTIFICATION = "notification";

	/**
	 * プッシュ表示
	 *
	 */
    @Override
    public void onReceive(Context context, Intent intent){
    	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive start");

		// Each key comes from AndroidLocalNotificationManagerCommon and must match the key
		// AlartSender wrote; a string extra that is absent reads as null.
		String packageName = intent.getStringExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_PACKAGE_NAME);
		String className   = intent.getStringExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_CLASS_NAME);
		String title = intent.getStringExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_TITLE);
		// An absent icon extra gives 0, an absent tag gives PUSH_DEFAULT_ID 0, and an absent
		// auto-cancel flag gives true, so the notification is dismissed on tap by default.
		int smallIconId = intent.getIntExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_SMALL_ICON_ID, 0);
		String tickerMessages = intent.getStringExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_TICKER_MESSAGES);
		String message = intent.getStringExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_MESSAGE);
		int tag = intent.getIntExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_TAG, PUSH_DEFAULT_ID);
		boolean isAutoCancel = intent.getBooleanExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_IS_AUTO_CANCEL, true);

		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_PACKAGE_NAME +"] is " + packageName);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_CLASS_NAME +"] is " + className);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_TITLE +"] is " + title);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_SMALL_ICON_ID +"] is " + smallIconId);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_TICKER_MESSAGES +"] is " + tickerMessages);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_MESSAGE +"] is " + message);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_TAG +"] is " + tag);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_IS_AUTO_CANCEL +"] is " + isAutoCancel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //通知アイコンの設定
        builder.setSmallIcon(smallIconId);
        //ティッカーメッセージの指定があれば設定
        if ( !AndroidLocalNotificationManagerCommon.isCheckEmpty(tickerMessages) ) {
            // The ticker is set only when isCheckEmpty finds a value that is neither null nor "";
            // a string of spaces still counts as set.
            builder.setTicker(tickerMessages);
        }
        builder.setContentTitle(title);
        builder.setContentText(message);
        // With auto-cancel on, tapping the notification removes it; with it off, it stays until it
        // is cancelled by id.
        builder.setAutoCancel(isAutoCancel);

        // パッケージ名を指定し、Activityを呼び出す設定
		PackageManager pm = context.getPackageManager();
		//渡されたパッケージ名から、起動用のインテント取得
		Intent intentMain = pm.getLaunchIntentForPackage(packageName);
		//クラス名の指定があるなら、クラス名も設定
		if ( !AndroidLocalNotificationManagerCommon.isCheckEmpty(className) ) {
			// setClassName with a Context takes the package from that context, so the component
			// becomes this app's package plus className, replacing the component from the launch
			// intent.
			intentMain.setClassName(context.getApplicationContext(), className);
		}
		// MAIN plus LAUNCHER make the intent look like a start from the home screen.
		intentMain.setAction(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
		//通知からの起動であることをActivity側で判別できるようにnotificationフラグを追加する
        intentMain.putExtra(PARAM_NAME_NOTIFICATION,true);

        // PendingIntent Activityを呼び出すためのもの
        PendingIntent pendingIntent = PendingIntent.getActivity(context, tag, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        // The content intent uses tag as its request code, so each tag keeps its own
        // PendingIntent; a repeat of the same tag reuses it and FLAG_UPDATE_CURRENT overwrites its
        // extras.
        builder.setContentIntent(pendingIntent);
        // プッシュメッセージ送信
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getIdentifier returns 0 when no string named app_name exists in this package.
        int resId = context.getResources().getIdentifier(AndroidLocalNotificationManagerCommon.PARAM_NAME_APP_NAME, AndroidLocalNotificationManagerCommon.PARAM_NAME_STRING, context.getPackageName());
        // Example: for tag 3 the id is resId + 3. A second push with tag 3 replaces the first one,
        // while tag 4 shows a separate notification.
        notificationManager.notify(resId + tag, builder.build());

        Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartReciever onReceive end");
    }
}
