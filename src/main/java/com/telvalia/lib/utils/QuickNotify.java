package com.telvalia.lib.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds notification settings that persist between sends; each send() builds a new notification
 * from the current field values.
 */
public class QuickNotify
{
	private class NotificationAction
	{
		private int icon;
		private String label;
		private PendingIntent pendingIntent;
		private RemoteInput remoteInput;

		public NotificationAction(int icon, String label, PendingIntent pendingIntent)
		{
			this.icon = icon;
			this.label = label;
			this.pendingIntent = pendingIntent;
		}

		public int getIcon()
		{
			return icon;
		}
		public String getLabel()
		{
			return label;
		}
		public PendingIntent getPendingIntent()
		{
			return pendingIntent;
		}
	}

	private boolean autoCancel;
	private PendingIntent contentIntent;
	private String contentTitle, contentText;
	private String tickerText;
	private int bigIcon, icon, color;
	private Context context;
	private NotificationManager notificationManager;
	private Class<?> target;
	private Uri sound;
	private long[] vibrate;
	private int led_color, led_on, led_off;
	private String intentAction;
	private String shortContentText;
	private int notificationIdCounter;
	private boolean onGoing;
	
    private ArrayList<NotificationAction> actions = new ArrayList<NotificationAction>();

	public QuickNotify(Context context)
	{
		this.context = context;
		setDefaults();
		
		// The first generated id falls in 1000..3999 (nextInt(3000) gives 0..2999, plus 1000), and
		// later ids count up from it.
		this.notificationIdCounter = (new Random(System.currentTimeMillis())).nextInt(3000) + 1000;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Dismisses the notification when it is clicked
	 * @param autoCancel boolean
	 */
	public void setAutoCancel(boolean autoCancel)
	{
		this.autoCancel = autoCancel;
	}

	/**
	 * Make the notification not clearable
	 * @param onGoing boolean
	 */
	public void setOnGoing(boolean onGoing)
	{
		this.onGoing = onGoing;
	}
	
	/**
	 * Sets the content PendingIntent
	 * @param contentIntent PendingIntent
	 */
	public void setContentIntent(PendingIntent contentIntent)
	{
		this.contentIntent = contentIntent;
	}
	
	/**
	 * Sets the notification title
	 * @param contentTitle String
	 */
	public void setContentTitle(String contentTitle)
	{
		this.contentTitle = contentTitle;
	}
	
	/**
	 * Sets the notification text
	 * @param contentText String
	 */
	public void setContentText(String contentText)
	{
		this.contentText = contentText;
	}
	
	/**
	 * Returns the short content text
	 * @return String
	 */
	public String getShortContentText()
	{
		return shortContentText;
	}

	/**
	 * Sets the short notification text
	 * @param shortContentText String
	 */
	public void setShortContentText(String shortContentText)
	{
		this.shortContentText = shortContentText;
	}
	
	/**
	 * Sets the ticker text
	 * @param tickerText String
	 */
	public void setTickerText(String tickerText)
	{
		this.tickerText = tickerText;
	}
	
	/**
	 * Sets the small icon
	 * @param icon int
	 */
	public void setIcon(int icon)
	{
		this.icon = icon;
	}
	
	/**
	 * Set the color, usable only by Android 5.0+
	 * @param color
	 */
	public void setColor(int color)
	{
		this.color = color;
	}

	/**
	 * Sets the notification sound
	 * @param sound Uri
	 */
	public void setSound(Uri sound)
	{
		this.sound = sound;
	}

	/**
	 * Sets the notification vibrate
	 * @param vibrate long[]
	 */
	public void setVibrate(long[] vibrate)
	{
		this.vibrate = vibrate;
	}
	
	/**
	 * Sets the notification led
	 * @param led_color int
	 * @param led_on int
	 * @param led_off int
	 */
	public void setLED(int led_color, int led_on, int led_off)
	{
		this.led_color = led_color;
		this.led_on = led_on;
		this.led_off = led_off;
	}
	
	/**
	 * Sets the target activity
	 * @param target Class<?>
	 */
	public void setTarget(Class<?> target)
	{
		this.target = target;
	}
	
	/**
	 * Gets the Intent Action
	 * @return String
	 */
	public String getIntentAction()
	{
		return intentAction;
	}
	
	/**
	 * Sets the Intent Action
	 * @param intentAction String
	 */
	public void setIntentAction(String intentAction)
	{
		this.intentAction = intentAction;
	}

	/**
	 * Gets the big icon
	 * @return int
	 */
	public int getBigIcon()
	{
		return bigIcon;
	}

	/**
	 * Sets the big icon
	 * @param bigIcon int
	 */
	public void setBigIcon(int bigIcon)
	{
		this.bigIcon = bigIcon;
	}

	/**
	 * Sends the notification
	 * @return int: notification id
	 */
	public int send()
	{
		return send(generateId());
	}
	
	/**
	 * Sends the notification
	 * @param id notification id
	 * @return int: notification id
	 */
	public int send(int id)
	{
		// Nothing is posted until a target activity is set. -1 is also the value dismiss(int)
		// reads as "cancel all".
		if(target == null) return -1;
		if(contentIntent == null) contentIntent = PendingIntent.getActivity(context, id, new Intent(), 0);
		
		Intent newIntent = new Intent(context, target);
		if(intentAction != null) newIntent.setAction(intentAction);
		
		// Request code 0 with FLAG_UPDATE_CURRENT: sends whose intents differ only in extras share
		// one PendingIntent, while a different action gives a separate one.
		PendingIntent notifIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(icon)
				.setContentIntent(notifIntent).setAutoCancel(autoCancel).setOngoing(onGoing);
		
		// 0 means no large icon. setDefaults never resets bigIcon, so it carries over to later
		// sends.
		if(bigIcon > 0)
		{
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));
		}
		
