package p9;

/**
 * Hilt's ViewModelComponentBuilder under the minified name p9.a_2.
 */
public interface a_2 extends dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
}
