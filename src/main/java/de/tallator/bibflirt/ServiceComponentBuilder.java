package de.tallator.bibflirt;

/**
 * Holds the application component that a service component is built from.
 */
public final class ServiceComponentBuilder {
   public final ApplicationComponentImpl singletonCImpl;

   public ServiceComponentBuilder(ApplicationComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
   }
}
