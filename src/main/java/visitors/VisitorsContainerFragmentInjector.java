package visitors;

/** The fragment component is cast to this type to inject a VisitorsContainerFragment (its profile). */
public interface VisitorsContainerFragmentInjector {
    void injectVisitorsContainerFragment(VisitorsContainerFragment fragment);
}
