/*
 * Receives a string result on success or an error message.
 */
package chat.core.callback;

public interface StringResultCallback {

	void onSuccess(String result);

	void onFailure(String errMsg);

}