		if(tickerText != null) mBuilder.setTicker(tickerText);

		// On API 16+ the BigTextStyle path is used and shortContentText is ignored. Below 16,
		// shortContentText replaces contentText when it is set.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
			notiStyle.setBigContentTitle(contentTitle);
			mBuilder.setStyle(notiStyle);

			mBuilder.setContentText(contentText);
			mBuilder.setContentTitle(contentTitle);
		}
		else
		{
			mBuilder.setContentTitle(contentTitle);
			mBuilder.setContentText(shortContentText!=null?shortContentText:contentText);
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// -1 is the unset value from setDefaults; any other value is applied, opaque colours
			// being negative.
			if(color != -1) mBuilder.setColor(color);
		}
		
		if(sound != null) mBuilder.setSound(sound);
		if(vibrate != null) mBuilder.setVibrate(vibrate);
		// Lights are set only when colour, on time and off time are all nonzero. These fields are
		// never reset.
		if(led_color != 0 && led_on != 0 && led_off != 0) mBuilder.setLights(led_color, led_on, led_off);
		// Actions stay attached to every later send until resetActions() is called.
		if(actions.size() > 0)
		{
			for(int i=0;i<actions.size();i++)
			{
				NotificationAction action = actions.get(i);
				mBuilder.addAction(action.getIcon(), action.getLabel(), action.getPendingIntent());
			}
		}
		
		// Posting again with an id that is still shown replaces that notification.
		notificationManager.notify(id, mBuilder.build());
		return id;
	}
	
	/**
	 * Removes all the notifications
	 */
	public void dismiss()
	{
		dismiss(-1);
	}
	
	/**
	 * Removes the notification with a specific id
	 */
	public void dismiss(int id)
	{
		if(id == -1) notificationManager.cancelAll();
		else notificationManager.cancel(id);
	}

	/**
	 * Closes the notification bar
	 */
	public void closeNotificationTray()
    {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
	
	/**
	 * Sets the default notification settings
	 */
	public void resetNotificationSettings()
	{
		// bigIcon, LED values, intentAction, shortContentText, contentIntent and the id counter
		// keep their values.
		setDefaults();
		resetActions();
	}
	
	/**
	 * Add new custom actions to the notification
	 */
	public void addAction(int icon, String label, PendingIntent pendingIntent)
	{
		actions.add(new NotificationAction(icon, label, pendingIntent));
	}
	
	/**
	 * Reset the custom actions
	 */
	public void resetActions()
	{
		actions.clear();
	}
	
	private int getResourceId(String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	/**
	 * Ids are sequential within one instance only; two instances can hand out the same id.
	 */
	private int generateId()
	{
		return notificationIdCounter++;
	}
	
	/**
	 * Requires an "app_name" string and an "ic_launcher" mipmap in the app package. A missing
	 * string resolves to id 0, and getText then throws.
	 */
	private void setDefaults()
	{
		autoCancel = true;
		onGoing = false;
		contentTitle = context.getText(getResourceId("app_name", "string")).toString();
		tickerText = context.getText(getResourceId("app_name", "string")).toString();
		contentText = "";
		icon = getResourceId("ic_launcher", "mipmap");
		
		color = -1;
		
		sound = null;
		vibrate = null;
		
		target = null;
	}
}
