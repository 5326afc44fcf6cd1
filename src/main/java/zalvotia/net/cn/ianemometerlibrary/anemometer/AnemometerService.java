/*
 * A bound service that creates its own AnemometerManager in initializeManager and serves as that
 * manager's callback listener. Every parsed reading is broadcast with action RESULT and the data
 * under EXTRA_RESULT. Clients bind to get an AnemometerBinder, which sends device commands through
 * the manager and controls a foreground notification. Foreground mode is a no-op until
 * initForegroundService supplies an activity class. Once set up, it starts when notifications are
 * enabled and stops when the device disconnects.
 */
package zalvotia.net.cn.ianemometerlibrary.anemometer;

import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleManager;
import zalvotia.net.cn.ianemometerlibrary.bleprofile.BleProfileService;
import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;
import zalvotia.net.cn.ianemometerlibrary.utils.AnemometerBleConfig;
import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;

public class AnemometerService extends BleProfileService implements AnemometerManagerCallbacks {


	/**
	 * 广播Action
	 */
	public static final String RESULT = "zalvotia.net.cn.anemometer.RESULT";
	/**
	 * 广播数据
	 */
	public static final String EXTRA_RESULT = "zalvotia.net.cn.anemometer.EXTRA_RESULT";
	private final BleProfileService.LocalBinder mBinder = new AnemometerBinder();



	@Override
	public void getAnemometerData(AnemometerData data) {
		Intent intent = new Intent(RESULT);
		// putExtra with this object compiles only because AnemometerData is Parcelable or
		// Serializable. Receivers read it back under EXTRA_RESULT.
		intent.putExtra(EXTRA_RESULT, data);
		sendBroadcast(intent);
	}

	/**
	 * Each command method forwards one command code to mManager.sendCMD. The command is dropped
	 * when no write characteristic is held.
	 */
	public class AnemometerBinder extends LocalBinder {

		public AnemometerService getService() {
			return AnemometerService.this;
		}

		/**
		 * 最大最小风速
		 */
		public void changeMaxMin(){
			// AnemometerBleConfig.initCmd turns each command code into a frame.
			mManager.sendCMD(AnemometerBleConfig.CHANGE_MAX_MIN);
		}
		/**
		 * 切换风速模式
		 */
		public void changeWindUnit(){
			mManager.sendCMD(AnemometerBleConfig.CHANGE_WIND_UNIT);
		}

		/**
		 * 平均风速
		 */
		public void getAvg(){
			mManager.sendCMD(AnemometerBleConfig.GET_AVG);
		}

		/**
		 * 切换温度模式
		 */
		public void changeTempUnit(){
			mManager.sendCMD(AnemometerBleConfig.CHANGE_TEMP_UNIT);
	}
		/**
		 * 控制背光
		 */
		public void controlBackLight(){
			mManager.sendCMD(AnemometerBleConfig.CONTROL_BACK_LIGHT);
		}

		/**
		 * 关机
		 */
		public void powerOff(){
			mManager.sendCMD(AnemometerBleConfig.POWER_OFF);
		}

		/**
		 * 开机
		 */
		public void powerOn(){
			mManager.sendCMD(AnemometerBleConfig.POWER_ON);
		}

		/**
		 * 初始化前台服务
		 */
		public void initForegroundService(int icon, String title, Class<?> activityClass) {
			getService().initForegroundService(icon, title, activityClass);
		}

		/**
		 * 开启前台服务
		 */
		public void startForeground() {
			getService().startForeground();
		}

		/**
		 * 关闭前台服务
		 */
		public void stopForeground() {
			getService().stopForeground();
		}


	}

	@Override
	protected LocalBinder getBinder() {
		return mBinder;
	}

	/**
	 * Set by initializeManager. The binder's command methods dereference it, so they need that
	 * method to have run.
	 */
	private AnemometerManager mManager;


	@Override
	protected BleManager<AnemometerManagerCallbacks> initializeManager() {
		mManager = new AnemometerManager();
		return mManager;
	}

	public boolean mBinded;

	@Override
	public void onCreate() {
		super.onCreate();
		L.i("Ivo", "AnemometerService.onCreate");
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {
		// The flag is set before the base class returns its binder.
		mBinded = true;
		return super.onBind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		mBinded = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mBinded = false;
		return super.onUnbind(intent);
	}

	/**
	 * Notification id passed to startForeground. Using the same id each time means repeated starts
	 * replace one notification.
	 */
	private int    mId = 11;
	private int    mIcon;
	private String mTitle;
	private Class<?> mActivityClass = null;

	/**
	 * 初始化前台服务
	 */
	public void initForegroundService(int icon, String title, Class<?> activityClass) {
		// Only stores the values. Nothing is shown until startForeground runs.
		L.i("初始化前台服务器");
		this.mIcon = icon;
		this.mTitle = title;
		this.mActivityClass = activityClass;
	}


	public void startForeground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// PendingIntent.FLAG_IMMUTABLE exists from API 23, so older versions pass no flags.
			startForeground(PendingIntent.FLAG_IMMUTABLE);  //适配6.0及以上
		} else {
			startForeground(0);
		}
	}

	public void startForeground(int flags) {
		// Without an activity class there is no tap target, so the notification is not built.
		if (mActivityClass == null) { //未初始化参数 则不作为处理
			return;
		}
		L.i("启动前台服务");

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, mActivityClass), flags);
		Notification notification;
		// From Android O a channel is required. Creating a channel with an existing id leaves that
		// channel in place, so repeating this call is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "channel_id";
			String channelName = "channel_name";
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel =
					new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
			mNotificationManager.createNotificationChannel(channel);
			notification = new Notification.Builder(this, channelId)
					.setContentIntent(pendingIntent)  //设置PendingIntent
					.setSmallIcon(mIcon)  //设置状态栏内的小图标
					.setLargeIcon(Icon.createWithResource(this, mIcon))
					.setContentTitle(mTitle != null ? mTitle : "")  //设置下拉列表中的标题
					.setOngoing(true)  //设置为常驻通知
					.build();
		} else {
			notification = new Notification.Builder(this)
					.setContentIntent(pendingIntent)  //设置PendingIntent
					.setSmallIcon(mIcon)  //设置状态栏内的小图标
					.setContentTitle(mTitle != null ? mTitle : "")  //设置下拉列表中的标题
					.setOngoing(true)  //设置为常驻通知
					.build();
		}
		startForeground(mId, notification);//id不要为0
	}

	public void stopForeground() {
		L.i("停止前台服务");
		// true also removes the notification.
		stopForeground(true);
	}

	@Override
	public void onDeviceDisconnected() {
		super.onDeviceDisconnected();
		// Leaves foreground mode whenever the link drops, after the base class handles the
		// disconnect.
		stopForeground();
	}

	@Override
	public void onIndicationSuccess() {
		super.onIndicationSuccess();

		// Enters foreground mode once notifications are confirmed on, if initForegroundService has
		// been called.
		startForeground();
	}

}
