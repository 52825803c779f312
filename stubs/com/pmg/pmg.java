/* Stand-in for the pmg library that the launcher starts first: outside code that can't be had; it does nothing here. */
package com.pmg;

import android.app.Activity;

public class pmg {
    public static void Start(Activity activity) {
    }
}
