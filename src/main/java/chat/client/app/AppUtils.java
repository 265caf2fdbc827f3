/*
 * Two Android helpers: dpToPx converts dp to pixels, rounded half up, and checkPermission tells
 * whether this process or its caller holds a permission.
 */
package chat.client.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	public static int dpToPx(Context context, float dp) {
		// 5 dp at density 1.5 gives 7.5, plus 0.5 is 8.0, cast to 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
