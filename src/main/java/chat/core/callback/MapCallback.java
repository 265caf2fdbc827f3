package chat.core.callback;

import java.util.Map;

/**
 * The raw Map type in onSuccess is why rawtypes warnings are suppressed.
 */
@SuppressWarnings("rawtypes")
public interface MapCallback extends ErrorCallback {
	void onSuccess(Map result);
}
