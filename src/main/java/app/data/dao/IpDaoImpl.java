/*
 * Implements the IP record store on Room. The constructor builds a reusable insert adapter and a
 * shared delete-all statement. Every public method wraps its SQL in a Callable that
 * CoroutinesRoom.execute runs for the caller's Continuation. The three reads acquire a
 * RoomSQLiteQuery, bind any argument, turn each cursor row into an IpInfo or a count, and release
 * the cursor and query in a finally block. The two writes run inside an explicit begin,
 * mark-successful, end transaction, so an exception before the mark leaves the table as it was.
 * The location column holds a string produced and read back through one Converters instance.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.data.model.Converters;
import app.data.model.IpInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class IpDaoImpl implements IpDao {
	private final RoomDatabase database;
	private final EntityInsertionAdapter<IpInfo> insertionAdapter;
	/**
	 * Turns IpInfo.Location into the string stored in the location column and back again; the
	 * binders and both row readers in this class share this one instance.
	 */
	private final Converters converters = new Converters();
	/**
	 * Hands out one prepared DELETE through acquire and release, so repeated delete-all calls can
	 * reuse the compiled statement instead of compiling it again.
	 */
	private final SharedSQLiteStatement deleteAllStatement;

	public IpDaoImpl(RoomDatabase database) {
		this.database = database;
		// Binds one IpInfo into the INSERT below; insertIp drives it inside a transaction.
		this.insertionAdapter = new EntityInsertionAdapter<IpInfo>(database) {
			@Override
			public String createQuery() {
				// nullif(?, 0) sends an id of 0 as NULL, so a record that has no id yet is
				// inserted without one and the table decides its key. OR ABORT makes a constraint
				// conflict throw and undo this statement.
				return "INSERT OR ABORT INTO `IpModel` (`id`,`city`,`continent_code`,`continent_name`," +
						"`country_code`,`country_name`,`ip`,`latitude`,`location`,`longitude`," +
						"`region_code`,`region_name`,`type`,`zip`," +
						"`ssid`,`local_ip`,`mac_address`,`created_on`)" +
						" VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, IpInfo value) {
				// Placeholder positions follow the column list in createQuery exactly: 1 is id, 9
				// the converted location, 18 created_on. Adding or reordering a column means
				// changing both together. Nullable strings are bound as explicit NULLs, while
				// latitude, longitude and created_on are bound as numbers without a null check.
				stmt.bindLong(1, value.getId());
				if (value.getCity() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getCity());
				}
				if (value.getContinent_code() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.getContinent_code());
				}
				if (value.getContinent_name() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getContinent_name());
				}
				if (value.getCountry_code() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getCountry_code());
				}
				if (value.getCountry_name() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getCountry_name());
				}
				if (value.getIp() == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.getIp());
				}
				stmt.bindDouble(8, value.getLatitude());
				// A null string from the converter is stored as NULL rather than as text.
				String _tmp = converters.LocationToJsonString(value.getLocation());
				if (_tmp == null) {
					stmt.bindNull(9);
				} else {
					stmt.bindString(9, _tmp);
				}
				stmt.bindDouble(10, value.getLongitude());
				if (value.getRegion_code() == null) {
					stmt.bindNull(11);
				} else {
					stmt.bindString(11, value.getRegion_code());
				}
				if (value.getRegion_name() == null) {
					stmt.bindNull(12);
				} else {
					stmt.bindString(12, value.getRegion_name());
				}
				if (value.getType() == null) {
					stmt.bindNull(13);
				} else {
					stmt.bindString(13, value.getType());
				}
				if (value.getZip() == null) {
					stmt.bindNull(14);
				} else {
					stmt.bindString(14, value.getZip());
				}
				if (value.getSsid() == null) {
					stmt.bindNull(15);
				} else {
					stmt.bindString(15, value.getSsid());
				}
				if (value.getLocal_ip() == null) {
					stmt.bindNull(16);
				} else {
					stmt.bindString(16, value.getLocal_ip());
				}
				if (value.getMac_address() == null) {
					stmt.bindNull(17);
				} else {
					stmt.bindString(17, value.getMac_address());
				}
				stmt.bindLong(18, value.getCreated_on());
			}
		};
		new EntityDeletionOrUpdateAdapter<IpInfo>(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `IpModel` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, IpInfo value) {
				stmt.bindLong(1, value.getId());
			}
		};
		new EntityDeletionOrUpdateAdapter<IpInfo>(database) {
			@Override
			public String createQuery() {
				return "UPDATE OR ABORT `IpModel` SET `id` = ?,`city` = ?,`continent_code` = ?,`continent_name`"
						+ " = ?,`country_code` = ?,`country_name` = ?,`ip` = ?,`latitude` = ?,`location` = ?,`longitude` = ?,`region_code`" +
						" = ?,`region_name` = ?,`type` = ?,`zip` = ?,`ssid` = ?,`local_ip` = ?,`mac_address`" +
						" = ?,`created_on` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, IpInfo value) {
				stmt.bindLong(1, value.getId());
				if (value.getCity() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getCity());
				}
				if (value.getContinent_code() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.getContinent_code());
				}
				if (value.getContinent_name() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getContinent_name());
				}
				if (value.getCountry_code() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getCountry_code());
				}
				if (value.getCountry_name() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getCountry_name());
				}
				if (value.getIp() == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.getIp());
				}
				stmt.bindDouble(8, value.getLatitude());
				String _tmp = converters.LocationToJsonString(value.getLocation());
				if (_tmp == null) {
					stmt.bindNull(9);
				} else {
					stmt.bindString(9, _tmp);
				}
				stmt.bindDouble(10, value.getLongitude());
				if (value.getRegion_code() == null) {
					stmt.bindNull(11);
				} else {
					stmt.bindString(11, value.getRegion_code());
				}
				if (value.getRegion_name() == null) {
					stmt.bindNull(12);
				} else {
					stmt.bindString(12, value.getRegion_name());
				}
				if (value.getType() == null) {
					stmt.bindNull(13);
				} else {
					stmt.bindString(13, value.getType());
				}
				if (value.getZip() == null) {
					stmt.bindNull(14);
				} else {
					stmt.bindString(14, value.getZip());
				}
				if (value.getSsid() == null) {
					stmt.bindNull(15);
				} else {
					stmt.bindString(15, value.getSsid());
				}
				if (value.getLocal_ip() == null) {
					stmt.bindNull(16);
				} else {
					stmt.bindString(16, value.getLocal_ip());
				}
				if (value.getMac_address() == null) {
					stmt.bindNull(17);
				} else {
					stmt.bindString(17, value.getMac_address());
				}
				stmt.bindLong(18, value.getCreated_on());
				stmt.bindLong(19, value.getId());
			}
		};
		// Clears every row of IpModel with no condition; deleteAllIps runs it.
		this.deleteAllStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "DELETE From IpModel";
			}
		};
	}

	@Override
	public Object getLatestIps(int limit, Continuation<? super List<IpInfo>> continuation) {
		// Newest first by created_on. For example, with 12 stored rows and limit 5 the five most
		// recent come back; a limit of 0 yields an empty list, and in SQLite a negative limit
		// means no upper bound.
		final String _sql = "SELECT * From IpModel ORDER BY created_on DESC LIMIT ?";
		// The 1 is the number of placeholders; the query object comes from Room's pool and must be
		// released, which the finally block does.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, limit);
		// false means no transaction for this read. The call returns either the finished list or a
		// suspension marker, as suspend functions do.
		return CoroutinesRoom.execute(database, false, new Callable<List<IpInfo>>() {
			@Override
			public List<IpInfo> call() throws Exception {
				// false asks for the live cursor rather than a copied one, and null means no
				// cancellation signal.
				final Cursor _cursor = DBUtil.query(database, _statement, false, null);
				try {
					// Column positions are looked up by name once, before the loop. A missing
					// column throws here instead of returning wrong data, and SELECT * column
					// order does not matter.
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
					final int _cursorIndexOfContinentCode =
							CursorUtil.getColumnIndexOrThrow(_cursor, "continent_code");
					final int _cursorIndexOfContinentName =
							CursorUtil.getColumnIndexOrThrow(_cursor, "continent_name");
					final int _cursorIndexOfCountryCode =
							CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
					final int _cursorIndexOfCountryName =
							CursorUtil.getColumnIndexOrThrow(_cursor, "country_name");
					final int _cursorIndexOfIp = CursorUtil.getColumnIndexOrThrow(_cursor, "ip");
					final int _cursorIndexOfLatitude =
							CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
					final int _cursorIndexOfLocation =
							CursorUtil.getColumnIndexOrThrow(_cursor, "location");
					final int _cursorIndexOfLongitude =
							CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
					final int _cursorIndexOfRegionCode =
							CursorUtil.getColumnIndexOrThrow(_cursor, "region_code");
					final int _cursorIndexOfRegionName =
							CursorUtil.getColumnIndexOrThrow(_cursor, "region_name");
					final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
					final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
					final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
					final int _cursorIndexOfLocalIp =
							CursorUtil.getColumnIndexOrThrow(_cursor, "local_ip");
					final int _cursorIndexOfMacAddress =
							CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
					final int _cursorIndexOfCreatedOn =
							CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
					// Presizes the list to the row count, so the loop does not grow it.
					final List<IpInfo> _result = new ArrayList<>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final String _tmpCity;
						_tmpCity = _cursor.getString(_cursorIndexOfCity);
						final String _tmpContinent_code;
						_tmpContinent_code = _cursor.getString(_cursorIndexOfContinentCode);
						final String _tmpContinent_name;
						_tmpContinent_name = _cursor.getString(_cursorIndexOfContinentName);
						final String _tmpCountry_code;
						_tmpCountry_code = _cursor.getString(_cursorIndexOfCountryCode);
						final String _tmpCountry_name;
						_tmpCountry_name = _cursor.getString(_cursorIndexOfCountryName);
						final String _tmpIp;
						_tmpIp = _cursor.getString(_cursorIndexOfIp);
						final double _tmpLatitude;
						_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
						final IpInfo.Location _tmpLocation;
						final String _tmp;
						// The raw column value, NULL included, goes to the converter, which alone
						// decides the resulting Location.
						_tmp = _cursor.getString(_cursorIndexOfLocation);
						_tmpLocation = converters.JsonStringToLocation(_tmp);
						final double _tmpLongitude;
						_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
						final String _tmpRegion_code;
						_tmpRegion_code = _cursor.getString(_cursorIndexOfRegionCode);
						final String _tmpRegion_name;
						_tmpRegion_name = _cursor.getString(_cursorIndexOfRegionName);
						final String _tmpType;
						_tmpType = _cursor.getString(_cursorIndexOfType);
						final String _tmpZip;
						_tmpZip = _cursor.getString(_cursorIndexOfZip);
						final String _tmpSsid;
						_tmpSsid = _cursor.getString(_cursorIndexOfSsid);
						final String _tmpLocal_ip;
						_tmpLocal_ip = _cursor.getString(_cursorIndexOfLocalIp);
						final String _tmpMac_address;
						_tmpMac_address = _cursor.getString(_cursorIndexOfMacAddress);
						final long _tmpCreated_on;
						_tmpCreated_on = _cursor.getLong(_cursorIndexOfCreatedOn);
						// The constructor takes every column except id. The id is read from the
						// row and set afterwards, so returned records keep their stored key.
						IpInfo value = new IpInfo(_tmpCity, _tmpContinent_code, _tmpContinent_name,
								_tmpCountry_code, _tmpCountry_name, _tmpIp, _tmpLatitude, _tmpLocation,
								_tmpLongitude, _tmpRegion_code, _tmpRegion_name, _tmpType, _tmpZip,
								_tmpSsid, _tmpLocal_ip, _tmpMac_address, _tmpCreated_on);
						final int _tmpId;
						_tmpId = _cursor.getInt(_cursorIndexOfId);
						value.setId(_tmpId);
						_result.add(value);
					}
					return _result;
				} finally {
					// Closing the cursor and releasing the pooled query happen even when mapping
					// throws. Because the query is released here, this Callable must run only
					// once.
					_cursor.close();
					_statement.release();
				}
			}
		}, continuation);
	}

	@Override
	public Object getAllIps(Continuation<? super List<IpInfo>> continuation) {
		// Same mapping as getLatestIps, newest first, but with no LIMIT, so every row is loaded at
		// once.
		final String _sql = "SELECT * From IpModel ORDER BY created_on DESC";
		// Zero placeholders, so nothing is bound before execution.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		return CoroutinesRoom.execute(database, false, new Callable<List<IpInfo>>() {
			@Override
			public List<IpInfo> call() throws Exception {
				final Cursor _cursor = DBUtil.query(database, _statement, false, null);
				try {
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
					final int _cursorIndexOfContinentCode =
							CursorUtil.getColumnIndexOrThrow(_cursor, "continent_code");
					final int _cursorIndexOfContinentName =
							CursorUtil.getColumnIndexOrThrow(_cursor, "continent_name");
					final int _cursorIndexOfCountryCode =
							CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
					final int _cursorIndexOfCountryName =
							CursorUtil.getColumnIndexOrThrow(_cursor, "country_name");
					final int _cursorIndexOfIp = CursorUtil.getColumnIndexOrThrow(_cursor, "ip");
					final int _cursorIndexOfLatitude =
							CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
					final int _cursorIndexOfLocation =
							CursorUtil.getColumnIndexOrThrow(_cursor, "location");
					final int _cursorIndexOfLongitude =
							CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
					final int _cursorIndexOfRegionCode =
							CursorUtil.getColumnIndexOrThrow(_cursor, "region_code");
					final int _cursorIndexOfRegionName =
							CursorUtil.getColumnIndexOrThrow(_cursor, "region_name");
					final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
					final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
					final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
					final int _cursorIndexOfLocalIp =
							CursorUtil.getColumnIndexOrThrow(_cursor, "local_ip");
					final int _cursorIndexOfMacAddress =
							CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
					final int _cursorIndexOfCreatedOn =
							CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
					final List<IpInfo> _result = new ArrayList<>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final String _tmpCity;
						_tmpCity = _cursor.getString(_cursorIndexOfCity);
						final String _tmpContinent_code;
						_tmpContinent_code = _cursor.getString(_cursorIndexOfContinentCode);
						final String _tmpContinent_name;
						_tmpContinent_name = _cursor.getString(_cursorIndexOfContinentName);
						final String _tmpCountry_code;
						_tmpCountry_code = _cursor.getString(_cursorIndexOfCountryCode);
						final String _tmpCountry_name;
						_tmpCountry_name = _cursor.getString(_cursorIndexOfCountryName);
						final String _tmpIp;
						_tmpIp = _cursor.getString(_cursorIndexOfIp);
						final double _tmpLatitude;
						_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
						final IpInfo.Location _tmpLocation;
						final String _tmp;
						_tmp = _cursor.getString(_cursorIndexOfLocation);
						_tmpLocation = converters.JsonStringToLocation(_tmp);
						final double _tmpLongitude;
						_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
						final String _tmpRegion_code;
						_tmpRegion_code = _cursor.getString(_cursorIndexOfRegionCode);
						final String _tmpRegion_name;
						_tmpRegion_name = _cursor.getString(_cursorIndexOfRegionName);
						final String _tmpType;
						_tmpType = _cursor.getString(_cursorIndexOfType);
						final String _tmpZip;
						_tmpZip = _cursor.getString(_cursorIndexOfZip);
						final String _tmpSsid;
						_tmpSsid = _cursor.getString(_cursorIndexOfSsid);
						final String _tmpLocal_ip;
						_tmpLocal_ip = _cursor.getString(_cursorIndexOfLocalIp);
						final String _tmpMac_address;
						_tmpMac_address = _cursor.getString(_cursorIndexOfMacAddress);
						final long _tmpCreated_on;
						_tmpCreated_on = _cursor.getLong(_cursorIndexOfCreatedOn);
						IpInfo value = new IpInfo(_tmpCity, _tmpContinent_code, _tmpContinent_name,
								_tmpCountry_code, _tmpCountry_name, _tmpIp, _tmpLatitude, _tmpLocation,
								_tmpLongitude, _tmpRegion_code, _tmpRegion_name, _tmpType, _tmpZip,
								_tmpSsid, _tmpLocal_ip, _tmpMac_address, _tmpCreated_on);
						final int _tmpId;
						_tmpId = _cursor.getInt(_cursorIndexOfId);
						value.setId(_tmpId);
						_result.add(value);
					}
					return _result;
				} finally {
					_cursor.close();
					_statement.release();
				}
			}
		}, continuation);
	}

	@Override
	public Object insertIp(IpInfo ip, Continuation<? super Unit> continuation) {
		// true tells Room this work writes inside a transaction.
		return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
			@Override
			public Unit call() throws Exception {
				// The insert becomes permanent only if setTransactionSuccessful is reached. If
				// insert throws, for example on an OR ABORT conflict, endTransaction rolls it back
				// and the exception reaches the caller.
				database.beginTransaction();
				try {
					insertionAdapter.insert(ip);
					database.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					database.endTransaction();
				}
			}
		}, continuation);
	}

	@Override
	public Object deleteAllIps(Continuation<? super Unit> continuation) {
		return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
			@Override
			public Unit call() throws Exception {
				// The shared statement is acquired before the transaction opens and is released
				// only after it ends, so it is never handed out twice while this delete uses it.
				final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
				database.beginTransaction();
				try {
					// Removes all rows; the number deleted is not returned to the caller.
					_stmt.executeUpdateDelete();
					database.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					database.endTransaction();
					deleteAllStatement.release(_stmt);
				}
			}
		}, continuation);
	}

	@Override
	public Object getIpCount(Continuation<? super Integer> continuation) {
		// COUNT over a table always yields exactly one row, with 0 for an empty table, so the null
		// branches below only matter if the cursor has no row.
		final String _sql = "SELECT COUNT(id) FROM IpModel";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		return CoroutinesRoom.execute(database, false, new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				final Cursor _cursor = DBUtil.query(database, _statement, false, null);
				try {
					final Integer _result;
					// With three stored rows the single cell holds 3, and the method returns 3.
					if (_cursor.moveToFirst()) {
						final Integer _tmp;
						if (_cursor.isNull(0)) {
							_tmp = null;
						} else {
							_tmp = _cursor.getInt(0);
						}
						_result = _tmp;
					} else {
						_result = null;
					}
					return _result;
				} finally {
					_cursor.close();
					_statement.release();
				}
			}
		}, continuation);
	}
}
