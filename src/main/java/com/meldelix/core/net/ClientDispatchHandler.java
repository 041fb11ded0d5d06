/*
 * Hook that lets a client inspect or replace the list of requests right before they are
 * dispatched.
 */
package com.meldelix.core.net;

import com.meldelix.core.net.request.BaseRequest;

import java.util.List;

public interface ClientDispatchHandler {

	/**
	 * Receives the requests about to be dispatched.
	 *
	 * @param requests
	 * @return the requests to dispatch
	 */
	List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> requests);

}
