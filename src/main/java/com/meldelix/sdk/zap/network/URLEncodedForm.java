/*
 * Builds an application/x-www-form-urlencoded body by appending key=value pairs, joined with '&',
 * to one buffer, then turns the text into bytes in the charset given at construction. Callers
 * choose how much encoding each pair gets: append encodes the key and the value, appendEncodedKey
 * encodes only the value, and appendEncodedPair encodes neither.
 */
package com.meldelix.sdk.zap.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodedForm {
    /* Private static memebers */
    private static final String DEFAULT_CHAR_SET = "UTF-8";

    /* Private data members */
    private final String mCharsetName;
    private final StringBuilder mStringBuilder = new StringBuilder();

    /* public methods */
    public URLEncodedForm() {
        this(DEFAULT_CHAR_SET);
    }

    public URLEncodedForm(String charsetName) {
        mCharsetName = charsetName;
    }

    public void append(String key, String value) throws UnsupportedEncodingException {

        key = URLEncoder.encode(key, DEFAULT_CHAR_SET);
        value = URLEncoder.encode(value, DEFAULT_CHAR_SET);

        appendEncodedPair(key, value);
    }

    public void appendEncodedKey(String key, String value) throws UnsupportedEncodingException {

        value = URLEncoder.encode(value, DEFAULT_CHAR_SET);

        appendEncodedPair(key, value);
    }

    public void appendEncodedPair(String key, String value) {

        // Let's only add the & before the next key, value pair
        if (mStringBuilder.length() > 0) {
            // The first pair goes in bare and each later pair gets a '&' in front, so three
            // appends give a=1&b=2&c=3 with no leading or trailing '&'.
            mStringBuilder.append('&');
        }

        mStringBuilder.append(key);
        mStringBuilder.append('=');
        mStringBuilder.append(value);
    }

    public byte[] getBytes() throws UnsupportedEncodingException {
        return this.toString().getBytes(mCharsetName);
    }

    @Override
    public String toString() {
        return mStringBuilder.toString();
    }
}
