/*
 * Pair of callbacks that signal when something starts and when it stops.
 */
package app.listener;

public interface StateListener {
	public void onStart();

	public void onStop();
}
