/*
 * Abstract service-level type; ServiceComponentImpl extends it to inject the messaging service's
 * config.
 */
package de.tallator.bibflirt;

import messaging.FirebaseMessagingServiceInjector;

public abstract class ServiceComponent implements h9.a_2,
    FirebaseMessagingServiceInjector {
}
