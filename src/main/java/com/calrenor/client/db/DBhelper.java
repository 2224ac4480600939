/*
 * One SQLiteOpenHelper for client.db with three tables: devices, custom channel names, and
 * favorite channels keyed by device name and channel. getAllDevices turns device rows into
 * EyeHomeDevice objects. The channel methods build ChildInfo lists whose names come from the
 * channel table or, failing that, from the device manager's login data. Favorites are added,
 * removed and tested by the pair of device name and channel.
 */
package com.calrenor.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrenor.client.util.AppUtil;
import com.calrenor.client.viewdata.ChildInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the devices, their channel names and the favorite channels.
 */
public class DBhelper extends SQLiteOpenHelper {
	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_CHANNEL = "channel";
	public static final String TABLE_FAVORITE = "favorite";
	private static DBhelper instance;
	private Context mContext;

	private DBhelper(Context context) {
		// Version 1 of the schema.
		super(context, "client.db", null, 1);
		mContext = context;
	}

	public static synchronized DBhelper getInstance(Context context) {
		if (instance == null) {
			// Holds the application context rather than the caller's, since the singleton outlives
			// any activity that asks for it.
			instance = new DBhelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is UNIQUE NOT NULL, so a second device with the same name fails to insert. The
		// flags are stored as 0 or 1.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL,"
				+ " address TEXT, port INTEGER, user TEXT, password TEXT, channels INTEGER, device_type INTEGER,"
				+ " ddns_id TEXT, use_ddns INTEGER DEFAULT 0, p2p_type INTEGER DEFAULT 0, push_id TEXT,"
				+ " use_push INTEGER DEFAULT 0, login_log_name TEXT)");
		// The composite keys allow one name and one favorite per device channel.
		db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (device_name TEXT, channel INTEGER, name TEXT,"
				+ " PRIMARY KEY (device_name, channel))");
		db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (device_name TEXT, channel INTEGER,"
				+ " PRIMARY KEY (device_name, channel))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The devices in the order they were added; the row id is the device's dvrId.
	 */
	public EyeHomeDevice[] getAllDevices() {
		List<EyeHomeDevice> devices = new ArrayList<EyeHomeDevice>();
		// An empty table gives an empty array, never null.
		Cursor c = getReadableDatabase().query(TABLE_DEVICE, null, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				// use_ddns and use_push become true only when stored as exactly 1.
				devices.add(new EyeHomeDevice(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")),
						c.getString(c.getColumnIndex("address")), c.getInt(c.getColumnIndex("port")),
						c.getString(c.getColumnIndex("user")), c.getString(c.getColumnIndex("password")),
						c.getInt(c.getColumnIndex("channels")), c.getInt(c.getColumnIndex("device_type")),
						c.getString(c.getColumnIndex("ddns_id")), c.getInt(c.getColumnIndex("use_ddns")) == 1,
						c.getInt(c.getColumnIndex("p2p_type")), c.getString(c.getColumnIndex("push_id")),
						c.getInt(c.getColumnIndex("use_push")) == 1, c.getString(c.getColumnIndex("login_log_name"))));
			}
		} finally {
			// The cursor is closed even if building a device throws.
			c.close();
		}
		return devices.toArray(new EyeHomeDevice[devices.size()]);
	}

	/**
	 * One entry per channel, named as stored or by its number.
	 */
	public List<ChildInfo> loadChannelInfo(String deviceName, int channels) {
		List<ChildInfo> list = new ArrayList<ChildInfo>();
		// A channel count of 0 or less gives an empty list. Each channel costs one name query.
		for (int ch = 0; ch < channels; ch++) {
			list.add(new ChildInfo(deviceName, ch, getChannelName(deviceName, ch)));
		}
		return list;
	}

	public List<ChildInfo> loadFavoriteChannels(EyeHomeDevice[] devices) {
		List<ChildInfo> list = new ArrayList<ChildInfo>();
		// Results are grouped by device in array order, then sorted by channel number, with one
		// query per device.
		for (EyeHomeDevice dev : devices) {
			Cursor c = getReadableDatabase().query(TABLE_FAVORITE, new String[] { "channel" }, "device_name = ?",
					new String[] { dev.getDeviceName() }, null, null, "channel");
			try {
				while (c.moveToNext()) {
					int ch = c.getInt(0);
					list.add(new ChildInfo(dev.getDeviceName(), ch, getChannelName(dev.getDeviceName(), ch)));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	public String getChannelName(String deviceName, int channel) {
		Cursor c = getReadableDatabase().query(TABLE_CHANNEL, new String[] { "name" }, "device_name = ? AND channel = ?",
				new String[] { deviceName, String.valueOf(channel) }, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getString(0);
			}
		} finally {
			c.close();
		}
		// Without a login response the kind of channel is unknown, and it is named as analog.
		EyeHomeDevice dev = DevicesManager.getInstance(mContext).getEyeHomeDeviceByDevName(deviceName);
		// Falls back when neither the device nor its login data is known. For example, channel 3
		// then passes 4 as analogChNum, which puts the channel inside the analog range.
		int analogChNum = dev != null && dev.getLoginRsp() != null ? dev.getLoginRsp().getAnalogChNum() : channel + 1;
		return AppUtil.getChannelName(mContext, channel, analogChNum);
	}

	// ===== favorites of the live view =====

	public boolean isFavorite(String deviceName, int channel) {
		Cursor c = getReadableDatabase().query(TABLE_FAVORITE, new String[] { "channel" },
				"device_name = ? AND channel = ?", new String[] { deviceName, String.valueOf(channel) }, null, null, null);
		try {
			// True when at least one row matches.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void addFavorite(String deviceName, int channel) {
		ContentValues values = new ContentValues();
		values.put("device_name", deviceName);
		values.put("channel", channel);
		// CONFLICT_IGNORE makes adding an existing favorite a silent no-op.
		getWritableDatabase().insertWithOnConflict(TABLE_FAVORITE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void removeFavorite(String deviceName, int channel) {
		// Removing a channel that is not a favorite deletes nothing and raises no error.
		getWritableDatabase().delete(TABLE_FAVORITE, "device_name = ? AND channel = ?",
				new String[] { deviceName, String.valueOf(channel) });
	}
}
