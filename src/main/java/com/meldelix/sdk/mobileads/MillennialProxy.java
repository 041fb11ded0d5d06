/*
 * Wraps Millennial ad objects in plain Java classes. Each proxy holds the library instance in
 * mInstance and calls its methods through static ReflectionMethod handles built from the classes
 * in MillennialProxy$MillennialClass. A banner or interstitial proxy is created from an Activity
 * and configured through setApid, setMMRequest and setListener; getAd or fetch starts loading.
 * setListener builds a RequestListenerProxy, a runtime implementation of the library's
 * RequestListener that turns each callback into a MillennialRequestListener call carrying the Java
 * proxy of the ad.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.zap.reflection.ReflectionConstructor;
import com.meldelix.sdk.zap.reflection.ReflectionInterfaceProxy;
import com.meldelix.sdk.zap.reflection.ReflectionMethod;

import java.lang.reflect.Method;

/**
 * Proxies for the Millennial ads and their request listener, reached through reflection so that
 * the library stays optional. The sdk and request proxies live in their own files.
 */
public class MillennialProxy
{
    /**
     * Only the nested types are used; the outer class cannot be instantiated from outside.
     */
    private MillennialProxy() {}

    /**
     * Receives the events of one Millennial ad; the ad is handed back as its proxy.
     */
    public interface MillennialRequestListener
    {
        void requestCompleted(MillennialAdProxy ad);

        void requestFailed(MillennialAdProxy ad, Exception e);

        void MMAdOverlayLaunched(MillennialAdProxy ad);

        void MMAdRequestIsCaching(MillennialAdProxy ad);

        void MMAdOverlayClosed(MillennialAdProxy ad);

        void onSingleTap(MillennialAdProxy ad);
    }

    /**
     * Wraps an MMAd: the members that banner and interstitial ads share.
     */
    public static class MillennialAdProxy
    {
        interface sMethod
        {
            ReflectionMethod setApid = new ReflectionMethod(MillennialProxy$MillennialClass.MMAd, "setApid", String.class);
            ReflectionMethod setMMRequest = new ReflectionMethod(MillennialProxy$MillennialClass.MMAd, "setMMRequest", MillennialProxy$MillennialClass.MMRequest);
            ReflectionMethod setListener = new ReflectionMethod(MillennialProxy$MillennialClass.MMAd, "setListener", MillennialProxy$MillennialClass.RequestListener);
        }

        /**
         * Typed Object because the library class is known only at runtime. Subclasses call their
         * handles on this same instance.
         */
        final Object mInstance;

        /**
         * Kept so the listener implementation lives as long as the ad that calls it.
         */
        private RequestListenerProxy mListenerProxy;

        MillennialAdProxy(Object mmAd)
        {
            mInstance = mmAd;
        }

        public Object getInstance()
        {
            return mInstance;
        }

        public void setApid(String apid)
        {
            sMethod.setApid.invokeObject(mInstance, apid);
        }

        /**
         * Passes the wrapped MMRequest rather than the proxy, because the reflected setter expects
         * the library type. A null request throws NullPointerException here.
         */
        public void setMMRequest(MillennialProxy$MillennialRequestProxy request)
        {
            sMethod.setMMRequest.invokeObject(mInstance, request.getInstance());
        }

        public void setListener(MillennialRequestListener listener)
        {
            // Each call replaces the previous proxy, so only the latest listener stays referenced
            // by this field.
            mListenerProxy = new RequestListenerProxy(this, listener);
            sMethod.setListener.invokeObject(mInstance, mListenerProxy.getInterfaceImplementation());
        }
    }

    /**
     * Wraps an MMAdView, the in-line banner view.
     */
    public static class MillennialAdViewProxy extends MillennialAdProxy
    {
        interface sMethod
        {
            ReflectionMethod getAd = new ReflectionMethod(MillennialProxy$MillennialClass.MMAdView, "getAd");
            /**
             * Integer.TYPE selects the primitive int parameter, not Integer. The int argument is
             * boxed for the reflective call.
             */
            ReflectionMethod setWidth = new ReflectionMethod(MillennialProxy$MillennialClass.MMAdView, "setWidth", Integer.TYPE);
            ReflectionMethod setHeight = new ReflectionMethod(MillennialProxy$MillennialClass.MMAdView, "setHeight", Integer.TYPE);
        }

