/*
 * Failure half of a listener, extended by several callback interfaces.
 */
package chat.core.callback;

public interface ErrorCallback {
	void onFailure(String msg);
}
