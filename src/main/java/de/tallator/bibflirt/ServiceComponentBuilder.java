/*
 * Builds a ServiceComponentImpl on the application component; service() keeps nothing, so the
 * service instance plays no part in what is injected.
 */
package de.tallator.bibflirt;

public final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
   public final ApplicationComponentImpl singletonCImpl;

   public ServiceComponentBuilder(ApplicationComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
   }

   @Override
   public ServiceComponentBuilder service(android.app.Service service) {
      return this;
   }

   @Override
   public ServiceComponentImpl build() {
      return new ServiceComponentImpl(singletonCImpl);
   }
}
