/*
 * Enumerates the states a connection moves through, with ALL as a further constant.
 */
package app.connection;

public enum ConnectionState {
	
	CONNECTING,
	CONNECTED,
	DISCONNECTING,
	DISCONNECTED,
	RECONNECTING,
	ALL;
	
}
