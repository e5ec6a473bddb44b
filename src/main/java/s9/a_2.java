package s9;

/**
 * Hilt's component marker (dagger.hilt.internal.GeneratedComponent) under the minified name
 * s9.a_2 that the project's components implement.
 */
public interface a_2 extends dagger.hilt.internal.GeneratedComponent {
}
