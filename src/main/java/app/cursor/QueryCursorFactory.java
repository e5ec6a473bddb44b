/*
 * For each new cursor, lets the stored listener bind to the query through a QueryWrapper, then
 * returns a plain SQLiteCursor over the same driver, edit table and query.
 */
package app.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import app.sqlite.SQLiteQueryListener;

import kotlin.jvm.internal.Intrinsics;

public final class QueryCursorFactory implements SQLiteDatabase.CursorFactory {
   public final SQLiteQueryListener listener;

   public QueryCursorFactory(SQLiteQueryListener listener) {
      this.listener = listener;
   }

   @Override
   public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
      SQLiteQueryListener queryListener = this.listener;
      Intrinsics.f(queryListener, "$query");
      Intrinsics.c(query);
      // binds the query arguments to the compiled program before the cursor is created
      queryListener.bindTo(new QueryWrapper((SQLiteQuery)query));
      // The driver and edit table passed in go unchanged to the SQLiteCursor constructor, together
      // with the query that was just bound.
      return (Cursor)(new SQLiteCursor(driver, editTable, (SQLiteQuery)query));
   }
}
