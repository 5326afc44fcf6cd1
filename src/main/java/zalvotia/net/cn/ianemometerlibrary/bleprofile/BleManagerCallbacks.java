package zalvotia.net.cn.ianemometerlibrary.bleprofile;

/**
 * Callbacks send by the BleManager class
 */
public interface BleManagerCallbacks {
	/**
	 * Called when the device is connected.
	 */
	void onDeviceConnected();

	/**
	 * Called when the device has disconnected.
	 */
	void onDeviceDisconnected();

	/**
	 * Called when the link loss occur.
	 */
	void onLinklossOccur();

	/**
	 * Called when the required service or characteristics were not found. In result, the device is not supported.
	 */
	void onDeviceNotSupported();

	/**
	 * Called when services have been discovered.
	 */
	void onServicesDiscovered();

	/**
	 * Called when an error has occurred.
	 */
	public void onError(final String message, final int errorCode);
    
	/**
	 * Called once indication is enabled; BleProfileService turns this into
	 * BROADCAST_INDICATION_SUCCESS.
	 */
	public void onIndicationSuccess();

}
