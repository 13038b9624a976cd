/*
 * Schedules and cancels local notifications through AlarmManager. localPushInJava checks its
 * inputs, resolves a default title and the drawable id for the icon name, and packs every
 * notification field into a broadcast intent aimed at AlartReceiver. It then sets a one-shot RTC
 * alarm at now plus the given milliseconds. localPushCancelInJava rebuilds an intent with the same
 * component, action and request code, cancels the matching alarm, and also removes an already
 * shown notification. The nested singleton only hands out that intent and the AlarmManager, both
 * through the application context.
 */
package com.eldavia.jp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Android用のプッシュ通知を扱うクラス
 * プッシュ通知の予約とキャンセルのみを扱う。
 */
@SuppressLint("SimpleDateFormat")
public class AlartSender {

	//日時文字列のフォーマット
	private static final String STRING_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss SSS";
	/** Activityの変数格納用キー値. */
	private static final String PARAM_NAME_ACTIVITY = "Activity";
	/** アラートで指定するアクション名. */
	private static final String PARAM_NAME_ALART_ACTION = "alartAction";
	/** 通知アイコン 値格納用キー値. */
	private static final String PARAM_NAME_SMALL_ICON = "smallIcon";

	/**
	 * Singltonでローカルプッシュを行うための基本クラス
	 */
    private static class LocalPushSinglton {
        /** シングルトン. */
        private static final LocalPushSinglton instance = new LocalPushSinglton();

        /**
         * インスタンス取得
         * @return シングルトン
         */
        public static LocalPushSinglton getInstance() {
        	// The instance is created eagerly when the nested class loads and has no fields, so
        	// sharing it carries no state between calls.
        	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender getInstance start");
        	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender getInstance end");
            return instance;
        }

        /**
         * ローカルPush用のインテントを取得
         *
         * @return インテント
         */
        private Intent getLocalPushIntent(Activity activity) {
        	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender getLocalPushIntent start");
        	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender getLocalPushIntent end");
            // The intent names AlartReceiver explicitly; the callers add the action afterwards,
            // and both must use the same action for a cancel to match a schedule.
            return new Intent(activity.getApplicationContext(), AlartReceiver.class);
        }

        /**
         * アラームマネージャー取得.
         *
         * @return アラームマネージャー
         */
        private AlarmManager getAlarmManager(Activity activity) {
        	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender getAlarmManager start");
        	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender getAlarmManager end");
            // The AlarmManager comes from the application context rather than the activity itself.
            return (AlarmManager)activity.getApplicationContext().getSystemService(Activity.ALARM_SERVICE);
        }
    }

    /**
     * プッシュ通知予定をキャンセルする
     * @param activity 呼び出し元
     * @param tag 通知ＩＤ
     */
	public static void localPushCancelInJava(Activity activity, int tag) {
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushCancelInJava start");
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_TAG +"] is " + tag);

		boolean inputCheckFlag = true;

		// The checks are combined with &=, so every check runs and logs before the single early
		// return below.
		inputCheckFlag = AndroidLocalNotificationManagerCommon.isCheckNotNull(activity, PARAM_NAME_ACTIVITY);
		inputCheckFlag &= AndroidLocalNotificationManagerCommon.isCheckNotNull(tag, AndroidLocalNotificationManagerCommon.PARAM_NAME_TAG);

		//入力値チェック
		if(inputCheckFlag == false) {
			// A rejected input returns silently, and the caller gets no signal.
			return;
		}

