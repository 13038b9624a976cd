/*
 * Acts as the host game: startGame builds a bare activity and registers it as its package's
 * launcher, which AlartSenderTest relies on for the default tap target. The run test replays
 * engine calls, fires the due alarms and prints each notification's title, text, ticker and tap
 * target. It then cancels tag 1 and prints how many remain.
 */
package com.eldavia.jp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Start: plays the host game that loads this plug-in (the host itself can't run here).
 * Run with: mvn -B test -Dtest=LocalPushExample
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushExample {

	/** The game's activity, registered as its package's launcher as the game's manifest would. */
	static Activity startGame() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ComponentName launcher = new ComponentName(game, Activity.class);
		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		// Registers the activity with the shadow package manager so the intent filter below has an
		// entry to attach to.
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter lets a launch-intent lookup for this package resolve to this
		// activity.
		pm.addIntentFilterForActivity(launcher, filter);
		return game;
	}

	@Test
	public void run() {
		Activity game = startGame();
		String packageName = game.getPackageName();

		// The engine's calls.
		AlartSender.localPushInJava(game, packageName, "", "Stamina full", "app_icon", "Come back!", "Your stamina is full again.", 60000, 1, "Asia/Tokyo", true);
		// The empty title and ticker here exercise the fallbacks: the app name as the title, and
		// no ticker.
		AlartSender.localPushInJava(game, packageName, "", "", "app_icon", "", "A new event has started.", 3600000, 2, "", true);
		AlartSender.localPushInJava(game, packageName, "", "Daily bonus", "app_icon", "Bonus", "Your daily bonus is waiting.", 86400000, 3, "", true);
		// Tag 3 (a one-day delay) is cancelled before anything fires, so only tags 1 and 2 should
		// produce notifications.
		AlartSender.localPushCancelInJava(game, 3);

		// Android's part: the due alarms fire.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
		}
		// Without idling, the broadcasts queued by the fired alarms would not have run and the
		// list below would be empty.
		shadowOf(Looper.getMainLooper()).idle();

		ShadowNotificationManager notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
		for (Notification n : notifications.getAllNotifications()) {
			System.out.println("notification: title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ", text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
					+ ", ticker=" + n.tickerText
					+ ", tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}

		// Tag 1 is already shown, so cancelling it also removes its notification and the printed
		// count drops by one.
		AlartSender.localPushCancelInJava(game, 1);
		System.out.println("notifications left: " + notifications.size());
	}
}
