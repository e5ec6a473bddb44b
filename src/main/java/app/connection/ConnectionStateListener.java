/*
 * Callback contract that receives connection state transitions and errors carrying a title,
 * message and cause.
 */
package app.connection;

public interface ConnectionStateListener {

	public void onConnectionStateChange(ConnectionStateUpdate update);
	
	public void onError(String errorTitle, String errorMessage, Exception cause);
	
}
