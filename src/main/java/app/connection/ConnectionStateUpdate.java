/*
 * An immutable pair of the previous and current ConnectionState that describes one transition,
 * with equality defined by both states together.
 */
package app.connection;

import java.util.logging.Logger;

public class ConnectionStateUpdate {

	public static final Logger LOGGER = Logger.getLogger(ConnectionStateUpdate.class.getName());
	
	public final ConnectionState previousState;
	public final ConnectionState currentState;
	
	
	public ConnectionStateUpdate(ConnectionState previousState, ConnectionState currentState) {
		// A same-state update is only logged at fine level, and the object is still built as
		// usual.
		if(previousState == currentState) {
			LOGGER.fine("Attempted to create an connection state update where both previous and current state are: " + currentState);
		}
		this.previousState = previousState;
		this.currentState = currentState;
	}
	
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && o instanceof ConnectionStateUpdate) {
			ConnectionStateUpdate other = (ConnectionStateUpdate)o;
			if(currentState == other.currentState && previousState == other.previousState) {
				result = true;
			}
		}
		return result;
	}
	
	
	@Override
	public int hashCode() {
		// Sums the two enum hashes, so CONNECTED→DISCONNECTED and DISCONNECTED→CONNECTED collide,
		// which equals still tells apart; a null state makes this throw NullPointerException.
		int hashCode = previousState.hashCode();
		hashCode += currentState.hashCode();
		return hashCode;
	}
	
}
