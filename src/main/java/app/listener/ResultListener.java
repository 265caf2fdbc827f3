/*
 * Pair of callbacks that deliver either a raw Map result or an error message string.
 */
package app.listener;

import java.util.Map;

public interface ResultListener {
	public void onResult(Map result);

	public void onError(String errorMessage);
}
