/*
 * Callbacks through which ZAPVideoView reports load, load failure, completion, quartiles 0 to 4,
 * and a stop with elapsed and remaining seconds.
 */
package com.meldelix.sdk.zap.video;

public interface ZAPVideoViewDelegate {
    public void onRedirectRequested(ZAPVideoView videoView);

    public void onVideoDidLoad(ZAPVideoView videoView);
    public void onVideoFailedToLoad(ZAPVideoView videoView);
    public void onVideoDidComplete(ZAPVideoView videoView);

    public void videoReportStop(long previousPosition, long remainingDuration);
    public void videoReportQuartile(int quartile);
}
