package ic;

/**
 * javax.inject.Provider under the minified name ic.a_2 the project's components use for their
 * providers.
 */
public interface a_2<T> extends javax.inject.Provider<T> {
}
