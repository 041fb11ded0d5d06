package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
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
}
