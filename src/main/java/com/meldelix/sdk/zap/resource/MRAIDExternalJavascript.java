package com.meldelix.sdk.zap.resource;

/**
 * This file contains the MRAIDExternal JavaScript code that is injected into the HTML for the MRAID
 * callback handler.
 */
public class MRAIDExternalJavascript {

    // Line separator used to build the script line by line.
    private static final String NEWLINE = "\n";

    /**
     * Injected into the ad HTML as a whole script tag, so it must remain valid HTML and JavaScript
     * after the Java string concatenation.
     */
    public static final String JS =
        "<script type=\"text/javascript\">" + NEWLINE +
            "    console.log(\"Loading mraidext.js\");" + NEWLINE +
            "" + NEWLINE +
            "    (function () {" + NEWLINE +
            "        // Root bridge object handler" + NEWLINE +
            "        var mraidext = window.mraid_ext = {};" + NEWLINE +
            "" + NEWLINE +
            "        //////////////////////////////////////////////////////////////////////////////////////////////////" + NEWLINE +
            "        mraidext.start = function () {" + NEWLINE +
            "            console.log(\"Firing start event!\");" + NEWLINE +
            "            window.mraidbridge.executeNativeCallWithScheme('mraidext', 'start');" + NEWLINE +
            "        };" + NEWLINE +
            "" + NEWLINE +
            "        mraidext.credit = function (data) {" + NEWLINE +
            "            console.log(\"mraidext.credit\");" + NEWLINE +
            "            console.log(\"firing credit event! with data: \" + stringify(data));" + NEWLINE +
            "            var call = \"mraidext://credit\";" + NEWLINE +
            "" + NEWLINE +
            "            if (data && data.payload && data.signature) {" + NEWLINE +
            "                window.mraidbridge.executeNativeCallWithScheme('mraidext', 'credit', 'payload', data.payload, 'signature', data.signature);" + NEWLINE +
            "            } else {" + NEWLINE +
            "                window.mraidbridge.executeNativeCallWithScheme('mraidext', 'credit');" + NEWLINE +
            "            }" + NEWLINE +
            "        };" + NEWLINE +
            "" + NEWLINE +
            "        mraidext.finish = function () {" + NEWLINE +
            "            console.log(\"firing finish event!\");" + NEWLINE +
            "            window.mraidbridge.executeNativeCallWithScheme('mraidext', 'finish');" + NEWLINE +
            "        };" + NEWLINE +
            "" + NEWLINE +
            "        mraidext.toast = function (message, duration) {" + NEWLINE +
            "            console.log(\"mraidext.toast\");" + NEWLINE +
            "            window.mraidbridge.executeNativeCallWithScheme('mraidext', 'toast', 'message', message, 'duration', duration);" + NEWLINE +
            "        };" + NEWLINE +
            "" + NEWLINE +
            "        mraidext.report = function (type, params) {" + NEWLINE +
            "            console.log(\"mraidext.report - \" + type);" + NEWLINE +
            "            if (params != null && (typeof params === 'object')) {" + NEWLINE +
            "                window.mraidbridge.executeNativeCallWithScheme('mraidext', 'report', 'type', type, 'params', JSON.stringify(params));" + NEWLINE +
            "            } else {" + NEWLINE +
            "                window.mraidbridge.fireErrorEvent('params expected to be object, actual type ' + paramsType, 'mraidext.report');" + NEWLINE +
            "            }" + NEWLINE +
            "        };" + NEWLINE +
            "       " + NEWLINE +
            "        mraidext.failedToStart = function () {" + NEWLINE +
            "            console.log(\"Firing failed to start event!\");" + NEWLINE +
            "            window.mraidbridge.executeNativeCallWithScheme('mraidext', 'failedtostart');" + NEWLINE +
            "        };" + NEWLINE +
            "" + NEWLINE +
            "        mraidext.proceed = function () {" + NEWLINE +
            "            console.log(\"mraidext.proceed\");" + NEWLINE +
            "            window.mraidbridge.executeNativeCallWithScheme('mraidext', 'proceed');" + NEWLINE +
            "        };" + NEWLINE +
            "" + NEWLINE +
            "    }());" + NEWLINE +
            "</script>";
}
