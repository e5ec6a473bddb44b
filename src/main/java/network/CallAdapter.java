/*
 * Turns a Call that produces R into another return type T, and Factory picks an adapter for each
 * method's return type.
 */
package network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface CallAdapter<R, T> {

    abstract class Factory {

        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, retrofit2.Retrofit retrofit);

    }

    Type responseType();

    T adapt(Call<R> call);
}
