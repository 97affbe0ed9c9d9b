/*
 * Receiver whose onReceive does nothing; ACTION is a public, reassignable action string.
 */
package base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseReceiver extends BroadcastReceiver {

    public static String ACTION = "BaseReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
