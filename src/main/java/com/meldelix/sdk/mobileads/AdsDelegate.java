package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.IncentivizedCredit;

/**
 * This is the callback through which the SDK hands incentivized credits to the host.
 */
public interface AdsDelegate {

	/**
	 * @param credit The received credit.
	 */
	void processCredit(IncentivizedCredit credit);

}
