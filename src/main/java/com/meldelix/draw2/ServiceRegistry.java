package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.APIClient;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.BlobService;
import com.meldelix.draw2.net.FeedService;
import com.meldelix.draw2.net.PushService;
import com.meldelix.draw2.net.SMChatService;
import com.meldelix.draw2.net.SMReportService;
import com.meldelix.draw2.net.ShareService;
import com.meldelix.draw2.net.TurnService;
import com.meldelix.draw2.net.UserService;

/**
 * Registers the network services with the model registry and gives typed getters for them.
 */
public class ServiceRegistry extends ModelRegistry {

  @Override
  public void registerModels() {
    registerModel(UserService.class);
    registerModel(TurnService.class);
    registerModel(BlobService.class);
    registerModel(FeedService.class);
    registerModel(SMChatService.class);
    registerModel(ShareService.class);
    registerModel(PushService.class);
    registerModel(SMReportService.class);
  }

  /**
   * Each getter resolves its service against the application context, not an activity context.
   */
  public UserService getUserService() {
    return getModel(UserService.class, SomethingApplication.getAppContext());
  }

  public TurnService getTurnService() {
    return getModel(TurnService.class, SomethingApplication.getAppContext());
  }

  public SMChatService getChatService() {
    return getModel(SMChatService.class, SomethingApplication.getAppContext());
  }

  public BlobService getBlobService() {
    return getModel(BlobService.class, SomethingApplication.getAppContext());
  }

  public FeedService getFeedService() {
    return getModel(FeedService.class, SomethingApplication.getAppContext());
  }

  public ShareService getShareService() {
    return getModel(ShareService.class, SomethingApplication.getAppContext());
  }

  public PushService getPushService() {
    return getModel(PushService.class, SomethingApplication.getAppContext());
  }

  public SMReportService getReportService() {
    return getModel(SMReportService.class, SomethingApplication.getAppContext());
  }

  private final ZdidManager zdidManager = new ZdidManager();
  private boolean online = true;
  private String sessionToken;

  public ZdidManager getZdidManager() {
    return zdidManager;
  }

  /**
   * Back online, the services send what waits in their queues. Offline (the app in the background)
   * holds nothing back: the session's end still stores the user's models on the server.
   */
  public void setOnline(boolean online) {
    this.online = online;
    if (online) {
      APIClient.resumeAll();
    }
  }

  // The session calls run in this order on every resume of the main screen.

  /** The app is in use again: the services go back online. */
  public void startSession() {
    if (!online) {
      setOnline(true);
    }
  }

  /**
   * Notes the current session token. Queued requests go out with it as they are sent; a cached token is only for
   * a signed-out session's requests, whose answers nobody hears, so it is not put on the live queue here.
   */
  public void updateSession() {
    String token = AppCredentials.SHARED_INSTANCE.getSessionToken();
    if (token != null && !token.equals(sessionToken)) {
      sessionToken = token;
    }
  }

  /** A session that has lost its login drops what was queued for it. */
  public void checkSession() {
    if (!AppCredentials.SHARED_INSTANCE.isLoggedIn()) {
      sessionToken = null;
      APIClient.unCacheZTokenToAll();
    }
  }

  /** The device's id is known for the signed-in network. */
  public void syncSession() {
    if (AppCredentials.SHARED_INSTANCE.isLoggedIn() && zdidManager.getZdid() == null) {
      zdidManager.init(AppCredentials.SHARED_INSTANCE.getSNID());
    }
  }

  /** Whatever waited in the queues is sent now. */
  public void flushSession() {
    APIClient.emptyQueues();
  }
}
