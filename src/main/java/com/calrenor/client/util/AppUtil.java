/*
 * Static helpers shared by the screens. They cover pad detection, the privacy policy address for
 * each app name and locale, channel names and abilities, and byte and bit decoding. They also do
 * the wipe used when consent is withdrawn: the device, channel and favorite tables, every
 * preferences file, and whole directory trees.
 */
package com.calrenor.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrenor.client.R;
import com.calrenor.client.activity.PrivacyPolicyDescActivity;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.db.LoginRsp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtil {
	/**
	 * True on a pad. The same fact as PrivacyPolicyDescActivity.isTable; initTable sets both.
	 */
	public static boolean isTable = false;

	/**
	 * CrashApplication.onCreate calls this, so isTable is set before any screen reads it. The
	 * result comes from PrivacyPolicyDescActivity and is then copied here.
	 */
	public static void initTable(Context context) {
		PrivacyPolicyDescActivity.initTableValue(context);
		isTable = PrivacyPolicyDescActivity.isTable;
	}

	/**
	 * The privacy policy page for this app name and the default locale.
	 */
	public static String getPrivacyPoliceURL(String APP_NAME) {
		String url;
		// Names are compared with equalsIgnoreCase, and the first matching branch wins.
		if(APP_NAME.equalsIgnoreCase("VT Live Plus")){
			url = "http://policy.vendor.example/VTLive/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("CI-X100 Series")){
			url = "http://policy.vendor.example/CI-X100Series/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("United Security")){
			url = "http://policy.vendor.example/UnitedSecurity/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("SatvisionMobile PRO")){
			url = "http://policy.vendor.example/SatvisionMobilePRO/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("HomeSafe View")){
			url = "http://policy.vendor.example/HomeSafeView/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("QR iTEX")){
			url = "http://policy.vendor.example/QRiTEX/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("XIQ Mobile CMS")){
			url = "http://policy.vendor.example/XIQMobileCMS/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("ECD MOBILE")){
			// This name maps to a page on another host instead of the shared policy path.
			url = "http://www.partner-one.example/portal-do-cliente/";
		} else if (APP_NAME.equalsIgnoreCase("Redline CLOUD")) {
			// The locale check is an exact match on language-COUNTRY. "ru-RU" gets the Russian
			// page, but "ru-BY", or "ru-" when the locale has no country, gets English.
			if (AppUtil.getLocaleLanguage().equals("ru-RU")) {
				url = "http://policy.vendor.example/RedlineCLOUD/RU/privacy_policy.html";
			} else {
				url = "http://policy.vendor.example/RedlineCLOUD/EN/privacy_policy.html";
			}
		} else if(APP_NAME.equalsIgnoreCase("CDMS Mobile")) {
			if (AppUtil.getLocaleLanguage().equals("ko-KR")) {
				url = "http://www.partner-two.example/membership/privacy_policy_KO.htm";
			} else {
				url = "http://www.partner-two.example/membership/privacy_policy_EN.htm";
			}
		} else if(APP_NAME.equalsIgnoreCase("Dieffe Video")){
			if(AppUtil.getLocaleLanguage().equals("it-IT")){
				url = "http://policy.vendor.example/DieffeVideo/IT/privacy_policy.html";
			}else {
				url = "http://policy.vendor.example/DieffeVideo/EN/privacy_policy.html";
			}
		}else if (APP_NAME.equalsIgnoreCase("Bticino CCTV")) {
			// The locale is read once and checked against six pages. Any other value, including a
			// bare language, falls back to the English page.
			String language = AppUtil.getLocaleLanguage();
			if (language.equals("it-IT")) {
				url = "http://cctv.partner-three.example/privacy_it_IT.html";
			} else if (language.equals("fr-FR")) {
				url = "http://cctv.partner-three.example/privacy_fr_FR.html";
			} else if (language.equals("de-DE")) {
				url = "http://cctv.partner-three.example/privacy_de_DE.html";
			} else if (language.equals("es-ES")) {
				url = "http://cctv.partner-three.example/privacy_es_ES.html";
			} else if (language.equals("pt-PT")) {
				url = "http://cctv.partner-three.example/privacy_pt_PT.html";
			} else if (language.equals("nl-NL")) {
				url = "http://cctv.partner-three.example/privacy_nl_NL.html";
			} else {
				url = "http://cctv.partner-three.example/privacy_en_EN.html";
			}
		} else if(APP_NAME.equalsIgnoreCase("Q SEE")) {
			url = "http://policy.vendor.example/QSEE/EN/privacy_policy.html";
		} else if(APP_NAME.equalsIgnoreCase("Aventura Vantage Raptor Series")){
			url = "http://policy.vendor.example/AventuraVantageRaptorSeries/EN/privacy_policy.html";
		} else if(APP_NAME.equalsIgnoreCase("Impulse P2P Cam")){
			url = "http://policy.vendor.example/ImpulseP2PCam/EN/privacy_policy.html";
		} else if (APP_NAME.equalsIgnoreCase("Lux Pro View")){
			url = "http://policy.vendor.example/LUXproViewer/EN/privacy_policy.html";
		} else if (APP_NAME.equalsIgnoreCase("Nivian Connect")){
			url = "http://policy.vendor.example/NivianConnect/EN/privacy_policy.html";
		} else if (APP_NAME.equalsIgnoreCase("WTW VIEWER9")){
			url = "http://policy.vendor.example/WTWVIEWER9/EN/privacy_policy.html";
		} else if (APP_NAME.equalsIgnoreCase("OPTIVA Mobile Viewer 2")){
			url = "http://policy.vendor.example/OPTIVAMobileViewer2/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("Livezon view")){
			url = "http://policy.vendor.example/LivezonView/EN/privacy_policy.html";
		}else if(APP_NAME.equalsIgnoreCase("Speco Gray")){
			url = "http://policy.vendor.example/SpecoGray/EN/privacy_policy.html";
		}else {
			// Any name not listed goes straight into the shared host's path, inserted as given.
			// For a name X this gives X/EN/privacy_policy.html.
			url = "http://policy.vendor.example/"
					+ APP_NAME + "/EN/privacy_policy.html";
		}
		return url;
	}

	/**
	 * The default locale as language-COUNTRY, for example "it-IT".
	 */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		// Locale.getCountry can be empty, which gives a value such as "it-" that matches none of
		// the locale branches.
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/**
	 * The ids of the channels whose abilities include flood light or audio alarm; none while the
	 * device is not logged in.
	 */
	public static List<Integer> getSupportLightOrAlarmList(Context context, EyeHomeDevice device) {
		List<Integer> list = new ArrayList<Integer>();
		// There is no login response until the device logs in, so the list stays empty.
		LoginRsp rsp = device.getLoginRsp();
		if (rsp != null) {
			for (int ch = 0; ch < rsp.getChannelNum(); ch++) {
				// Having either ability bit is enough, and channels are counted from 0.
				if ((rsp.getChannelAbility(ch) & (LoginRsp.ABILITY_FLOOD_LIGHT | LoginRsp.ABILITY_AUDIO_ALARM)) != 0) {
					list.add(ch);
				}
			}
		}
		return list;
	}

	/**
	 * Analog channels come first and count from CH01; the IP channels after them count from IP CH01.
	 */
	public static String getChannelName(Context context, int channelId, int analogChNum) {
		// With analogChNum 4, id 2 becomes analog channel 3 and id 5 becomes IP channel 2.
		if (channelId < analogChNum) {
			return context.getString(R.string.channel_name_analog, channelId + 1);
		}
		return context.getString(R.string.channel_name_ip, channelId - analogChNum + 1);
	}

	public static String getChannelInfo(Context context, int dvrId, int channel) {
		EyeHomeDevice dev = DevicesManager.getInstance(context).getEyeHomeDeviceByDvrID(dvrId);
		// An unknown dvrId still produces a label made from the raw numbers.
		if (dev == null) {
			return "dvrId " + dvrId + " channel " + channel;
		}
		// Channel names are looked up by the device's name, not by its dvrId.
		return dev.getDeviceName() + " " + DBhelper.getInstance(context).getChannelName(dev.getDeviceName(), channel);
	}

	/**
	 * The text before the first zero byte.
	 */
	public static String byteToUTF8Str(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int len = 0;
		// Stops at the first zero byte or at the end of the array. With no zero byte, the whole
		// array is decoded.
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		return new String(bytes, 0, len, StandardCharsets.UTF_8);
	}

	/**
	 * Right n is bit n of the user's rights.
	 */
	public static boolean checkUserRight(int userRight, int right) {
		// Example: with userRight 5 (binary 101), right 2 gives (5 >> 2) & 1 = 1, which is true,
		// and right 1 gives 0, which is false.
		return ((userRight >> right) & 1) == 1;
	}

	public static void clearDb(DBhelper dbHelper) {
		// Deletes every row of the three tables and leaves the tables themselves in place.
		dbHelper.getWritableDatabase().delete(DBhelper.TABLE_DEVICE, null, null);
		dbHelper.getWritableDatabase().delete(DBhelper.TABLE_CHANNEL, null, null);
		dbHelper.getWritableDatabase().delete(DBhelper.TABLE_FAVORITE, null, null);
	}

	/**
	 * Empties every shared preferences file of the app.
	 */
	public static void clearSpFile(Context context) {
		File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
		// listFiles returns null when the shared_prefs directory does not exist, so there is
		// nothing to clear.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(".xml")) {
				// Dropping the 4-character ".xml" suffix gives the name that getSharedPreferences
				// expects. commit writes the change before the loop moves on, and the emptied
				// files stay on disk.
				SharedPreferences sp = context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE);
				sp.edit().clear().commit();
			}
		}
	}

	public static void deleteDir(File dir) {
		// For a plain file or a missing path listFiles returns null, so only the delete below
		// runs. Children are removed first because a directory that still has entries cannot be
		// deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		dir.delete();
	}
}
