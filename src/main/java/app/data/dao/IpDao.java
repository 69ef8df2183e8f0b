/*
 * Declares coroutine-style access to stored IpInfo records; each method takes a Continuation and
 * returns Object, the Java shape of a Kotlin suspend function.
 */
package app.data.dao;

import app.data.model.IpInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface IpDao {

	Object getLatestIps(int limit, Continuation<? super List<IpInfo>> continuation);

	Object getAllIps(Continuation<? super List<IpInfo>> continuation);

	Object insertIp(IpInfo ip, Continuation<? super Unit> continuation);

	Object deleteAllIps(Continuation<? super Unit> continuation);

	Object getIpCount(Continuation<? super Integer> continuation);
}
