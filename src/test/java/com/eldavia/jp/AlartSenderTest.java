/*
 * Runs AlartSender's scheduling end to end under Robolectric. Each test schedules or cancels
 * through its static calls, fires every alarm held by the shadow AlarmManager and idles the main
 * looper. It then reads the notifications from the shadow NotificationManager, where each id is
 * expected to be the app_name resource id plus the push tag.
 */
package com.eldavia.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Plays the host game: schedules through AlartSender, fires Android's alarms into AlartReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AlartSenderTest {

	private Activity game;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;
	/**
	 * Base for notification ids: tag 3's notification is looked up at appNameId + 3.
	 */
	private int appNameId;

	@Before
	public void setUp() {
		game = LocalPushExample.startGame();
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
		appNameId = game.getResources().getIdentifier("app_name", "string", game.getPackageName());
	}

	private void push(String packageName, String className, String title, String smallIcon, String ticker, int tag, boolean isAutoCancel) {
		// Each push gets a one-minute delay, an empty time zone and the text "message <tag>", so
		// notifications can be told apart by text.
		AlartSender.localPushInJava(game, packageName, className, title, smallIcon, ticker, "message " + tag, 60000, tag, "", isAutoCancel);
	}

	private void fireAll() {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
		}
		// Idling runs the work the fired alarms queued on the main looper, so notifications are
		// posted before any assert reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent tapIntent(Notification notification) {
		// Recovers the intent wrapped in the tap PendingIntent, so its target component and extras
		// can be checked.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void schedulesAndShowsNotification() {
		long now = System.currentTimeMillis();
		push(game.getPackageName(), "", "Title", "app_icon", "Ticker", 3, true);

		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC, alarm.type);
		// Allows 5 seconds between reading the clock and scheduling: the trigger must sit within
		// that of now + 60000 ms.
		assertTrue(Math.abs(alarm.triggerAtTime - (now + 60000)) < 5000);

		fireAll();
		Notification notification = notifications.getNotification(appNameId + 3);
		assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("message 3", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Ticker", notification.tickerText.toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = tapIntent(notification);
		// With an empty class name, the tap is expected to open the activity startGame registered
		// as the launcher.
		assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("notification", false));
	}

	@Test
	public void cancelRemovesOnlyThatTag() {
		push(game.getPackageName(), "", "Title", "app_icon", "", 1, true);
		push(game.getPackageName(), "", "Title", "app_icon", "", 2, true);
		// Cancelling tag 1 before anything fires must drop only its alarm and leave tag 2's
		// scheduled.
		AlartSender.localPushCancelInJava(game, 1);
		assertEquals(1, alarms.getScheduledAlarms().size());
		fireAll();
		assertEquals(1, notifications.size());
		assertEquals("message 2", notifications.getNotification(appNameId + 2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Reusing tag 1 after its cancel must schedule and show again under its own id.
		push(game.getPackageName(), "", "Title", "app_icon", "", 1, true);
		fireAll();
		assertEquals(2, notifications.size());
		// Cancelling after the notification is shown must remove the notification too, not just
		// the alarm.
		AlartSender.localPushCancelInJava(game, 2);
		assertEquals(1, notifications.size());
		assertNull(notifications.getNotification(appNameId + 2));
	}

	@Test
	public void notificationFollowsOptions() {
		// A fully qualified class name replaces the launcher as the tap target, and false turns
		// auto-cancel off.
		push(game.getPackageName(), "com.eldavia.jp.GameActivity", "", "app_icon", "", 5, false);
		fireAll();
		Notification notification = notifications.getNotification(appNameId + 5);
		// An empty title is expected to fall back to the app name, and an empty ticker to leave
		// none.
		assertEquals(game.getString(appNameId), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNull(notification.tickerText);
		assertEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals("com.eldavia.jp.GameActivity", tapIntent(notification).getComponent().getClassName());
	}

	@Test
	public void invalidInputSchedulesNothing() {
		// A null package name, or an icon name matching no resource, must be rejected before any
		// alarm is set.
		push(null, "", "Title", "app_icon", "", 1, true);
		push(game.getPackageName(), "", "Title", "no_such_icon", "", 2, true);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
