/*
 * Receives the server's reply to the logout request sent by LogoutTask. Success and failure are
 * both ignored, so the local logout does not depend on the reply.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.net.APIClientResponseHandler;

import java.util.Map;

class LogoutResponseHandler extends APIClientResponseHandler<Map<String, Object>> {
   final LogoutTask task;

   LogoutResponseHandler(LogoutTask task) {
      this.task = task;
   }

   @Override
   public void onSuccess(Map<String, Object> response, Map<String, String> headers) {
      this.onLogoutSuccess(response, headers);
   }

   public void onLogoutSuccess(Map<String, Object> response, Map<String, String> headers) {
   }

   @Override
   public void onFailure(com.meldelix.draw2.net.Error error, String message) {
   }
}
