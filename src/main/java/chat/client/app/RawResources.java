package chat.client.app;

import com.example.kmpf.R;

/**
 * Raw resources of the SDK in the host app.
 */
public class RawResources {
	public static final int STRINGS = R.raw.ks_strings;
}
