package com.meldelix.sdk.zap.resource;

/**
 * This file contains the MRAIDInternal JavaScript code that is injected into the HTML for the MRAID
 * callback handler.
 */
public class MRAIDInternalJavascript {

    // Line separator used to build the script line by line.
    private static final String NEWLINE = "\n";

    /**
     * Defines window.mraid_internal and captures window.mraidbridge once when the script runs, so
     * the bridge must already exist at injection time.
     */
    public static final String JS =
            "<script type=\"text/javascript\">" + NEWLINE +
                    "    console.log(\"Loading mraid_internal.js\");" + NEWLINE +
                    "" + NEWLINE +
                    "    (function () {" + NEWLINE +
                    "        // Root bridge object handler" + NEWLINE +
                    "        var" + NEWLINE +
                    "            mraidinternal = window.mraid_internal = {}," + NEWLINE +
                    "            bridge = window.mraidbridge," + NEWLINE +
                    "            // Use a callback id to prevent multiple callbacks overlapping if" + NEWLINE +
                    "            // multiple callers want the same value." + NEWLINE +
                    "            nextCallbackId = 0," + NEWLINE +
                    "            callbacks = {}," + NEWLINE +
                    "            contactsData = {}," + NEWLINE +
                    "            handleNativeEvent = function (json) {" + NEWLINE +
                    "                if (!json) {" + NEWLINE +
                    "                    return;" + NEWLINE +
                    "                }" + NEWLINE +
                    "                var callbackId = json.callbackId;" + NEWLINE +
                    "                console.log(\"mraidinternal handleNativeEvent listener - callbackId=\" + callbackId);" + NEWLINE +
                    "                if (callbacks[callbackId]) {" + NEWLINE +
                    "                    callbacks[callbackId](json.data);" + NEWLINE +
                    "                } else {" + NEWLINE +
                    "                    console.log(\"mraidinternal - missing native handler event for callbackId: \" + callbackId); " + NEWLINE +
                    "                }" + NEWLINE +
                    "            }" + NEWLINE +
                    "        ;" + NEWLINE +
                    "" + NEWLINE +
                    "        //////////////////////////////////////////////////////////////////////////////////////////////////" + NEWLINE +
                    "        // MRAID get contacts" + NEWLINE +
                    "" + NEWLINE +
                    "        // Register listeners to be triggered when native call completes." + NEWLINE +
                    "        bridge.addEventListener('getContactsCompleted', function (json) {" + NEWLINE +
                    "            console.log(\"mraidbridge.getContactsCompleted called\");" + NEWLINE +
                    "            var" + NEWLINE +
                    "                callbackId = json.callbackId," + NEWLINE +
                    "                data = contactsData[callbackId] || []" + NEWLINE +
                    "            ;" + NEWLINE +
                    "            data = data.concat(json.data.contacts);" + NEWLINE +
                    "            if (json.data.hasMore) {" + NEWLINE +
                    "                contactsData[callbackId] = data;" + NEWLINE +
                    "            } else {" + NEWLINE +
                    "                delete contactsData[callbackId];" + NEWLINE +
                    "                json.data = {" + NEWLINE +
                    "                    \"contacts\": data," + NEWLINE +
                    "                    \"totalContacts\": json.data.totalContacts" + NEWLINE +
                    "                };" + NEWLINE +
                    "                handleNativeEvent(json);" + NEWLINE +
                    "            }" + NEWLINE +
                    "        });" + NEWLINE +
                    "        bridge.addEventListener('getContactPhotosCompleted', function (json) {" + NEWLINE +
                    "            console.log(\"mraidbridge.getContactPhotosCompleted called\");" + NEWLINE +
                    "            handleNativeEvent(json);" + NEWLINE +
                    "        });" + NEWLINE +
                    "" + NEWLINE +
                    "        mraidinternal.getContacts = function (offset, maxContacts, callback) {" + NEWLINE +
                    "            // Save the callback." + NEWLINE +
                    "            var callbackId = nextCallbackId++;" + NEWLINE +
                    "            callbacks[callbackId] = callback;" + NEWLINE +
                    "            bridge.executeNativeCallWithScheme(" + NEWLINE +
                    "                'mraidinternal'," + NEWLINE +
                    "                'getcontacts'," + NEWLINE +
                    "                'offset', offset," + NEWLINE +
                    "                'maxContacts', maxContacts," + NEWLINE +
                    "                'callbackId', callbackId" + NEWLINE +
                    "            );" + NEWLINE +
                    "        };" + NEWLINE +
                    "" + NEWLINE +
                    "        mraidinternal.getContactPhotos = function (contactIds, callback) {" + NEWLINE +
                    "            // Save the callback." + NEWLINE +
                    "            var callbackId = nextCallbackId++;" + NEWLINE +
                    "            callbacks[callbackId] = callback;" + NEWLINE +
                    "            bridge.executeNativeCallWithScheme(" + NEWLINE +
                    "                'mraidinternal'," + NEWLINE +
                    "                'getcontactphotos'," + NEWLINE +
                    "                'contactIds', JSON.stringify(contactIds)," + NEWLINE +
                    "                'callbackId', callbackId" + NEWLINE +
                    "            );" + NEWLINE +
                    "        };" + NEWLINE +
                    "" + NEWLINE +
                    "        //////////////////////////////////////////////////////////////////////////////////////////////////" + NEWLINE +
                    "        // MRAID Local Cache" + NEWLINE +
                    "        " + NEWLINE +
                    "        // Register listener to be triggered when native call completes." + NEWLINE +
                    "        bridge.addEventListener('cacheGetCompletedEvent', function(json) {" + NEWLINE +
                    "            console.log(\"mraidbridge.cacheGetCompletedEvent - json=\" + stringify(json));" + NEWLINE +
                    "            handleNativeEvent(json);" + NEWLINE +
                    "        });" + NEWLINE +
                    "" + NEWLINE +
                    "        mraidinternal.cacheGet = function (key, callback) {" + NEWLINE +
                    "            // Save the callback." + NEWLINE +
                    "            var callbackId = nextCallbackId++;" + NEWLINE +
                    "            callbacks[callbackId] = callback;" + NEWLINE +
                    "            console.log(\"mraidinternal.cacheGet - key=\" + key + \", callbackId=\" + callbackId);" + NEWLINE +
                    "            bridge.executeNativeCallWithScheme('mraidinternal', 'cacheGet', 'key', key, 'callbackId', callbackId);" + NEWLINE +
                    "        };" + NEWLINE +
                    "" + NEWLINE +
                    "        mraidinternal.cacheSet = function (key, value) {" + NEWLINE +
                    "            console.log(\"mraidinternal.cacheSet - key=\" + key + \", value=\" + value);" + NEWLINE +
                    "            bridge.executeNativeCallWithScheme('mraidinternal', 'cacheSet', 'key', key, 'value', value);" + NEWLINE +
                    "        };" + NEWLINE +
                    "" + NEWLINE +
                    "        mraidinternal.cacheRemove = function (key) {" + NEWLINE +
                    "            console.log(\"mraidinternal.cacheRemove - key=\" + key);" + NEWLINE +
                    "            bridge.executeNativeCallWithScheme('mraidinternal', 'cacheRemove', 'key', key);" + NEWLINE +
                    "        };" + NEWLINE +
                    "" + NEWLINE +
                    "        //////////////////////////////////////////////////////////////////////////////////////////////////" + NEWLINE +
                    "        // MRAID Facebook SDK functions" + NEWLINE +
                    "" + NEWLINE +
                    "        // Register listener to be triggered when native call completes." + NEWLINE +
                    "        bridge.addEventListener('showFacebookRequestDialogCompleted', function(json) {" + NEWLINE +
                    "            console.log(\"mraidbridge.showFacebookRequestDialogCompleted - json=\" + JSON.stringify(json));" + NEWLINE +
                    "            handleNativeEvent(json);" + NEWLINE +
                    "        });" + NEWLINE +
                    "" + NEWLINE +
                    "        mraidinternal.showFacebookRequestDialog = function (params, callback) {" + NEWLINE +
                    "            // Save the callback." + NEWLINE +
                    "            var callbackId = nextCallbackId++;" + NEWLINE +
                    "            callbacks[callbackId] = callback;" + NEWLINE +
                    "            bridge.executeNativeCallWithScheme(" + NEWLINE +
                    "                'mraidinternal', 'showfacebookrequestdialog'," + NEWLINE +
                    "                'params', JSON.stringify(params)," + NEWLINE +
                    "                'callbackId', callbackId" + NEWLINE +
                    "            );" + NEWLINE +
                    "        };" + NEWLINE +
                    "" + NEWLINE +
                    "    }());" + NEWLINE +
                    "</script>";
}
