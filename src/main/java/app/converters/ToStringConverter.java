/*
 * Converts any value into a request body holding its text form, labelled as UTF-8 plain text,
 * through one shared instance.
 */
package app.converters;

import vd.a0_2;
import vd.v_2;

import wd.c_2;

import ze.f_2;

/** Turns any scalar value into a plain-text request body. */
public final class ToStringConverter<T> implements f_2 {

   public static final ToStringConverter<Object> INSTANCE = new ToStringConverter<>();

   public static final v_2 PLAIN_TEXT = c_2.a("text/plain; charset=UTF-8");

   @Override // ze.f_2
   public final Object c(Object obj) {
      // String.valueOf turns null into the text "null" instead of throwing.
      String valueOf = String.valueOf(obj);
      v_2 mediaType = PLAIN_TEXT;
      return a0_2.a_2.a(valueOf, mediaType);
   }
}
