/*
 * Tests Bluetooth calibration and Bluetooth unlocking by sending the app the radio broadcasts
 * through Robolectric's Bluetooth shadows. Calibration from the settings dialog starts discovery
 * and saves the signal strength of the first door-named device found. The unlock switch or
 * TCMHService starts scanning, and once a door device is bonded and near enough, an unlock writes
 * "-1001" for the logged-in account to its RFCOMM socket. Unlocks run on BluetoothLoop's
 * UnLockThread, which the @After step stops and joins so no thread outlives its test.
 */
package com.brirolor.cocmuh;

import static android.bluetooth.BluetoothDevice.BOND_BONDED;
import static android.bluetooth.BluetoothDevice.BOND_NONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.activity.SettingActivity;
import com.brirolor.cocmuh.process.BluetoothLoop;
import com.brirolor.cocmuh.server.TCMHService;
import com.brirolor.cocmuh.util.Config;
import com.brirolor.cocmuh.util.SPU;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BluetoothTest extends AppCase {
	/**
	 * A door-device name made from the library's device prefix; devices with other names, such as
	 * "Phone", are ignored.
	 */
	private static final String DOOR = COCConfig.BLUETOOTH_DEVICEHEAD + "-01";
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void endUnlocks() throws InterruptedException {
		BluetoothLoop.isStop = true; // before the interrupt, or the ending unlock scans again
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Found among all live threads by class-name suffix. join waits until the thread has
			// ended before the next test starts.
			if (t.getClass().getName().endsWith("BluetoothLoop$UnLockThread")) {
				t.interrupt();
				t.join();
			}
		}
	}

	private static BluetoothAdapter radio() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	private void send(Intent i) {
		app.sendBroadcast(i);
		// Receivers run on the main looper, so idling delivers the broadcast before send returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static BluetoothDevice device(String name) {
		// Every device gets the same fixed address, so separate calls describe the same device to
		// the app.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
		shadowOf(d).setName(name);
		return d;
	}

	private BluetoothDevice found(String name, int rssi, int bond) {
		BluetoothDevice d = device(name);
		shadowOf(d).setBondState(bond);
		return found(d, rssi);
	}

	private BluetoothDevice found(BluetoothDevice d, int rssi) {
		// The RSSI is put in as a short, the type the EXTRA_RSSI extra carries.
		send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
		return d;
	}

	private void radioOn() {
		// Reports that the radio has finished turning on, which is what starts discovery in the
		// calibration and service tests.
		send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
	}

	/**
	 * True while any UnLockThread is alive, that is, while an unlock is under way.
	 */
	private static boolean unlocking() {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().endsWith("BluetoothLoop$UnLockThread"));
	}

	/** What the unlock wrote to the door device's RFCOMM socket, read up to its close. */
	private static String written(BluetoothDevice d) throws IOException {
		// Relies on the shadow device returning, for this UUID, the socket the app's unlock
		// created, whose sink collects the bytes written.
		InputStream sink = shadowOf(d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getOutputStreamSink();
		waitFor(() -> {
			try {
				return sink.available() > 0;
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		return new String(sink.readAllBytes());
	}

	private static Dialog adjustDialog(SettingActivity set) {
		// Each click opens a new dialog; the latest one is returned, so its text reflects the
		// value saved at that moment.
		click(set, R.id.a_set_layout_btadjust);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void calibrationTurnsBluetoothOnAndSavesTheDoorDevicesSignal() {
		SettingActivity set = launch(SettingActivity.class, null);
		Dialog d = adjustDialog(set);
		assertEquals(str(R.string.btadjust_tv_adjust), text(d.findViewById(R.id.tv_dialog_content)));
		assertEquals(str(R.string.btadjust_btn_adjust), text(d.findViewById(R.id.btn_dialog_confirm)));
		assertTrue(d.findViewById(R.id.btn_dialog_confirm).performClick());
		// Confirming enables the radio, but discovery waits for the STATE_ON broadcast.
		assertTrue(radio().isEnabled());
		assertFalse(radio().isDiscovering());
		radioOn();
		assertTrue(radio().isDiscovering());
		// A device with another name is ignored, and the saved value stays at -1.
		found("Phone", -40, BOND_NONE);
		assertEquals(-1, SPU.getBTvalue(app));
		found(DOOR, -55, BOND_NONE);
		// The first door device's RSSI, -55, is saved, and discovery is cancelled.
		assertEquals(str(R.string.btadjust_success), awaitToast());
		assertEquals(-55, SPU.getBTvalue(app));
		assertFalse(radio().isDiscovering());
		// Once a value is saved, the dialog shows its re-calibration text.
		assertEquals(str(R.string.btadjust_tv_readjust), text(adjustDialog(set).findViewById(R.id.tv_dialog_content)));
	}

	@Test
	public void noDoorDeviceInTimeFailsTheCalibrationAndKeepsTheSavedValue() {
		// A saved -50 makes the dialog offer re-calibration, and this value must survive the
		// failed attempt.
		SPU.setBTvalue(app, -50);
		// With the radio already on, confirming starts discovery at once without a STATE_ON
		// broadcast.
		shadowOf(radio()).setEnabled(true);
		Dialog d = adjustDialog(launch(SettingActivity.class, null));
		assertEquals(str(R.string.btadjust_btn_readjust), text(d.findViewById(R.id.btn_dialog_confirm)));
		assertTrue(d.findViewById(R.id.btn_dialog_confirm).performClick());
		assertTrue(radio().isDiscovering());
		found("Phone", -40, BOND_NONE);
		// Moving the clock on by Config.DEFAULT_AUTH_TIME triggers the calibration timeout and its
		// btadjust_failed toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.DEFAULT_AUTH_TIME));
		assertEquals(str(R.string.btadjust_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(radio().isDiscovering());
		// A door device found after the timeout is not saved.
		found(DOOR, -45, BOND_NONE);
		assertEquals(-50, SPU.getBTvalue(app));
	}

	@Test
	public void theSwitchNeedsACalibrationFirst() {
		// The service is created so the switch has a scanner to start, and the test checks that
		// with no calibration saved it does not start.
		ServiceController<TCMHService> service = Robolectric.buildService(TCMHService.class).create();
		CheckBox bt = (CheckBox) launch(SettingActivity.class, null).findViewById(R.id.a_set_switch_BT);
		bt.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tip shows in an alert dialog, and the switch is left unchecked.
		assertEquals(str(R.string.set_bt_adjust_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(bt.isChecked());
		assertEquals("false", SPU.getBTUnlockState(app));
		assertTrue(BluetoothLoop.isStop);
		assertFalse(radio().isDiscovering());
		service.destroy();
	}

	@Test
	public void theSwitchScansAndANearBondedDoorDeviceGetsTheHouseId() throws IOException {
		login(ACCOUNT, PASSWORD);
		// With a calibrated value of -60, the door is found at -63 and then at -62, and only the
		// second sighting, after discovery restarts, is expected to unlock.
		SPU.setBTvalue(app, -60);
		shadowOf(radio()).setEnabled(true);
		ServiceController<TCMHService> service = Robolectric.buildService(TCMHService.class).create();
		assertFalse(radio().isDiscovering());
		CheckBox bt = (CheckBox) launch(SettingActivity.class, null).findViewById(R.id.a_set_switch_BT);
		bt.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", SPU.getBTUnlockState(app));
		assertFalse(BluetoothLoop.isStop);
		assertTrue(radio().isDiscovering());

		found(DOOR, -63, BOND_BONDED);
		assertFalse(unlocking());
		// The end of discovery makes the app start a new round, so scanning continues while the
		// switch is on.
		send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertTrue(radio().isDiscovering());
		// The device is already BOND_BONDED, so the unlock follows the sighting without a pairing
		// step.
		assertEquals("-1001", written(found(DOOR, -62, BOND_BONDED)));

		// Turning the switch off saves false, stops the loop and cancels discovery.
		bt.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("false", SPU.getBTUnlockState(app));
		assertTrue(BluetoothLoop.isStop);
		assertFalse(radio().isDiscovering());
		service.destroy();
	}

	@Test
	public void theServiceScansWhenSwitchedOnAndPairsANearDoorDeviceThenUnlocks() throws IOException {
		login(ACCOUNT, PASSWORD);
		SPU.setBTvalue(app, -60);
		// The switch is already on in preferences, so creating the service and reporting the radio
		// on is enough to start the scan.
		SPU.setBTUnlockState(app, true);
		ServiceController<TCMHService> service = Robolectric.buildService(TCMHService.class).create();
		assertTrue(radio().isEnabled());
		radioOn();
		assertTrue(radio().isDiscovering());
		BluetoothDevice d = device(DOOR);
		// setCreatedBond makes createBond succeed, so the app's pairing request bonds the device.
		shadowOf(d).setCreatedBond(true);
		found(d, -50);
		assertEquals(BOND_BONDED, d.getBondState());
		// The bond alone does not start an unlock; the unlock follows the BOND_STATE_CHANGED
		// broadcast sent next.
		assertFalse(unlocking());
		send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BOND_BONDED));
		assertEquals("-1001", written(d));
		// Destroying the service stops the loop and cancels discovery.
		service.destroy();
		assertTrue(BluetoothLoop.isStop);
		assertFalse(radio().isDiscovering());
	}
}
