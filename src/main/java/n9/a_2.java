package n9;

/**
 * Hilt's ActivityRetainedComponent marker under the minified name n9.a_2.
 */
public interface a_2 extends dagger.hilt.android.components.ActivityRetainedComponent {
}
