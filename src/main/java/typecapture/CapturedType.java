/*
 * Captures a generic type, either from an explicit Type or from the type argument of an anonymous
 * subclass. The type is stored in canonical form, along with its raw class and its hash. equals
 * compares stored types with TypeUtils.typeEquals, and hashCode returns the hash cached at
 * construction.
 */
package typecapture;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class CapturedType<T> {
	public final Type type;
	public final Class<? super T> rawType;
	public final int typeHash;

	// reads the type argument that a subclass passes to this class
	public CapturedType() {
		Type superclass = this.getClass().getGenericSuperclass();
		// A raw subclass such as new CapturedType(){} has no type argument, so construction fails;
		// new CapturedType<List<String>>(){} reads List<String>.
		if(superclass instanceof Class)
			throw new RuntimeException("Missing type parameter.");
		type = typeutil.TypeUtils.canonicalize(
				((ParameterizedType) superclass).getActualTypeArguments()[0]);
		rawType = (Class<? super T>) typeutil.TypeUtils.getRawType(type);
		typeHash = type.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		return obj instanceof CapturedType && typeutil.TypeUtils.typeEquals(type, ((CapturedType) obj).type);
	}

	@Override
	public final int hashCode() {
		return typeHash;
	}

	@Override
	public final String toString() {
		return typeutil.TypeUtils.typeToString(type);
	}

	public CapturedType(Type type) {
		// A null type is rejected at once with a NullPointerException.
		Objects.requireNonNull(type);
		this.type = typeutil.TypeUtils.canonicalize(type);
		this.rawType = (Class<? super T>) typeutil.TypeUtils.getRawType(this.type);
		this.typeHash = this.type.hashCode();
	}
}
