package visitors;

/** The fragment component is cast to this type to inject a BriteDorFragment (its profile). */
public interface BriteDorFragmentInjector {
    void injectBriteDorFragment(BriteDorFragment fragment);
}
