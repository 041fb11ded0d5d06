/*
 * Holds one cross-promoted game as parsed from an msc.getPromo reply.
 */
package com.meldelix.sdk.msc.api;

import java.util.List;

public class MscGamesXpromoItem
{
    // Members
    public String mAssetSquare;
    public String mAssetFull;
    public String mInstallUrl;
    public List<String> mPlayUrl;
}
