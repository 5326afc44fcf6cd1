// Stand-in for the Android system: the part of the phone that Robolectric does not play by itself; not the real system.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zalvotia.net.cn.ianemometerlibrary.anemometer.AnemometerService;

/**
 * A phone with BLE, Bluetooth on, storage mounted, location on and the app's permissions allowed;
 * it runs started services and hands binds their real binder. Build it first in a test, before
 * the app's Config class is loaded.
 */
public class AndroidHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /** The one service the app binds to; its binds wait until it runs, as flag-0 binds do. */
    private final ComponentName bound = new ComponentName(app, AnemometerService.class);
    private final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private final Set<ServiceConnection> connected = new HashSet<>();
    private IBinder binder;
    private int startId;

    public AndroidHost() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        try {
            // The user taps Allow for every permission the manifest asks for.
            shadowApp.grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Robolectric would connect a bind at once with a null binder; the host connects it instead.
        shadowApp.declareComponentUnbindable(bound);
    }

    /**
     * Runs the system's pending work until none is left: the main looper's due tasks, requested
     * service starts (created on first start, then onStartCommand), waiting binds (connected
     * before the looper runs again, as a bind is answered before a BLE link is up), and services
     * that stopped themselves and have no client (destroyed).
     */
    public void runPending() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = startServices();
            busy |= connectBinds();
            busy |= destroyStopped();
        }
    }

    /**
     * The running service of this class, or null.
     */
    public <T extends Service> T getService(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(new ComponentName(app, serviceClass));
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    private boolean startServices() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, controller);
            }
            // Called directly: the controller's startCommand would also run the looper before
            // waiting binds are connected.
            controller.get().onStartCommand(intent, 0, ++startId);
            started = true;
        }
        return started;
    }

    /**
     * A connection is bound while its last call was bindService; a bound one not yet connected
     * gets the service's binder once the service runs.
     */
    private boolean connectBinds() {
        List<ServiceConnection> boundList = shadowApp.getBoundServiceConnections();
        List<ServiceConnection> unboundList = shadowApp.getUnboundServiceConnections();
        connected.removeIf(c -> !boundList.contains(c) || unboundList.contains(c));
        ServiceController<? extends Service> controller = running.get(bound);
        if (controller == null) {
            return false;
        }
        if (binder == null) {
            binder = controller.get().onBind(new Intent().setComponent(bound));
        }
        boolean any = false;
        for (ServiceConnection connection : new ArrayList<>(boundList)) {
            if (!unboundList.contains(connection) && connected.add(connection)) {
                connection.onServiceConnected(bound, binder);
                any = true;
            }
        }
        return any;
    }

    private boolean destroyStopped() {
        boolean any = false;
        for (ComponentName name : new ArrayList<>(running.keySet())) {
            ServiceController<? extends Service> controller = running.get(name);
            if (shadowOf(controller.get()).isStoppedBySelf() && (!name.equals(bound) || connected.isEmpty())) {
                controller.destroy();
                running.remove(name);
                if (name.equals(bound)) {
                    binder = null;
                }
                any = true;
            }
        }
        return any;
    }
}
