/*
 * Chooses converters for scalar types in two directions. Method a returns one shared text
 * converter for String and for each primitive and boxed type. Method b maps each of those types to
 * its own converter for d0_2 response bodies. Any other type gets null from either method.
 */
package app.converters;

import androidx.activity.p;

import b1.y_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import vd.d0_2;

import yc.c0_2;
import yc.i_2;

import ze.a0_2;
import ze.f_2;

/** Supplies converters for strings, primitives and their boxed types. */
public final class PrimitiveConverterFactory extends f_2.a_2 {

   @Override // ze.f_2.a_2
   public final f_2 a(Type type) {
      // Each type is compared by identity, so both the primitive class (such as Integer.TYPE) and
      // the boxed class are listed. A parameterized type or any other class fails every comparison
      // and gets null.
      if (type != String.class && type != Boolean.TYPE && type != Boolean.class && type != Byte.TYPE && type != Byte.class && type != Character.TYPE && type != Character.class && type != Double.TYPE && type != Double.class && type != Float.TYPE && type != Float.class && type != Integer.TYPE && type != Integer.class && type != Long.TYPE && type != Long.class && type != Short.TYPE && type != Short.class) {
         return null;
      }
      return ToStringConverter.INSTANCE;
   }

   @Override // ze.f_2.a_2
   public final f_2<d0_2, ?> b(Type type, Annotation[] annotationArr, a0_2 retrofit) {
      // Checks run in order and the first match returns. Primitive and boxed forms share a branch,
      // and a type matching none of them reaches the null at the end.
      if (type == String.class) {
         return y_2.f;
      }
      if (type == Boolean.class || type == Boolean.TYPE) {
         return BooleanResponseConverter.INSTANCE;
      }
      if (type == Byte.class || type == Byte.TYPE) {
         return i_2.g;
      }
      if (type == Character.class || type == Character.TYPE) {
         return u4.b_2.f;
      }
      if (type == Double.class || type == Double.TYPE) {
         return b0.a_2.k;
      }
      if (type == Float.class || type == Float.TYPE) {
         return ae.f_2.g;
      }
      if (type == Integer.class || type == Integer.TYPE) {
         return p.f_4;
      }
      if (type == Long.class || type == Long.TYPE) {
         return c0_2.f;
      }
      if (type != Short.class && type != Short.TYPE) {
         return null;
      }
      return ShortResponseConverter.INSTANCE;
   }
}
