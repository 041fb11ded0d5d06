// Stand-in for the Millennial Media ad SDK's ad: what its banner view and interstitial share.
package com.millennialmedia.android;

public interface MMAd {
    void setApid(String apid);

    void setMMRequest(MMRequest request);

    void setListener(RequestListener listener);
}
