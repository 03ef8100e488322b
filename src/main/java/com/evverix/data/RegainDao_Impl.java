/*
 * Implements RegainDao over a Room database with plain SQL. Writes are suspending calls run in a
 * write transaction, and each table has one insert adapter that binds entity fields to positional
 * parameters. Reads return Flows that rerun their query whenever Room reports a change to the
 * named table, and they map rows back to entities after looking up column indexes once. Booleans
 * are stored as 1 and 0, and null strings as SQL NULL. saveSession wraps the interface's own
 * default logic in a single transaction.
 */
package com.evverix.data;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class RegainDao_Impl implements RegainDao {
  /**
   * The one database that every write transaction and every observed query below runs against.
   */
  private final RoomDatabase __db;

  /**
   * Each adapter is built once in the constructor and reused by every call; it pairs a fixed SQL
   * string with a bind method that fills its ? placeholders.
   */
  private final EntityInsertAdapter<SubjectTag> __insertAdapterOfSubjectTag;

  private final EntityInsertAdapter<FocusSession> __insertAdapterOfFocusSession;

  private final EntityInsertAdapter<StreakDay> __insertAdapterOfStreakDay;

  private final EntityInsertAdapter<BlockConfig> __insertAdapterOfBlockConfig;

  private final EntityInsertAdapter<UsageLog> __insertAdapterOfUsageLog;

  private final EntityInsertAdapter<BlockEvent> __insertAdapterOfBlockEvent;

  private final EntityInsertAdapter<BlockSchedule> __insertAdapterOfBlockSchedule;

  /**
   * In each adapter, createQuery lists the columns in the same order in which bind fills
   * parameters 1 to n. Reordering one without the other would write values into the wrong columns.
   */
  public RegainDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // OR IGNORE means an insert that clashes with an existing key is dropped without error, so
    // saving an existing tag again leaves the stored row as it was.
    this.__insertAdapterOfSubjectTag = new EntityInsertAdapter<SubjectTag>() {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `subject_tags` (`name`) VALUES (?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final SubjectTag entity) {
        // A null name is bound as SQL NULL rather than as text; every nullable String column below
        // follows the same pattern.
        if (entity.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getName());
        }
      }
    };
    // Under OR IGNORE, a session that clashes with a stored key keeps the stored values, and the
    // new ones are not merged in.
    this.__insertAdapterOfFocusSession = new EntityInsertAdapter<FocusSession>() {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `focus_sessions` (`id`,`startedAt`,`durationSeconds`,`day`,`tag`,`completed`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final FocusSession entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        // startedAt and durationSeconds are primitive longs, so they are bound directly with no
        // null branch.
        statement.bindLong(2, entity.getStartedAt());
        statement.bindLong(3, entity.getDurationSeconds());
        if (entity.getDay() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDay());
        }
        if (entity.getTag() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getTag());
        }
        // SQLite has no boolean type, so completed is stored as 1 for true and 0 for false;
        // sessions() decodes it with != 0.
        final int _tmp = entity.getCompleted() ? 1 : 0;
        statement.bindLong(6, _tmp);
      }
    };
    // OR IGNORE makes recording an already stored day a no-op rather than a constraint error.
    this.__insertAdapterOfStreakDay = new EntityInsertAdapter<StreakDay>() {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `streak_days` (`day`) VALUES (?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final StreakDay entity) {
        if (entity.getDay() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getDay());
        }
      }
    };
    // OR REPLACE removes a conflicting row and writes the new one, so saving a config under an
    // existing key overwrites label, both flags and the limit together instead of failing.
    this.__insertAdapterOfBlockConfig = new EntityInsertAdapter<BlockConfig>() {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `blocks` (`packageName`,`label`,`duringFocus`,`dailyLimitMinutes`,`shorts`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final BlockConfig entity) {
        if (entity.getPackageName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPackageName());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getLabel());
        }
        // duringFocus and shorts use the same 1/0 boolean encoding, in parameter slots 3 and 5.
        final int _tmp = entity.getDuringFocus() ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.getDailyLimitMinutes());
        final int _tmp_1 = entity.getShorts() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
      }
    };
    // Under OR REPLACE, a conflicting log replaces the stored seconds rather than adding to them:
    // writing 300 and then 120 for the same conflicting row leaves 120.
    this.__insertAdapterOfUsageLog = new EntityInsertAdapter<UsageLog>() {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `usage_logs` (`day`,`packageName`,`seconds`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final UsageLog entity) {
        if (entity.getDay() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getDay());
        }
        if (entity.getPackageName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getPackageName());
        }
        statement.bindLong(3, entity.getSeconds());
      }
    };
    this.__insertAdapterOfBlockEvent = new EntityInsertAdapter<BlockEvent>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) writes a bound id of 0 as NULL and passes any other id through, so id 7 is
        // stored as 7. Under OR ABORT, a clash on such an explicit id throws and undoes this
        // statement instead of skipping or replacing the row.
        return "INSERT OR ABORT INTO `block_events` (`id`,`day`,`packageName`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final BlockEvent entity) {
        // The id is bound as a plain long even when it is 0; the nullif in the SQL handles the
        // zero case.
        statement.bindLong(1, entity.getId());
        if (entity.getDay() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getDay());
        }
        if (entity.getPackageName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPackageName());
        }
        statement.bindLong(4, entity.getTimestamp());
      }
    };
    // OR REPLACE lets a schedule row be rewritten in place. schedule() reads only id 1, so a
    // schedule saved under any other id is stored but never emitted by that flow.
    this.__insertAdapterOfBlockSchedule = new EntityInsertAdapter<BlockSchedule>() {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `schedules` (`id`,`enabled`,`startMinute`,`endMinute`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final BlockSchedule entity) {
        statement.bindLong(1, entity.getId());
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(2, _tmp);
        // startMinute and endMinute are bound as given; no range check happens here.
        statement.bindLong(3, entity.getStartMinute());
        statement.bindLong(4, entity.getEndMinute());
      }
    };
  }

  /**
   * Throws NullPointerException before touching the database if tag is null. Otherwise it runs the
   * insert on a connection that is not read-only, inside a transaction, and resumes the caller
   * through the continuation.
   */
  @Override
  public Object tag(final SubjectTag tag, final Continuation<? super Unit> $completion) {
    if (tag == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfSubjectTag.insert(_connection, tag);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Unlike the other single inserts, this one returns the long row id from insertAndReturnId; that
   * number is a row id, not the String id bound in column 1.
   */
  @Override
  public Object session(final FocusSession session, final Continuation<? super Long> $completion) {
    if (session == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final long _result = __insertAdapterOfFocusSession.insertAndReturnId(_connection, session);
      return _result;
    }, $completion);
  }

  /**
   * Uses the same null check and write-transaction pattern as tag; inserting a day that is already
   * stored is skipped by the adapter's OR IGNORE.
   */
  @Override
  public Object streak(final StreakDay day, final Continuation<? super Unit> $completion) {
    if (day == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfStreakDay.insert(_connection, day);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Saves a block config, or overwrites the existing one, through the OR REPLACE adapter inside
   * one write transaction.
   */
  @Override
  public Object block(final BlockConfig config, final Continuation<? super Unit> $completion) {
    if (config == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfBlockConfig.insert(_connection, config);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Inserts the whole list in one transaction, so if any insert throws, the rollback discards the
   * earlier rows as well. An empty list runs the transaction with no inserts.
   */
  @Override
  public Object usage(final List<UsageLog> logs, final Continuation<? super Unit> $completion) {
    if (logs == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfUsageLog.insert(_connection, logs);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * A failing insert, such as a clash on an explicit id under OR ABORT, comes out of this
   * suspending call as an exception.
   */
  @Override
  public Object event(final BlockEvent event, final Continuation<? super Unit> $completion) {
    if (event == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfBlockEvent.insert(_connection, event);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Writes through the OR REPLACE adapter; observers of schedule() see the change only when the
   * saved id is 1.
   */
  @Override
  public Object schedule(final BlockSchedule schedule, final Continuation<? super Unit> $completion) {
    if (schedule == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfBlockSchedule.insert(_connection, schedule);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object saveSession(final FocusSession session, final Continuation<? super Unit> $completion) {
    // Runs the interface's default saveSession inside one transaction.
    return DBUtil.performInTransactionSuspending(__db, (_cont) -> {
      // Passing this as the receiver means any DAO methods the default body calls run on this
      // object and join the surrounding transaction, so they commit or roll back together.
      return RegainDao.DefaultImpls.saveSession(RegainDao_Impl.this, session, _cont);
    }, $completion);
  }

  /**
   * Emits all sessions newest first by startedAt and emits again whenever focus_sessions is
   * written. The false argument means the read is not wrapped in a transaction.
   */
  @Override
  public Flow<List<FocusSession>> sessions() {
    final String _sql = "SELECT * FROM focus_sessions ORDER BY startedAt DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"focus_sessions"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column indexes are resolved once per query run, before the loop; a column missing from
        // the result throws here instead of failing later per row.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfStartedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startedAt");
        final int _columnIndexOfDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationSeconds");
        final int _columnIndexOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "day");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfCompleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completed");
        final List<FocusSession> _result = new ArrayList<FocusSession>();
        // Each step advances one row, so an empty table yields an empty list, never null.
        while (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final long _tmpStartedAt;
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt);
          final long _tmpDurationSeconds;
          _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds);
          final String _tmpDay;
          if (_stmt.isNull(_columnIndexOfDay)) {
            _tmpDay = null;
          } else {
            _tmpDay = _stmt.getText(_columnIndexOfDay);
          }
          final String _tmpTag;
          if (_stmt.isNull(_columnIndexOfTag)) {
            _tmpTag = null;
          } else {
            _tmpTag = _stmt.getText(_columnIndexOfTag);
          }
          final boolean _tmpCompleted;
          final int _tmp;
          // Any nonzero stored value reads as true, so 1 and also 2 map to completed; only 0 is
          // false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfCompleted));
          _tmpCompleted = _tmp != 0;
          _result.add(new FocusSession(_tmpId, _tmpStartedAt, _tmpDurationSeconds, _tmpDay, _tmpTag, _tmpCompleted));
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when mapping a row throws.
        _stmt.close();
      }
    });
  }

  /**
   * Emits all tags sorted by name and re-emits whenever subject_tags changes.
   */
  @Override
  public Flow<List<SubjectTag>> tags() {
    final String _sql = "SELECT * FROM subject_tags ORDER BY name";
    return FlowUtil.createFlow(__db, false, new String[] {"subject_tags"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final List<SubjectTag> _result = new ArrayList<SubjectTag>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(_columnIndexOfName)) {
            _item = null;
          } else {
            _item = _stmt.getText(_columnIndexOfName);
          }
          _result.add(new SubjectTag(_item));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * There is no ORDER BY here, so rows arrive in whatever order SQLite returns them, and callers
   * should not assume date order.
   */
  @Override
  public Flow<List<StreakDay>> streaks() {
    final String _sql = "SELECT * FROM streak_days";
    return FlowUtil.createFlow(__db, false, new String[] {"streak_days"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "day");
        final List<StreakDay> _result = new ArrayList<StreakDay>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(_columnIndexOfDay)) {
            _item = null;
          } else {
            _item = _stmt.getText(_columnIndexOfDay);
          }
          _result.add(new StreakDay(_item));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Emits every block config in no set order and re-queries whenever blocks changes; both boolean
   * columns are decoded with != 0, as in sessions().
   */
  @Override
  public Flow<List<BlockConfig>> blocks() {
    final String _sql = "SELECT * FROM blocks";
    return FlowUtil.createFlow(__db, false, new String[] {"blocks"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfDuringFocus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duringFocus");
        final int _columnIndexOfDailyLimitMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dailyLimitMinutes");
        final int _columnIndexOfShorts = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shorts");
        final List<BlockConfig> _result = new ArrayList<BlockConfig>();
        while (_stmt.step()) {
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          final boolean _tmpDuringFocus;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfDuringFocus));
          _tmpDuringFocus = _tmp != 0;
          final int _tmpDailyLimitMinutes;
          // dailyLimitMinutes is read as a long and narrowed to the int the entity takes.
          _tmpDailyLimitMinutes = (int) (_stmt.getLong(_columnIndexOfDailyLimitMinutes));
          final boolean _tmpShorts;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfShorts));
          _tmpShorts = _tmp_1 != 0;
          _result.add(new BlockConfig(_tmpPackageName, _tmpLabel, _tmpDuringFocus, _tmpDailyLimitMinutes, _tmpShorts));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Sorts on day as stored text, which compares character by character: "10" sorts before "9"
   * unless values are zero-padded to the same width.
   */
  @Override
  public Flow<List<UsageLog>> usageLogs() {
    final String _sql = "SELECT * FROM usage_logs ORDER BY day";
    return FlowUtil.createFlow(__db, false, new String[] {"usage_logs"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "day");
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
        final int _columnIndexOfSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seconds");
        final List<UsageLog> _result = new ArrayList<UsageLog>();
        while (_stmt.step()) {
          final String _tmpDay;
          if (_stmt.isNull(_columnIndexOfDay)) {
            _tmpDay = null;
          } else {
            _tmpDay = _stmt.getText(_columnIndexOfDay);
          }
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          final long _tmpSeconds;
          _tmpSeconds = _stmt.getLong(_columnIndexOfSeconds);
          _result.add(new UsageLog(_tmpDay, _tmpPackageName, _tmpSeconds));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Emits events newest first by timestamp; id and timestamp are read as primitive longs with no
   * null branch.
   */
  @Override
  public Flow<List<BlockEvent>> events() {
    final String _sql = "SELECT * FROM block_events ORDER BY timestamp DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"block_events"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "day");
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final List<BlockEvent> _result = new ArrayList<BlockEvent>();
        while (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpDay;
          if (_stmt.isNull(_columnIndexOfDay)) {
            _tmpDay = null;
          } else {
            _tmpDay = _stmt.getText(_columnIndexOfDay);
          }
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _result.add(new BlockEvent(_tmpId, _tmpDay, _tmpPackageName, _tmpTimestamp));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Watches only the row with id 1 and emits null while that row does not exist, so observers must
   * handle the case where no schedule has been saved yet.
   */
  @Override
  public Flow<BlockSchedule> schedule() {
    final String _sql = "SELECT * FROM schedules WHERE id = 1";
    return FlowUtil.createFlow(__db, false, new String[] {"schedules"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfStartMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startMinute");
        final int _columnIndexOfEndMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endMinute");
        final BlockSchedule _result;
        // step is called at most once, so only the first matching row is mapped, and any further
        // rows are ignored.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final boolean _tmpEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfEnabled));
          _tmpEnabled = _tmp != 0;
          final int _tmpStartMinute;
          _tmpStartMinute = (int) (_stmt.getLong(_columnIndexOfStartMinute));
          final int _tmpEndMinute;
          _tmpEndMinute = (int) (_stmt.getLong(_columnIndexOfEndMinute));
          _result = new BlockSchedule(_tmpId, _tmpEnabled, _tmpStartMinute, _tmpEndMinute);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Deletes by package name in a write transaction, and a name with no matching row deletes
   * nothing without failing. A null pkg binds NULL, and because packageName = NULL is never true
   * in SQL, that call also deletes nothing.
   */
  @Override
  public Object removeBlock(final String pkg, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM blocks WHERE packageName = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (pkg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, pkg);
        }
        // A single step runs the DELETE; no rows come back, so there is nothing to read.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns an empty list because every column here maps directly from strings, longs and 1/0
   * integers, with no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
