/*
 * Hands BLE scan results to Robolectric's LE scanner shadow; the name is set on the device and the
 * scan record is null, so scans see no advertised data.
 */
package stubs.beacon;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for the emitters' BLE beacons, which can't be had. A beacon advertises under its name
 * (KECO…) with its beacon tag as its Bluetooth address; under Robolectric its advertisement is
 * handed to the scans on the host's BLE scanner.
 */
public final class BeaconStandIn {

    private BeaconStandIn() {
    }

    /** Heard once by every scan running now. */
    public static void advertise(String name, String address) {
        ScanResult advertisement = advertisement(name, address);
        for (ScanCallback scan : scanner().getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
    }

    /** Already advertising: heard by each scan as it starts. */
    public static void advertising(String name, String address) {
        scanner().addScanResult(advertisement(name, address));
    }

    private static ScanResult advertisement(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
    }

    private static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }
}
