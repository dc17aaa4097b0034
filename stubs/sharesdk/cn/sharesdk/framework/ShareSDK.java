// Stand-in for ShareSDK's entry point: sharing goes through the system share sheet, which needs no setup.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
