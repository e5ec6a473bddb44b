/*
 * Supplies converters for the types a call can use without a serialization library: raw response
 * and request bodies, Void, and kotlin.Unit. Each converter is a stateless singleton. A null
 * result means this factory has no converter for the requested type.
 */
package network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import kotlin.Unit;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Streaming;

/** A {@linkplain Converter.Factory converter} which supports built-in types. */
public final class BuiltInConverterFactory extends Converter.Factory {
    // Cleared once kotlin.Unit turns out to be missing at runtime.
    public boolean kotlinUnitAvailable = true;

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type,
            Annotation[] annotations,
            Retrofit retrofit) {
        // The type must match exactly, so a declared ResponseBody subclass falls through. With
        // @Streaming the body is left open for the caller to read and close; without it the whole
        // body is read up front.
        if (type == ResponseBody.class) {
            return Utils.isAnnotationPresent(annotations, Streaming.class)
                    ? StreamingResponseBodyConverter.INSTANCE
                    : BufferingResponseBodyConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidResponseConverter.INSTANCE;
        }
        // Comparing against Unit.class loads kotlin.Unit, which throws NoClassDefFoundError when
        // Kotlin is absent. After the first such failure the comparison is skipped on every later
        // call.
        if (kotlinUnitAvailable) {
            try {
                if (type == Unit.class) {
                    return UnitResponseConverter.INSTANCE;
                }
            } catch (NoClassDefFoundError ignored) {
                kotlinUnitAvailable = false;
            }
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit) {
        // Unlike the response side, any type whose raw class is RequestBody or one of its
        // subclasses passes through unchanged.
        if (RequestBody.class.isAssignableFrom(Utils.getRawType(type))) {
            return RequestBodyConverter.INSTANCE;
        }
        return null;
    }

    public static final class StreamingResponseBodyConverter implements Converter {
        public static final StreamingResponseBodyConverter INSTANCE = new StreamingResponseBodyConverter();

        @Override
        public Object convert(Object value) {
            // Hands back the same body unread, so closing it is up to whoever consumes the
            // response.
            return (ResponseBody) value;
        }
    }

    public static final class BufferingResponseBodyConverter implements Converter {
        public static final BufferingResponseBodyConverter INSTANCE = new BufferingResponseBodyConverter();

        @Override
        public Object convert(Object value) {
            ResponseBody body = (ResponseBody) value;
            try {
                // Buffer the entire body.
                return Utils.buffer(body);
            } finally {
                // The original body is closed even if buffering throws, and only the buffered
                // result reaches the caller.
                body.close();
            }
        }
    }

    public static final class VoidResponseConverter implements Converter {
        public static final VoidResponseConverter INSTANCE = new VoidResponseConverter();

        @Override
        public Object convert(Object value) {
            ((ResponseBody) value).close();
            return null;
        }
    }

    public static final class UnitResponseConverter implements Converter {
        public static final UnitResponseConverter INSTANCE = new UnitResponseConverter();

        @Override
        public Object convert(Object value) {
            ((ResponseBody) value).close();
            return Unit.INSTANCE;
        }
    }

    public static final class RequestBodyConverter implements Converter {
        public static final RequestBodyConverter INSTANCE = new RequestBodyConverter();

        @Override
        public Object convert(Object value) {
            return (RequestBody) value;
        }
    }

    public static final class ToStringConverter implements Converter {
        public static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override
        public Object convert(Object value) {
            // A null value throws NullPointerException here.
            return value.toString();
        }
    }
}
