/*
 * Stores and queries Category records in the VersionModel table through Room. The constructor
 * builds a reusable insert adapter and a shared delete-all statement. Each public method runs as a
 * Callable given to CoroutinesRoom.execute with the caller's Continuation. Writes wrap their
 * statement in an explicit transaction, and reads map cursor columns to Category fields by name,
 * releasing the cursor and pooled query in finally blocks.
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

import app.data.model.Category;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class VersionDaoImpl implements VersionDao {
	private final RoomDatabase database;
	private final EntityInsertionAdapter<Category> insertionAdapter;
	private final SharedSQLiteStatement deleteAllStatement;

	public VersionDaoImpl(RoomDatabase database) {
		this.database = database;
		this.insertionAdapter = new EntityInsertionAdapter<Category>(database) {
			@Override
			public String createQuery() {
				// nullif(?, 0) binds an id of 0 as NULL, so a Category that has no id yet is
				// inserted without one and the table assigns its key.
				return "INSERT OR ABORT INTO `VersionModel` (`version_id`,`version_name`," +
						"`version_code`,`version_type`) VALUES (nullif(?, 0),?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, Category value) {
				// Positions match the column list: 1 version_id, 2 version_name, 3 version_code, 4
				// version_type. Name and type may be NULL; the code is bound as a number.
				stmt.bindLong(1, value.getId());
				if (value.getName() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getName());
				}
				stmt.bindLong(3, value.getCode());
				if (value.getType() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getType());
				}
			}
		};
		new EntityDeletionOrUpdateAdapter<Category>(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `VersionModel` WHERE `version_id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, Category value) {
				stmt.bindLong(1, value.getId());
			}
		};
		new EntityDeletionOrUpdateAdapter<Category>(database) {
			@Override
			public String createQuery() {
				return "UPDATE OR ABORT `VersionModel` SET `version_id` = ?,`version_name` = ?," +
						"`version_code` = ?,`version_type` = ? WHERE `version_id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, Category value) {
				stmt.bindLong(1, value.getId());
				if (value.getName() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getName());
				}
				stmt.bindLong(3, value.getCode());
				if (value.getType() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getType());
				}
				stmt.bindLong(5, value.getId());
			}
		};
		// Unconditional delete of every VersionModel row, reused through acquire and release.
		this.deleteAllStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "DELETE From VersionModel";
			}
		};
	}

	@Override
	public Object deleteAllVersions(Continuation<? super Unit> continuation) {
		return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
			@Override
			public Unit call() throws Exception {
				// Acquired before the transaction and released after endTransaction, so the shared
				// statement is returned even when the delete throws.
				final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
				database.beginTransaction();
				try {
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
	public Object insertVersion(Category version, Continuation<? super Unit> continuation) {
		return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
			@Override
			public Unit call() throws Exception {
				// Commits only once setTransactionSuccessful runs. A conflict under OR ABORT
				// throws, rolls back and propagates.
				database.beginTransaction();
				try {
					insertionAdapter.insert(version);
					database.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					database.endTransaction();
				}
			}
		}, continuation);
	}

	@Override
	public Object getVersionCount(Continuation<? super Integer> continuation) {
		// COUNT returns one row even for an empty table, giving 0 rather than null.
		final String _sql = "SELECT COUNT(version_id) FROM VersionModel";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		return CoroutinesRoom.execute(database, false, new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				final Cursor _cursor = DBUtil.query(database, _statement, false, null);
				try {
					final Integer _result;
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

	@Override
	public Object getVersionByCode(int versionCode,
	                               Continuation<? super Category> continuation) {
		// LIKE compares text: the bound number 42 matches a stored version_code 42 only as the
		// exact text "42", because no wildcard is present. With no ORDER BY, if several rows
		// match, LIMIT 1 picks whichever SQLite returns first.
		final String _sql = "SELECT * FROM VersionModel WHERE version_code LIKE ? LIMIT 1";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, versionCode);
		return CoroutinesRoom.execute(database, false, new Callable<Category>() {
			@Override
			public Category call() throws Exception {
				final Cursor _cursor = DBUtil.query(database, _statement, false, null);
				try {
					final int _cursorIndexOfId =
							CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
					final int _cursorIndexOfName =
							CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
					final int _cursorIndexOfCode =
							CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
					final int _cursorIndexOfType =
							CursorUtil.getColumnIndexOrThrow(_cursor, "version_type");
					final Category _result;
					// Yields null when no row matches, so callers must handle a missing version.
					if (_cursor.moveToFirst()) {
						final String _tmpName;
						_tmpName = _cursor.getString(_cursorIndexOfName);
						final int _tmpCode;
						_tmpCode = _cursor.getInt(_cursorIndexOfCode);
						final String _tmpType;
						_tmpType = _cursor.getString(_cursorIndexOfType);
						// The constructor takes name, code and type only; the stored version_id is
						// set afterwards so the result keeps its key.
						_result = new Category(_tmpName, _tmpCode, _tmpType);
						final int _tmpId;
						_tmpId = _cursor.getInt(_cursorIndexOfId);
						_result.setId(_tmpId);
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
