package app.util;

import app.format.StringFormatter;

import io.realm.n0_2;

/**
 * Immutable-looking pair whose fields are still public and writable; equality and hashing read the
 * current field values.
 */
public final class Pair<F, S> {

	public F first;
	public S second;

	/**
	 * Constructor for a Pair.
	 *
	 * @param first the first object in the Pair
	 * @param second the second object in the pair
	 */
	public Pair(n0_2.b_2 first, Object second) {
		this.first = (F) first;
		this.second = (S) second;
	}

	/**
	 * Checks the two objects for equality by delegating to their respective
	 * {@link Object#equals(Object)} methods.
	 *
	 * @param o the {@link Pair} to which this one is to be checked for equality
	 * @return true if the underlying objects of the Pair are both considered
	 *         equal
	 */
	@Override
	public final boolean equals(final Object o) {
		if (!(o instanceof Pair)) {
			return false;
		}

		final Pair<?, ?> p = (Pair<?, ?>) o;
		// Each field matches when both are null or when the other pair's value equals this one's,
		// so nulls never reach equals().
		return (p.first == first || (p.first != null && p.first.equals(first))) &&
				(p.second == second || (p.second != null && p.second.equals(second)));
	}

	/**
	 * Compute a hash code using the hash codes of the underlying objects
	 *
	 * @return a hashcode of the Pair
	 */
	@Override
	public final int hashCode() {
		// XOR gives (a, b) and (b, a) the same hash, and a pair with equal parts hashes to 0;
		// equals() still tells them apart.
		return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
	}

	@Override
	public final String toString() {
		return StringFormatter.builder("Pair{").append(String.valueOf(first)).append(" ").append(String.valueOf(second))
				.append("}").toString();
	}
}
