/*
 * Collects device identifiers and emulator signals, and keeps the identifiers in
 * Cocos2dxLocalStorage so later calls return the same value. getDeviceUUID(Context) first looks up
 * a package-scoped "_UUID" key; if it is missing, it joins getDeviceId with BridgeJS.getAppID and
 * stores the result. getDeviceId in turn prefers a stored "UniqueDeviceID", then the Android ID,
 * then a random UUID from getUniqueDeviceID. isSimulator ORs build properties, telephony, dialer,
 * light sensor, Bluetooth and /proc/cpuinfo checks, so any single hit marks the device as an
 * emulator. Separate helpers save and read an ID file, build MD5 hex strings and scan running
 * process names.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class DeviceIDHelper {
	
	private final static String DEVICES_FILE_NAME = ".DEVICES";
	private final static String DEVICE_ID_DIR = "aviadevices";
	/**
	 * Random UUID that getUniqueDeviceID creates at most once per process, so repeated calls in
	 * one run reuse the same value.
	 */
	private static UUID uuid = null;

	private static String TAG = "DeviceIDHelper";
	/**
	 * 判断是否为模拟器
	 * 
	 * @param context
	 * @return true 是模拟器
	 */

	public static boolean isSimulator(Context context) {
		// 调用拨号界面是否有应用接收
		final Intent intent = new Intent();
		// If no activity resolves this dial intent, resolveActivity returns null and canCallPhone
		// becomes false, which on its own makes isSimulator return true.
		intent.setData(Uri.parse("tel:" + "123456"));
		intent.setAction("android.intent.action.DIAL");
		boolean canCallPhone = true;
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			canCallPhone = false;
		}

		String fingerprint = Build.FINGERPRINT;
		// These prints only log each sub-check and do not change the result; the decision is
		// recomputed in the return expression below.
		System.out.println("getDeviceModel  =generic=" + fingerprint.startsWith("generic"));
		System.out.println("getDeviceModel  =vbox=" + fingerprint.toLowerCase().contains("vbox"));
		System.out.println("getDeviceModel  =test-key=" + fingerprint.toLowerCase().contains("test-keys"));
		String model = Build.MODEL;
		System.out.println("getDeviceModel  =google_sdk=" + model.contains("google_sdk"));
		System.out.println("getDeviceModel  =Emulator=" + model.contains("Emulator"));
		String serial = Build.SERIAL;
		System.out.println("getDeviceModel  =unknown=" + serial.equalsIgnoreCase("unknown"));
		System.out.println("getDeviceModel  =android=" + serial.equalsIgnoreCase("android"));
		System.out.println("getDeviceModel  =android=" + model.contains("Android SDK built for x86"));
		String manufacturer = Build.MANUFACTURER;
		System.out.println("getDeviceModel  =android=" + manufacturer.contains("Genymotion"));
		String brand = Build.BRAND;
		System.out.println("getDeviceModel  =android=" + brand.startsWith("generic"));
		String product = Build.PRODUCT;
		System.out.println("getDeviceModel  =android=" + "google_sdk".equals(product));
		System.out.println("getDeviceModel  =android=" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperatorName().toLowerCase().equals("android"));
		System.out.println("getDeviceModel  =android=" + canCallPhone);
		System.out.println("getDeviceModel  =android=" + notHasLightSensorManager(context));
		System.out.println("getDeviceModel  =android=" + notHasBlueTooth());
		System.out.println("getDeviceModel  =android=" + checkIsNotRealPhone());

		// Short-circuit OR: the first true check ends evaluation, so the cpuinfo process only runs
		// here when every earlier check is false. A "generic" brand counts only when Build.DEVICE
		// also starts with "generic".
		return fingerprint.startsWith("generic")
				|| fingerprint.toLowerCase().contains("vbox")
				|| fingerprint.toLowerCase().contains("test-keys")
				|| model.contains("google_sdk")
				|| model.contains("Emulator")
				|| serial.equalsIgnoreCase("android")
				|| model.contains("Android SDK built for x86")
				|| manufacturer.contains("Genymotion")
				|| (brand.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(product)
				|| ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
						.getNetworkOperatorName().toLowerCase().equals("android")
				|| !canCallPhone
				|| notHasLightSensorManager(context)
				|| notHasBlueTooth()
				|| checkIsNotRealPhone();
	}

	
	/**
	 * Returns true when SensorManager has no default TYPE_LIGHT sensor; the boxed Boolean is
	 * unboxed inside isSimulator's OR.
	 */
	public static Boolean notHasLightSensorManager(Context context) {
        // 判断光传感器
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor8 = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT); // 光线传感器
		if (null == sensor8)
			return true;
		else
			return false;
	}
    
    public static boolean checkIsNotRealPhone() {
        // Matches "intel" or "amd" anywhere in the lowercased cpuinfo text; if the read failed,
        // readCpuInfo returns "" and this returns false.
        String cpuInfo = readCpuInfo();
        if (cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
            return true;
        }
        return false;
    }
    public static String readCpuInfo() {
        String result = "";
        Process process = null;
        BufferedReader responseReader = null;
        try {
            // Runs cat on /proc/cpuinfo as a child process and reads its stdout. Lines are joined
            // without separators and then lowercased, so callers search one flat string.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            process = cmd.start();
            StringBuilder sb = new StringBuilder();
            String readLine = "";
            responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            // Only reached after a full read; on IOException result stays "", and the finally
            // block still closes the reader and destroys the process.
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (responseReader != null) {
                try {
                    responseReader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
    public static boolean notHasBlueTooth() {
        // Without the BLUETOOTH permission the check reports false, so a missing permission never
        // counts as emulator evidence.
        if (!PermissionsHelper.hasPermission("android.permission.BLUETOOTH")) {
            return false;
        }
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter or an adapter with an empty name counts as no Bluetooth.
        if (ba == null)
            return true;
        else {
            return TextUtils.isEmpty(ba.getName());
        }
    }

	public static String getAndroidID(Context context) {
		// getDeviceId treats a null or empty Android ID as unavailable and falls back to a
		// generated UUID.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}

	/**
	 * No-argument variant: it returns the stored "<package>_UUID" value if present; otherwise it
	 * stores BridgeJS.getDeviceID() followed by getAppID(). For example, device id "abc" and app
	 * id "12" give "abc12".
	 */
	public static String getDeviceUUID() {
		String uuid = "";

		if (null != Cocos2dxLocalStorage.getItem(Cocos2dxActivity.getContext().getPackageName() + "_UUID")) {
			uuid = Cocos2dxLocalStorage.getItem(Cocos2dxActivity.getContext().getPackageName() + "_UUID");

			return uuid;
		}

		String appId = BridgeJS.getAppID();
		String deviceId = BridgeJS.getDeviceID();

		uuid = deviceId + appId;
		Cocos2dxLocalStorage.setItem(Cocos2dxActivity.getContext().getPackageName() + "_UUID", uuid);

		return uuid;
	}

	public static String getDeviceId(Context context) {
		// Lookup order: a non-empty stored "UniqueDeviceID", then the Android ID (persisted under
		// that same key), then getUniqueDeviceID. Because the Android ID is stored under this key,
		// later getUniqueDeviceID calls return it too.
		String androidId = Cocos2dxLocalStorage.getItem("UniqueDeviceID");

		if (null != androidId && !"".equals(androidId)) {
			return androidId;
		}

		try {
			androidId = getAndroidID(context);

			if (null != androidId && !"".equals(androidId)) {

				Cocos2dxLocalStorage.setItem("UniqueDeviceID", androidId);

				return androidId;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		androidId = getUniqueDeviceID();


		return androidId;
	}

	/**
	 * 获取GAID
	 * @return
	 */
	public static String getGAID() {
		// Stays "unknown" when Play services is unavailable or the advertising-ID lookup fails.
		String gaid = "unknown";
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(Cocos2dxActivity.getContext());
		if (resultCode == ConnectionResult.SUCCESS) {
			AdvertisingIdClient.Info adInfo = null;
			try {
				// This lookup blocks and throws IllegalStateException on the main thread; the
				// generic catch turns that into the "unknown" result.
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxActivity.getContext());
			} catch (IOException e) {
				Log.e("getGAID", "IOException");
			} catch (GooglePlayServicesNotAvailableException e) {
				Log.e("getGAID", "GooglePlayServicesNotAvailableException");
			} catch (Exception e) {
				Log.e("getGAID", "Exception:" + e.toString());
			}
			if (null != adInfo) {
				gaid = adInfo.getId();
				Log.w("getGAID", "gaid:" + gaid);
			}
		}
		Log.v(TAG, "Gaid: "+gaid);
		return gaid;
	}

	/**
	 * 获取deviceId
	 *
	 * @param context
	 * @return
	 */
	public static String getIMIEStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Requires the READ_PHONE_STATE permission; a SecurityException from this call is not
		// caught here.
		return tm.getDeviceId();
	}
	
	/**
	 * 获得mac地址
	 * 
	 * @param context
	 * @return
	 */
	private static String getLocalMac(Context context) {
		// wifi mac地址
		StringBuffer mac = new StringBuffer();
		try {
			// Prefers interface "eth1" and falls back to "wlan0"; returns "" when neither exists
			// or the interface has no hardware address.
			final NetworkInterface nif = NetworkInterface.getByName("eth1");
			NetworkInterface fnif = nif;
			if (nif == null) {
				fnif = NetworkInterface.getByName("wlan0");
			}
			if (fnif == null) {
				return "";
			}
			byte[] macStr = fnif.getHardwareAddress();
			if (macStr == null) {
				return "";
			}

			for (byte b : macStr) {
				// Each byte becomes two uppercase hex digits plus a colon, and the last colon is
				// then removed. For example, bytes 0x0A and 0xFF become "0A:FF".
				mac.append(String.format("%02X:", b));
			}
			if (mac.length() > 0)
				mac.deleteCharAt(mac.length() - 1);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		
		return mac.toString();
	}
	
	/**
	 * 获得唯一的设备ID
	 * @return
	 */
	public static String getUniqueDeviceID() {
		String uniqueDeviceID = "";

		// Any non-null stored value wins. Otherwise the cached uuid field is created if needed,
		// and both remaining branches persist its string under "UniqueDeviceID".
		if (null != Cocos2dxLocalStorage.getItem("UniqueDeviceID")) {
			uniqueDeviceID = Cocos2dxLocalStorage.getItem("UniqueDeviceID");
		} else if (null == uuid) {
			uuid = UUID.randomUUID();
			uniqueDeviceID = uuid.toString();
			Cocos2dxLocalStorage.setItem("UniqueDeviceID", uniqueDeviceID);
		} else {
			uniqueDeviceID = uuid.toString();
			Cocos2dxLocalStorage.setItem("UniqueDeviceID", uniqueDeviceID);
		}

		return uniqueDeviceID;
	}
	
	private static File getDevicesDir(Context context) {
		
		File mfile = null;
		String path = null;
		// Uses the app-specific external files directory when external storage is mounted,
		// otherwise the internal files directory. Either way it creates the "aviadevices"
		// subdirectory and returns the ".DEVICES" file inside it.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(context.getExternalFilesDir(null), DEVICE_ID_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mfile = new File(dir, DEVICES_FILE_NAME);
			
		} else {
			File dir = new File(context.getFilesDir(), DEVICE_ID_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mfile = new File(dir, DEVICES_FILE_NAME);
		}
		
		path = mfile.getPath();
		return mfile;
	}
	
	/**
	 * 将唯一的设备ID保存到文件
	 * @param context
	 */
	public static void saveDeviceID(String deviceID, Context context) {
			
		File mfile = getDevicesDir(context);
		
		FileOutputStream outStream = null;
		OutputStreamWriter outStreamWriter = null;
		try {
			// Without the append flag, each save replaces the whole file with the UTF-8 text of
			// deviceID; an IOException is printed and swallowed.
			outStream = new FileOutputStream(mfile);
			outStreamWriter = new OutputStreamWriter(outStream,"UTF-8");
			
			outStreamWriter.write(deviceID);
			
			outStreamWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException ignored) {
			}
		}

	}
	
	/**
	 * 读取唯一设备ID从文件中
	 * @param context
	 * @return
	 */
	public static String readDeviceID(Context context) {
		File mfile = getDevicesDir(context);
		
		FileInputStream inStream = null;
		InputStreamReader inputStreamReader = null;
		StringBuffer stringBuffer = new StringBuffer();
		String deviceID = null;
		try {
			// Returns null if the file is missing or unreadable; otherwise it returns the full
			// text, built one char at a time, which is "" for an empty file.
			inStream = new FileInputStream(mfile);
			inputStreamReader = new InputStreamReader(inStream,"UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			
			int n;
			while( (n = bufferedReader.read()) > -1 ) {
				stringBuffer.append( (char)n );
			}
			bufferedReader.close();
			deviceID = stringBuffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				} else if (inStream != null) {
					inStream.close();
				}
			} catch (IOException ignored) {
			}
		}

		return deviceID;
	}
	
	/**
	 * md5加密算法
	 * 
	 * @param data
	 *            需要加密的字符串
	 * @param isLowerCase
	 *            大小写
	 * @return
	 */
	public static String getMD5(String data, boolean isLowerCase) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes data.getBytes() in the platform default charset; the 16-byte digest yields 32
			// hex characters, or "" if hashing throws.
			byte[] bytes = md.digest(data.getBytes());
			result = bytesToHex(bytes, isLowerCase);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * byte转16进制字符串
	 * 
	 * @param bytes
	 * @param isLowerCase
	 * @return
	 */
	public static String bytesToHex(byte[] bytes, boolean isLowerCase) {
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成md5字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			// Signed bytes are mapped to 0–255, so -1 becomes 255 and prints "ff". Values below 16
			// get a leading zero, so 10 becomes "0a", which keeps every byte at two characters.
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		if (isLowerCase) {
			return md5str.toString().toUpperCase();
		} else {
			return md5str.toString().toLowerCase();
		}
	}

	public static boolean isVirtualMachine() {
		ActivityManager activityManager =
				(ActivityManager) Cocos2dxActivity.getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

		// Checks process names for "qemu" or "genymotion" case-insensitively and stops at the
		// first match; on recent Android versions this list holds only the caller's own processes.
		List<ActivityManager.RunningAppProcessInfo> runningProcessInfo = activityManager.getRunningAppProcesses();

		boolean isVirtualMachine = false;
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningProcessInfo) {
			if (runningAppProcessInfo.processName.toLowerCase().contains("qemu")
					||runningAppProcessInfo.processName.toLowerCase().contains("genymotion")) {
				isVirtualMachine = true;
				break;
			}
		}

		return isVirtualMachine;
	}

	public static String setDeviceUUID(String uuid) {
		// Only values longer than 10 characters are stored; null or shorter input is ignored. The
		// method always returns "". A stored value then becomes what both getDeviceUUID variants
		// return.
		if (null != uuid) {
			if (uuid.length() > 10) {
				Cocos2dxLocalStorage.setItem(Cocos2dxActivity.getContext().getPackageName() + "_UUID", uuid);
			}
		}

		return "";
	}

	public static String getDeviceUUID(Context context) {
		String uuid = "";
		// A null context yields "" and a log entry, and nothing is stored.
		if (null == context) {
			Log.e(TAG, "getDeviceUUID: context 不能为空");
			return uuid;
		}

		if (null != Cocos2dxLocalStorage.getItem(context.getPackageName() + "_UUID")) {
			uuid = Cocos2dxLocalStorage.getItem(context.getPackageName() + "_UUID");

			return uuid;
		}

		String appId = BridgeJS.getAppID();
		// Shares the "<package>_UUID" key with the no-argument variant, so whichever runs first
		// fixes the value. This variant takes its device part from getDeviceId(context) rather
		// than BridgeJS.getDeviceID().
		String deviceId = getDeviceId(context);

		uuid = deviceId + appId;
		Cocos2dxLocalStorage.setItem(context.getPackageName() + "_UUID", uuid);

		return uuid;
	}
}
