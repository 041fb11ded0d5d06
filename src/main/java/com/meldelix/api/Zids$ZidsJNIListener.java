/*
 * Bridges SocialResponseListener callbacks to native code: each result or error is passed to
 * notifyOnComplete together with two stored native pointers. Success sends status 0 and, when the
 * result is an ArrayList, that list as a JSON array string; errors send the caller's code and
 * message with a null result.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;

// Forwards request results to a native callback
class Zids$ZidsJNIListener<T> implements SocialUtil.SocialResponseListener<T> 
{
	 /**
	  * Both pointers start at zero and are handed back unchanged on every callback so the native
	  * side can find its handler.
	  */
	 private long mCallbackFunctionPointer;
     private long mCallbackContextPointer;

      private Zids$ZidsJNIListener() 
      {
          this.mCallbackFunctionPointer = 0L;
          this.mCallbackContextPointer = 0L;
      }
      @SuppressWarnings("unchecked")
	  public void onRequestComplete(T result) 
	  {
          // Status 0 marks success to the native side.
          byte status = 0;
          String json = null;
          if(result != null) 
          {
              // A non-null result of any other type leaves json null, which looks the same to
              // native code as a null result.
              if(result instanceof ArrayList) 
              {
                  ArrayList list = (ArrayList)result;
                  JSONArray array = new JSONArray(list);
                  json = array.toString();
              }

              this.notifyOnComplete(this.mCallbackFunctionPointer, this.mCallbackContextPointer, json, status, (String)null);
          } else {
              this.notifyOnComplete(this.mCallbackFunctionPointer, this.mCallbackContextPointer, (String)null, status, (String)null);
          }
      }

      public void onError(int errorCode, String message) {
          this.notifyOnComplete(this.mCallbackFunctionPointer, this.mCallbackContextPointer, (String)null, errorCode, message);
      }

      /**
       * Implemented in native code.
       */
      public native void notifyOnComplete(long functionPointer, long contextPointer, String result, int errorCode, String errorMessage);
}