        /**
         * Resolved once per class. The Activity is passed as the Context argument.
         */
        private static final ReflectionConstructor sConstructor = new ReflectionConstructor(MillennialProxy$MillennialClass.MMAdView, Context.class);

        public MillennialAdViewProxy(Activity activity)
        {
            super(sConstructor.invoke(activity));
        }

        /**
         * Starts loading the banner; the listener hears how it went.
         */
        public void getAd()
        {
            sMethod.getAd.invokeObject(mInstance);
        }

        public void setWidth(int width)
        {
            sMethod.setWidth.invokeObject(mInstance, width);
        }

        public void setHeight(int height)
        {
            sMethod.setHeight.invokeObject(mInstance, height);
        }

        /**
         * setId and setLayoutParams go through getView, so they call the view methods directly
         * rather than through reflection.
         */
        public void setId(int id)
        {
            getView().setId(id);
        }

        public void setLayoutParams(ViewGroup.LayoutParams params)
        {
            getView().setLayoutParams(params);
        }

        public View getView()
        {
            // The wrapped library object is cast and used as an Android View by the methods above.
            return (View) mInstance;
        }
    }

    /**
     * Wraps an MMInterstitial, which is fetched first and displayed full screen by the library.
     */
    public static class MillennialInterstitialProxy extends MillennialAdProxy
    {
        interface sMethod
        {
            ReflectionMethod isAdAvailable = new ReflectionMethod(MillennialProxy$MillennialClass.MMInterstitial, "isAdAvailable");
            ReflectionMethod fetch = new ReflectionMethod(MillennialProxy$MillennialClass.MMInterstitial, "fetch");
            ReflectionMethod display = new ReflectionMethod(MillennialProxy$MillennialClass.MMInterstitial, "display");
        }

        private static final ReflectionConstructor sConstructor = new ReflectionConstructor(MillennialProxy$MillennialClass.MMInterstitial, Context.class);

        public MillennialInterstitialProxy(Activity activity)
        {
            super(sConstructor.invoke(activity));
        }

        public boolean isAdAvailable()
        {
            // false is the fallback value given to invokeBoolean.
            return sMethod.isAdAvailable.invokeBoolean(mInstance, false);
        }

        public void fetch()
        {
            sMethod.fetch.invokeObject(mInstance);
        }

        public void display()
        {
            sMethod.display.invokeObject(mInstance);
        }
    }

    /**
     * Implements the library's RequestListener and passes each call on with the ad's proxy.
     */
    static class RequestListenerProxy extends ReflectionInterfaceProxy
    {
        private final MillennialAdProxy mAd;
        private final MillennialRequestListener mListener;

        RequestListenerProxy(MillennialAdProxy ad, MillennialRequestListener listener)
        {
            // Tells the base class which library interface to implement at runtime.
            super(MillennialProxy$MillennialClass.RequestListener);
            mAd = ad;
            mListener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            final String name = method.getName();
            if ("requestCompleted".equals(name))
            {
                mListener.requestCompleted(mAd);
            }
            else if ("requestFailed".equals(name))
            {
                // The Exception is read from argument index 1, and a new Exception with a fixed
                // message is given to getArgOfType as the default.
                mListener.requestFailed(mAd, getArgOfType(args, 1, Exception.class, new Exception("request failed")));
            }
            else if ("MMAdOverlayLaunched".equals(name))
            {
                mListener.MMAdOverlayLaunched(mAd);
            }
            else if ("MMAdRequestIsCaching".equals(name))
            {
                mListener.MMAdRequestIsCaching(mAd);
            }
            else if ("MMAdOverlayClosed".equals(name))
            {
                mListener.MMAdOverlayClosed(mAd);
            }
            else if ("onSingleTap".equals(name))
            {
                mListener.onSingleTap(mAd);
            }
            else if ("equals".equals(name))
            {
                // Equality is by identity: the proxy equals only itself. This matches the
                // identityHashCode below, so the two agree in hash-based collections.
                return proxy == getArgOfType(args, 0, Object.class, null);
            }
            else if ("hashCode".equals(name))
            {
                return System.identityHashCode(proxy);
            }
            else if ("toString".equals(name))
            {
                // Returns this handler's own toString, not a string produced through the proxy.
                return toString();
            }
            // Reached by every library callback and by any unmatched name, which all get null.
            return null;
        }
    }
}
