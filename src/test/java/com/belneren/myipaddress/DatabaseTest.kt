package com.belneren.myipaddress

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Test
    fun storesLookupsAndReadsThemBackNewestFirst() = runBlocking {
        val ipDao = emptyDatabase().ipDao()
        ipDao.insertIp(lookup("192.0.2.1", 1000L))
        ipDao.insertIp(lookup("192.0.2.3", 3000L))
        ipDao.insertIp(lookup("192.0.2.2", 2000L))
        assertEquals(3, ipDao.getIpCount())

        val latest = ipDao.getLatestIps(2)
        assertEquals(listOf("192.0.2.3", "192.0.2.2"), latest.map { it.ip })
        assertEquals(lookup("192.0.2.3", 3000L), latest[0])
        assertTrue(latest[0].id > 0)
        assertEquals(3, ipDao.getAllIps().size)

        ipDao.deleteAllIps()
        assertEquals(0, ipDao.getIpCount())
    }
}
