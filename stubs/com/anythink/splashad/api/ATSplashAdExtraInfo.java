/* Stand-in for the TopOn (AnyThink) SDK: an ad service, not rebuilt. */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