		//ローカルプッシュ用インテントを呼び出し
		Intent intent = LocalPushSinglton.getInstance().getLocalPushIntent(activity);
		// PendingIntent matching compares action, component, data and categories but not extras.
		// This action, the same receiver and the request code tag therefore select the alarm that
		// localPushInJava scheduled.
		intent.setAction(PARAM_NAME_ALART_ACTION);
		//cancelの場合、messageはnull、tagは通知間のキャンセル対象を特定する為に設定
		String message = null;
		// These extras do not take part in matching; they only replace the stored extras because
		// of FLAG_UPDATE_CURRENT.
		intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_MESSAGE, message);
		intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_TAG, tag);

		// PendingIntentを呼び出し
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		//アラームマネージャーから通知処理のキャンセル.
		LocalPushSinglton.getInstance().getAlarmManager(activity).cancel(pendingIntent);

		//すでに通知済のプッシュをキャンセル
        int resId = activity.getResources().getIdentifier(AndroidLocalNotificationManagerCommon.PARAM_NAME_APP_NAME, AndroidLocalNotificationManagerCommon.PARAM_NAME_STRING, activity.getPackageName());
        // The id is the app_name resource id plus tag, the same sum AlartReceiver passed to
        // notify, so tag 3 clears the notification shown for tag 3. When nothing is scheduled or
        // shown, both cancels do nothing.
        NotificationManager notificationManager =  (NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        notificationManager.cancel(resId + tag);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushCancelInJava end");
	}

    /**
     * プッシュ通知を予約する
     * @param activity 呼び出し元
     * @param packageName 通知から起動するアプリのパッケージ名
     * @param className 通知から起動するクラス名（空の場合は起動用インテントのまま）
     * @param title プッシュ通知のタイトル（空の場合はapp_name）
     * @param smallIcon 通知アイコンのdrawableリソース名
     * @param tickerMessages ティッカーに表示するメッセージ（空の場合は設定しない）
     * @param messages プッシュ通知メッセージ
     * @param times 現在時刻から通知までの時間（ミリ秒）
     * @param tag 通知ＩＤ。PendingIntentのリクエストコードと通知ＩＤの算出に使う
     * @param timeZoneId タイムゾーンＩＤ（空の場合は端末のタイムゾーン）
     * @param isAutoCancel 通知をタップしたら消すかどうか
	 */
	public static void localPushInJava(Activity activity, String packageName, String className, String title, String smallIcon, String tickerMessages, String messages, long times, int tag, String timeZoneId, boolean isAutoCancel) {
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava start");
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_PACKAGE_NAME +"] is " + packageName);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_CLASS_NAME +"] is " + className);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_TITLE +"] is " + title);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_SMALL_ICON_ID +"] is " + smallIcon);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_TICKER_MESSAGES +"] is " + tickerMessages);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_MESSAGE +"] is " + messages);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter[times] is " + times);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_TAG +"] is " + tag);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter[timeZoneId] is " + timeZoneId);
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava Parameter["+ AndroidLocalNotificationManagerCommon.PARAM_NAME_IS_AUTO_CANCEL +"] is " + isAutoCancel);

		boolean inputCheckFlag = true;

		// The flag collects every check with &=, and the time zone step below can also clear it;
		// nothing is scheduled if any step fails.
		inputCheckFlag = AndroidLocalNotificationManagerCommon.isCheckNotNull(activity, PARAM_NAME_ACTIVITY);
		inputCheckFlag &= AndroidLocalNotificationManagerCommon.isCheckNotNull(packageName, AndroidLocalNotificationManagerCommon.PARAM_NAME_PACKAGE_NAME);
		inputCheckFlag &= AndroidLocalNotificationManagerCommon.isCheckNotNull(smallIcon, PARAM_NAME_SMALL_ICON);
		inputCheckFlag &= AndroidLocalNotificationManagerCommon.isCheckNotNull(tag, AndroidLocalNotificationManagerCommon.PARAM_NAME_TAG);

		TimeZone timeZone = null;

		//タイムゾーン取得（指定がなければ端末のタイムゾーン）
		if(AndroidLocalNotificationManagerCommon.isCheckEmpty(timeZoneId)) {
			// A null or empty id falls back to the device's default zone.
			timeZone = TimeZone.getDefault();
		} else  {
			try {
				timeZone = TimeZone.getTimeZone(timeZoneId);
			} catch (Exception e) {
				Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender Did not get TimeZone!! TimeZoneID = " + timeZoneId);
				// Any exception from the lookup rejects the whole call through the flag.
				inputCheckFlag = false;
			}
		}

		//入力値チェック
		if(inputCheckFlag == false) {
			// The early return comes before any resource lookup, so no alarm is set or replaced.
			return;
		}

		//タイトルのデフォルト値設定　
		if(AndroidLocalNotificationManagerCommon.isCheckEmpty(title)) {
            // An empty title falls back to the app's app_name string, looked up by name through
            // getIdentifier.
            int resId = activity.getResources().getIdentifier(AndroidLocalNotificationManagerCommon.PARAM_NAME_APP_NAME, AndroidLocalNotificationManagerCommon.PARAM_NAME_STRING, activity.getPackageName());
            title = activity.getResources().getString(resId);
		}
        //通知アイコンのリソースＩＤ取得
        Integer smallIconId = activity.getResources().getIdentifier(smallIcon, AndroidLocalNotificationManagerCommon.PARAM_NAME_DRAWABLE, activity.getPackageName());
        // getIdentifier returns 0 when the package has no drawable of that name; in that case
        // nothing is scheduled.
        if(smallIconId == null || smallIconId == 0) {
			Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender Did not get smallIcon resource ID!!");
        	//アイコンが取得できなければ通知しない
            return;
        }

        //通知日時を算出（現在時刻＋指定されたミリ秒）
		Calendar calSet = Calendar.getInstance();
        // The fire time is an absolute epoch instant. For example, times 60000 called at
        // 12:00:00.000 gives 12:01:00.000. A zero or negative value gives a time at or before now,
        // and AlarmManager fires such an alarm immediately.
        calSet.setTimeInMillis(System.currentTimeMillis() + times);
        calSet.setTimeZone(timeZone);
        SimpleDateFormat sdf = new SimpleDateFormat(STRING_DATE_FORMAT);
        // The formatted time is used only in this log line.
        Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava pusu notification time is " + sdf.format(calSet.getTime()));

    	//ローカルプッシュ用インテントを呼び出し
    	Intent intent = LocalPushSinglton.getInstance().getLocalPushIntent(activity);
    	// The action is the same one localPushCancelInJava sets, so a later cancel with this tag
    	// matches.
    	intent.setAction(PARAM_NAME_ALART_ACTION);
		// Every field that AlartReceiver reads is copied here under the shared keys from
		// AndroidLocalNotificationManagerCommon.
		intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_PACKAGE_NAME, packageName);
		intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_CLASS_NAME, className);
		intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_TITLE, title);
		intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_SMALL_ICON_ID, smallIconId);
    	intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_TICKER_MESSAGES, tickerMessages);
    	intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_MESSAGE, messages);
    	// The tag also travels to the receiver, which uses it for the notification id and its
    	// content intent's request code.
    	intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_TAG, tag);
    	intent.putExtra(AndroidLocalNotificationManagerCommon.PARAM_NAME_IS_AUTO_CANCEL, isAutoCancel);

	    // PendingIntent
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), tag, intent, PendingIntent.FLAG_UPDATE_CURRENT );

	    //すでに登録済の通知があれば、いったんキャンセル
	    LocalPushSinglton.getInstance().getAlarmManager(activity).cancel(pendingIntent);

		//アラームマネージャー登録.
	    LocalPushSinglton.getInstance().getAlarmManager(activity).set(AlarmManager.RTC, calSet.getTimeInMillis(),pendingIntent);
		// The alarm set above uses tag as the PendingIntent request code with FLAG_UPDATE_CURRENT.
		// A second call with the same tag overwrites the extras and, after the explicit cancel,
		// replaces the earlier alarm instead of adding a second one. An RTC alarm does not wake a
		// sleeping device; it fires when the device next wakes.
		Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AlartSender localPushInJava end");
	}
}
