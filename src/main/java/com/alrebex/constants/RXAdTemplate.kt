/*
 * Holds integer template codes as compile-time constants in four named groups: EC 101–108, INTER
 * 10001–10010, RV 10011–10012 and SPLASH 10023–10024, readable without any setup.
 */
package com.alrebex.constants

object RXAdTemplate {
    const val EC_101 = 101
    const val EC_102 = 102
    const val EC_103 = 103
    const val EC_104 = 104
    const val EC_105 = 105
    const val EC_106 = 106
    const val EC_107 = 107
    const val EC_108 = 108

    /** start interstitial */
    const val INTER_10001 = 10001
    const val INTER_10002 = 10002
    const val INTER_10003 = 10003
    const val INTER_10004 = 10004
    const val INTER_10005 = 10005
    const val INTER_10006 = 10006
    const val INTER_10007 = 10007
    const val INTER_10008 = 10008
    const val INTER_10009 = 10009
    const val INTER_10010 = 10010

    const val RV_10011 = 10011
    const val RV_10012 = 10012

    /** start splash */
    const val SPLASH_10023 = 10023
    const val SPLASH_10024 = 10024
}
