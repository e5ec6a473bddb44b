/*
 * Adapts a Kotlin four-argument function to SQLiteDatabase.CursorFactory: each newCursor call
 * passes its four arguments in order to the function and returns the function's result as the
 * cursor.
 */
package app.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

public final class DelegatingCursorFactory implements SQLiteDatabase.CursorFactory {
   public final Function4 delegate;

   public DelegatingCursorFactory(SQLiteDatabaseWrapper.CursorFactoryFunction delegate) {
      this.delegate = delegate;
   }

   @Override
   public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
      Function4 function = this.delegate;
      Intrinsics.f(function, "$tmp0");
      // A result that is not a Cursor fails here with ClassCastException, while a null result is
      // returned as null.
      return (Cursor)function.invoke(database, driver, editTable, query);
   }
}
