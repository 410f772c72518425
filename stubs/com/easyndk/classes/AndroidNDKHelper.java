// Stand-in for the EasyNDK bridge between Java and the native game. No native game runs here: each
// message to native is logged, and ReceiveCppMessage is the way in that native calls.
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
    private static final String TAG = "AndroidNDKHelper";

    private static Object receiver;

    public static void SetNDKReceiver(Object ndkReceiver) {
        receiver = ndkReceiver;
    }

    public static void SendMessageWithParameters(String methodName, JSONObject parameters) {
        Log.i(TAG, methodName + " " + parameters);
    }

    /** Calls the receiver's public method of that name with the parameters, as native does. */
    public static void ReceiveCppMessage(String methodName, JSONObject parameters) throws ReflectiveOperationException {
        receiver.getClass().getMethod(methodName, JSONObject.class).invoke(receiver, parameters);
    }
}
