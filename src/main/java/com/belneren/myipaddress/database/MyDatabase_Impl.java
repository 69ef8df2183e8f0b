package com.belneren.myipaddress.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.IpDao;
import app.data.dao.IpDaoImpl;
import app.data.dao.VersionDao;
import app.data.dao.VersionDaoImpl;

/**
 * The implementation that Room.databaseBuilder loads for MyDatabase, in the style of Room's
 * generated code: the schema of the tables that IpDaoImpl and VersionDaoImpl read and write, and
 * one DAO of each kind per database.
 */
public final class MyDatabase_Impl extends MyDatabase {
	private volatile IpDao ipDao;
	private volatile VersionDao versionDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config,
				new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase db) {
				// id and version_id are assigned by the database: the DAOs insert nullif(?, 0).
				db.execSQL("CREATE TABLE IF NOT EXISTS `IpModel` (`id` INTEGER PRIMARY KEY" +
						" AUTOINCREMENT NOT NULL, `city` TEXT, `continent_code` TEXT," +
						" `continent_name` TEXT, `country_code` TEXT, `country_name` TEXT, `ip` TEXT," +
						" `latitude` REAL NOT NULL, `location` TEXT, `longitude` REAL NOT NULL," +
						" `region_code` TEXT, `region_name` TEXT, `type` TEXT, `zip` TEXT, `ssid` TEXT," +
						" `local_ip` TEXT, `mac_address` TEXT, `created_on` INTEGER NOT NULL)");
				db.execSQL("CREATE TABLE IF NOT EXISTS `VersionModel` (`version_id` INTEGER PRIMARY" +
						" KEY AUTOINCREMENT NOT NULL, `version_name` TEXT, `version_code` INTEGER" +
						" NOT NULL, `version_type` TEXT)");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS `IpModel`");
				db.execSQL("DROP TABLE IF EXISTS `VersionModel`");
			}

			@Override
			public void onCreate(SupportSQLiteDatabase db) {
			}

			@Override
			public void onOpen(SupportSQLiteDatabase db) {
				mDatabase = db;
				internalInitInvalidationTracker(db);
			}
		}, "64bd13bcde169e38b2e0d663574580a3", "64bd13bcde169e38b2e0d663574580a3");
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig =
				SupportSQLiteOpenHelper.Configuration.builder(config.context)
						.name(config.name).callback(_openCallback).build();
		return config.sqliteOpenHelperFactory.create(_sqliteConfig);
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		return new InvalidationTracker(this, "IpModel", "VersionModel");
	}

	@Override
	public void clearAllTables() {
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `IpModel`");
			_db.execSQL("DELETE FROM `VersionModel`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
		}
	}

	@Override
	public IpDao ipDao() {
		if (ipDao != null) {
			return ipDao;
		}
		synchronized (this) {
			if (ipDao == null) {
				ipDao = new IpDaoImpl(this);
			}
			return ipDao;
		}
	}

	@Override
	public VersionDao versionDao() {
		if (versionDao != null) {
			return versionDao;
		}
		synchronized (this) {
			if (versionDao == null) {
				versionDao = new VersionDaoImpl(this);
			}
			return versionDao;
		}
	}
}
