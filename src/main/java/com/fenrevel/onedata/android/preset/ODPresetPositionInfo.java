/*
 * Collects location-related properties: country from the default locale, altitude, the whole-hour
 * UTC offset and a mock-location flag. The altitude and mock flag both rely on the shared static
 * ODPresetCommonProperties.location, which whichever getter needs it first fills through
 * ODLocationHelper. The mock flag is cached after its first check, while altitude is cached only
 * once a location with altitude exists.
 */
package com.fenrevel.onedata.android.preset;

import android.os.Build;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODJsonObject;
import com.fenrevel.onedata.android.utils.ODLocationHelper;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/********************
 位置相关的预置属性
 */
public class ODPresetPositionInfo {
    private static volatile String elevation = "null"; // 海拔
    /**
     * Once set to 0 because no location was available, the flag stays 0 even if a location appears
     * later, unlike elevation, which keeps retrying.
     */
    private static volatile int isMockPos = -1; // 是否模拟位置，1 或 0

    public static synchronized JSONObject collectProperties() {
        ODJsonObject properties = new ODJsonObject();
        // 国家与海拔
        properties.putIfPresent("device_country", getDeviceCountry())
                  .putIfPresent("elevation", getElevation());
        // 时区
        properties.putIfPresent("local_time_zone", getLocalTimeZone());
        // 安全检测
        properties.put("is_mock_pos", getIsMockPosValue());
        return properties.unwrap();
    }

    /**
     * Returns the country part of the default locale, for example "CN" for zh_CN, or an empty
     * string when the locale has no country.
     */
    private static String getDeviceCountry(){
        return Locale.getDefault().getCountry();
    }

    /**
     * 目标系统上的海拔信息
     * @return 海拔信息，如果设备上不存在位置信息，则会返回 "null"
     */
    private static String getElevation(){
        // The value is cached only once a location with altitude exists. While none is available, each call
        // tries again to get one.
        if ("null".equals(elevation)) {
            if(ODPresetCommonProperties.location == null) {
                ODPresetCommonProperties.location = ODLocationHelper.getLocation(ODConfigPrivate.getInstance().getContext());
            }
            if(ODPresetCommonProperties.location != null && ODPresetCommonProperties.location.hasAltitude()){
                // String.valueOf on the altitude double, so 52.3 metres is stored as "52.3". From
                // then on the string is no longer "null" and the location is not consulted again.
                elevation = String.valueOf(ODPresetCommonProperties.location.getAltitude());
            }
        }
        return elevation;
    }

    /**
     * 获取是否模拟位置，`true` 指代模拟位置，`false` 指代真实位置
     * @return 是否模拟位置，如果无法获取位置，则会返回 false
     */
    private static boolean getIsMockPos(){
        // Reuses the shared location when getElevation has already fetched it; otherwise it
        // fetches it and stores it for the other getters. It returns false when no location can be
        // obtained.
        boolean ismp = false;
        if(ODPresetCommonProperties.location == null) {
            ODPresetCommonProperties.location = ODLocationHelper.getLocation(ODConfigPrivate.getInstance().getContext());
        }
        if(ODPresetCommonProperties.location != null) {
            // API 31 起使用 isMock，之前使用 isFromMockProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ismp = ODPresetCommonProperties.location.isMock();
            } else {
                ismp = ODPresetCommonProperties.location.isFromMockProvider();
            }
        }
        return ismp;
    }

    /**
     * 获取整型是否模拟位置（方便使用 if-else 语句判定防作弊）。0 指代真实位置，1 指代模拟位置
     * @return 是否模拟位置，如果无法获取位置，则会返回 0
     */
    private static int getIsMockPosValue(){
        if(isMockPos < 0) {
            isMockPos = getIsMockPos() ? 1 : 0;
        }
        return isMockPos;
    }

    /**
     * 获取设备所属时区相对 UTC 的整小时偏移，示例：8
     * @return 时区偏移小时数
     */
    private static String getLocalTimeZone(){
        // getRawOffset excludes daylight saving and is in milliseconds. Integer division drops any
        // fraction, so +5:30 (19800000 ms) gives "5", -3:30 gives "-3", and UTC+8 gives "8".
        return String.valueOf(TimeZone.getDefault().getRawOffset() / (1000*60*60));
    }
}
