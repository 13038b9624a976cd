/*
 * Holds the keys and checks shared by the sender and the receiver. The PARAM_NAME constants name
 * the intent extras that AlartSender writes and AlartReceiver reads, plus the resource name and
 * resource types passed to getIdentifier. The two static helpers validate inputs and log each
 * call.
 */
package com.eldavia.jp;

import android.util.Log;

public class AndroidLocalNotificationManagerCommon {

	/**
	 * Both sides read these keys, so a change applies to both at once; an alarm already scheduled
	 * still carries its extras under the old names.
	 */
	public static final String PARAM_NAME_TAG = "tag";
	public static final String PARAM_NAME_MESSAGE = "message";
	public static final String PARAM_NAME_PACKAGE_NAME = "packageName";
	public static final String PARAM_NAME_CLASS_NAME = "className";
	public static final String PARAM_NAME_TITLE = "title";
	public static final String PARAM_NAME_SMALL_ICON_ID = "smallIconId";
	public static final String PARAM_NAME_TICKER_MESSAGES = "tickerMessages";
	public static final String PARAM_NAME_IS_AUTO_CANCEL = "isAutoCancel";
	/**
	 * A string resource named app_name must exist in the app. Its id supplies the default title
	 * and offsets every notification id.
	 */
	public static final String PARAM_NAME_APP_NAME = "app_name";
	public static final String PARAM_NAME_STRING = "string";
	public static final String PARAM_NAME_DRAWABLE = "drawable";
	
    /**
     * null チェックを行う
     *
     * @param obj		入力値.
     * @param objName		入力名.
     * @return nullでなければTrue.
     */
    public static boolean isCheckNotNull(Object obj, String objName) {
    	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AndroidLocalNotificationManagerCommon isCheckNotNull start");
        // Only null fails; an empty string passes. objName only labels the log line and shows as
        // "unknown" when it is null.
        boolean rv = true;

        if (obj == null) {
        	rv = false;
        	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager " + ((objName != null) ? objName : "unknown")+ " is null");
        }
    	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AndroidLocalNotificationManagerCommon isCheckNotNull start");
        return rv;
    };

    /**
     * 空文字チェックを行う
     *
     * @param target		入力値.
     * @return nullまたは空文字ならTrue.
     */
    public static boolean isCheckEmpty(String target) {
    	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AndroidLocalNotificationManagerCommon isCheckEmpty start");
        // The result starts as true, so both null and "" count as empty. A value such as " "
        // counts as not empty and is logged with its content.
        boolean rv = true;

        if (target != null && !(target.equals(""))) {
        	Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AndroidLocalNotificationManagerCommon isCheckEmpty " + target + " is not empty");
        	rv = false;
        }
        Log.d("AndroidLocalNotificationManager", "AndroidLocalNotificationManager AndroidLocalNotificationManagerCommon isCheckEmpty end");
        return rv;
    }
}
