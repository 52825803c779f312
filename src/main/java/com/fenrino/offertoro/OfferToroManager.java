/*
 * Forwards offer-wall lifecycle callbacks from the SDK to a Unity game object through
 * UnitySendMessage. SetOfferWallListener stores the target object name and method names in static
 * fields. InitOfferToro registers a listener that reads those fields only when each event fires,
 * then configures credentials and creates the wall. ShowOfferWall displays it afterwards. Names
 * not yet set when a callback fires are still null.
 */
package com.fenrino.offertoro;

import android.app.Activity;
import android.util.Log;

import com.offertoro.sdk.OTOfferWallSettings;
import com.offertoro.sdk.interfaces.OfferWallListener;
import com.offertoro.sdk.sdk.OffersInit;
import com.unity3d.player.UnityPlayer;

public class OfferToroManager {

    private static String objectName;
    private static String initSuccessMethodName;
    private static String initFailureMethodName;
    private static String openMethodName;
    private static String closeMethodName;
    private static String offerWallCreditedName;
    private static String creditedSplitName;
    public static void InitOfferToro(String appID,String appSecret,String sid,Activity mAct)
    {
        // The listener is registered before configuration and creation, so callbacks raised from
        // those calls already reach it.
        OffersInit.getInstance().setOfferWallListener(new OfferWallListener() {
            @Override
            public void onOTOfferWallInitSuccess() {
                Log.w("cjw", "onOTOfferWallInitSuccess");
                UnityPlayer.UnitySendMessage(objectName, initSuccessMethodName, "");

            }

            @Override
            public void onOTOfferWallInitFail(String s) {
                Log.w("cjw", "onOTOfferWallInitFail" + " errorMsg : " + s);
                // Failure is the only event whose message carries data from the SDK, here the
                // error text; open, close and init success send an empty string.
                UnityPlayer.UnitySendMessage(objectName, initFailureMethodName, s);
            }

            @Override
            public void onOTOfferWallOpened() {
                Log.w("cjw", "onOTOfferWallOpened ");
                UnityPlayer.UnitySendMessage(objectName, openMethodName, "");
            }

            @Override
            public void onOTOfferWallCredited(double v, double v1) {
                Log.w("cjw", "onOTOfferWallCredited v : " + v + " , v1 : " + v1);
                // The double on the left turns the expression into a string, so the caller-chosen
                // separator joins both amounts; for example 50.0 and 1.5 with "," give "50.0,1.5".
                UnityPlayer.UnitySendMessage(objectName, offerWallCreditedName, v + creditedSplitName + v1);
            }

            @Override
            public void onOTOfferWallClosed() {
                Log.w("cjw", "onOTOfferWallClosed");
                UnityPlayer.UnitySendMessage(objectName, closeMethodName, "");
            }
        });

        OTOfferWallSettings.getInstance().configInit(appID, appSecret, sid);

        OffersInit.getInstance().create(mAct);
    }

    /**
     * This only affects messages sent after it runs, since each callback reads these fields at the
     * moment it fires.
     */
    public static void SetOfferWallListener(String optName,String initSuccess,String initFailure,String open,String close,String offerWallCredited,String creditedSplit)
    {
        objectName = optName;
        initSuccessMethodName = initSuccess;
        initFailureMethodName = initFailure;
        openMethodName = open;
        closeMethodName = close;
       offerWallCreditedName = offerWallCredited;
       creditedSplitName = creditedSplit;
    }
    public static void ShowOfferWall(Activity mAct)
    {
        OffersInit.getInstance().showOfferWall(mAct);
    }
}
