package com.belneren.myipaddress.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.dao.IpDao
import app.data.dao.VersionDao

/**
 * The app's Room database: IpModel holds each lookup, VersionModel the version row. Room loads
 * MyDatabase_Impl, written beside it in the generated style of the DAO impls.
 */
abstract class MyDatabase : RoomDatabase() {

    abstract fun ipDao(): IpDao

    abstract fun versionDao(): VersionDao

    companion object {
        @Volatile
        private var instance: MyDatabase? = null

        /**
         * One instance for the app, built on the application context.
         */
        fun getInstance(context: Context): MyDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    MyDatabase::class.java,
                    "my_ip_address.db"
                ).build().also { instance = it }
            }
        }
    }
}
