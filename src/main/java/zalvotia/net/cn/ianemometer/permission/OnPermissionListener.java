package zalvotia.net.cn.ianemometer.permission;

/**
 * Called once every requested permission is granted.
 */
public interface OnPermissionListener {
    void onPermissionsSuccess(String[] permissions);
}
