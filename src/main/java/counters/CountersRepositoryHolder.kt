/*
 * Exposes a CountersRepositoryImpl instance through the CountersRepository interface.
 */
package counters

class CountersRepositoryHolder(impl: CountersRepositoryImpl) {
    val repository: CountersRepository = impl
}
