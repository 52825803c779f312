/* Stand-in for the TopOn (AnyThink) SDK: an ad service, not rebuilt. */
package com.anythink.core.api;

public class ATAdConst {
    public enum CURRENCY {
        USD
    }
}
