/*
 * Declares coroutine-style calls for Category records held as versions: clear all, insert, count,
 * and look one up by integer code.
 */
package app.data.dao;

import app.data.model.Category;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface VersionDao {

	Object deleteAllVersions(Continuation<? super Unit> continuation);

	Object insertVersion(Category version, Continuation<? super Unit> continuation);

	Object getVersionCount(Continuation<? super Integer> continuation);

	Object getVersionByCode(int versionCode, Continuation<? super Category> continuation);
}
