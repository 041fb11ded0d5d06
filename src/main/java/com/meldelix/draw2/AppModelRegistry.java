/*
 * Adds this app's type bindings and one typed getter per model to the reflective model registry.
 * registerModels binds each model type either to itself or to an implementation, and every getter
 * resolves through those bindings. Getters that take a user id, match id or hashtag get one
 * instance per key from the per-key LRU cache. Per-user getters without an argument use the
 * signed-in user's id from AppCredentials, and the remaining getters share one instance.
 * resetAllModels tears every live model down and rebuilds the bindings, while the load and
 * invalidate methods each work on one part of a user's data.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.ISMModel;
import com.meldelix.draw2.model.chat.SMChatModel;
import com.meldelix.draw2.model.daily.DSDailyContentModel;
import com.meldelix.draw2.model.feed.SMAggregatedFeedModel;
import com.meldelix.draw2.model.feed.SMDrawingsGalleryFeedModel;
import com.meldelix.draw2.model.feed.SMFeedCache;
import com.meldelix.draw2.model.feed.SMFeedDetailsModel;
import com.meldelix.draw2.model.feed.SMFeedItemPropertyModel;
import com.meldelix.draw2.model.feed.SMFeedModel;
import com.meldelix.draw2.model.feed.SMGalleryFeedModel;
import com.meldelix.draw2.model.feed.SMLikesFeedModel;
import com.meldelix.draw2.model.feed.SMProfileGalleryFeedModel;
import com.meldelix.draw2.model.feed.SMSocialFeedModel;
import com.meldelix.draw2.model.feed.SMTagGalleryFeedModel;
import com.meldelix.draw2.model.guess.DSGuessChallengeModel;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.quest.DSQuestStatusModel;
import com.meldelix.draw2.model.quest.SMQuestListModel;
import com.meldelix.draw2.model.quest.SMQuestStatusModel;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMShopModel;
import com.meldelix.draw2.model.shop.meco.SMMecoInventoryModel;
import com.meldelix.draw2.model.shop.meco.SMMecoShopModel;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.model.user.SMProfileModel;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.model.wordlist.SMExclusionListModel;
import com.meldelix.draw2.model.wordlist.SMWordHistoryModel;
import com.meldelix.draw2.model.wordlist.SMWordListModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.SMShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppModelRegistry extends ModelRegistry {

   private static final String TAG = AppModelRegistry.class.getSimpleName();
   /**
    * Second cache, used only by getCachedInstance and keyed by the requested class, e.g.
    * SMShopModel.class rather than the bound SMMecoShopModel. Its values are the objects
    * getModel(type) also keeps in instancesByName, but clearAll leaves this map alone, so
    * clearInstances has to be called with it.
    */
   private final Map<Class<?>, Object> instancesByClass = new HashMap<Class<?>, Object>();
   
   /**
    * Each call stores one simple-name entry, and a later call for the same name replaces it.
    * bindModel pairs are looked up by their first type, so the shop, inventory and quest status
    * getters build the Meco and DS implementations.
    */
   @Override
   public void registerModels() {
   
      registerModel(SMUserCacheModel.class);
      registerModel(SMFollowerModel.class);
      registerModel(SMFolloweeModel.class);
      registerModel(SMUserPropertiesModel.class);
      registerModel(SMMatchListModel.class);
      registerModel(SMProfileModel.class);
      registerModel(SMAggregatedFeedModel.class);
      registerModel(SMFeedModel.class);
      registerModel(SMSocialFeedModel.class);
      registerModel(SMFeedDetailsModel.class);
      registerModel(SMProfileModel.class);
      registerModel(SMGalleryFeedModel.class);
      registerModel(SMProfileGalleryFeedModel.class);
      registerModel(DSDailyContentModel.class);
      registerModel(DSGuessChallengeModel.class);
      registerModel(SMDrawingsGalleryFeedModel.class);
      registerModel(SMLikesFeedModel.class);
      registerModel(SMQuestListModel.class);

      bindModel(SMQuestStatusModel.class, DSQuestStatusModel.class);
      bindModel(SMShopModel.class, SMMecoShopModel.class);

      registerModel(SMChatModel.class);
      registerModel(SMWordListModel.class);
      registerModel(SMWordHistoryModel.class);
      registerModel(SMExclusionListModel.class);
      registerModel(SMTagGalleryFeedModel.class);
      
      bindModel(SMInventoryModel.class, SMMecoInventoryModel.class);
      
      registerModel(SMShareManager.class);
      registerModel(TwitterManager.class);
      
      registerModel(SMFeedItemPropertyModel.class);
   }

   /**
    * Returns the stored object for type, or else takes the shared one from getModel(type) and
    * stores it. A null from a failed construction is stored too, but get then reads null again, so
    * the next call retries. The unchecked cast holds because a bound implementation extends the
    * type it is bound to.
    */
   public <T> T getCachedInstance(Class<T> type) {

      Object instance = instancesByClass.get(type);

      if (instance == null) {

         instance = getModel(type);

         instancesByClass.put(type, instance);
      }

      return (T)instance;
   }
   
   /**
    * Drops only the class-keyed references; the models themselves stay in instancesByName until
    * clearAll.
    */
   public void clearInstances() {
      instancesByClass.clear();
   }
   
   public TwitterManager getAppSettingsModel() {
   
      return getModel(TwitterManager.class);
   }
   
   public SMShareManager getShareManager() {
   
      return getModel(SMShareManager.class);
   }

   /**
    * Built as DSQuestStatusModel with the signed-in user's id as its key, so a different signed-in
    * user gets a separate instance.
    */
   public SMQuestStatusModel getQuestStatusModel() {
   
      return getModel(SMQuestStatusModel.class, AppCredentials.SHARED_INSTANCE.getUserId());
   }

   public SMLikesFeedModel getLikesFeedModel(String userId) {

      return getModel(SMLikesFeedModel.class, userId);
   }

   public SMDrawingsGalleryFeedModel getDrawingsGalleryFeedModel(String userId) {

      return getModel(SMDrawingsGalleryFeedModel.class, userId);
   }

   public SMUserCacheModel getUserCacheModel() {
      return getModel(SMUserCacheModel.class);
   }

   public SMProfileModel getProfileModel(String userId) {

      return getModel(SMProfileModel.class, userId);
   }

   public SMFollowerModel getFollowerModel(String userId) {

      return getModel(SMFollowerModel.class, userId);
   }

   public SMFolloweeModel getFolloweeModel(String userId) {

      return getModel(SMFolloweeModel.class, userId);
   }

   public SMUserPropertiesModel getUserPropertiesModel(String userId) {

      return getModel(SMUserPropertiesModel.class, userId);
   }

   public SMMatchListModel getMatchListModel() {

      return getModel(SMMatchListModel.class, AppCredentials.SHARED_INSTANCE.getUserId());
   }

   public SMFeedModel getFeedModel(String userId) {

      return getModel(SMFeedModel.class, userId);
   }
   
   public SMSocialFeedModel getSocialFeedModel(String userId) {
      return getModel(SMSocialFeedModel.class, userId);
   }

   /**
    * Returns the same object as getFeedModel with the signed-in user's id, since both read that
    * key's map.
    */
   public SMFeedModel getCurrentUserFeedModel() {

      return getModel(SMFeedModel.class,AppCredentials.SHARED_INSTANCE.getUserId());
   }

   public SMFeedDetailsModel getFeedDetailsModel() {

      return getModel(SMFeedDetailsModel.class);
   }

   public SMGalleryFeedModel getGalleryFeedModel(String userId) {

      return getModel(SMGalleryFeedModel.class, userId);
   }

   /**
    * Match ids share the three-key LRU with user ids and hashtags. For example, with keys A, B and
    * C cached, opening a chat for match M evicts whichever key was used least recently and
    * releases its models.
    */
   public SMChatModel getChatModel(String matchId) {

      return getModel(SMChatModel.class, matchId);
   }

   public SMProfileModel getCurrentProfileModel() {

      return getModel(SMProfileModel.class, AppCredentials.SHARED_INSTANCE.getUserId());
   }

   /**
    * Not keyed by user: one instance serves every account until both clearInstances and clearAll
    * drop it.
    */
   public DSDailyContentModel getDailyContentModel() {

      return getCachedInstance(DSDailyContentModel.class);
   }
   
   public DSGuessChallengeModel getGuessChallengeModel() {
      
      return getCachedInstance(DSGuessChallengeModel.class);
   }

   public SMAggregatedFeedModel getAggregatedFeedModel() {

      return getModel(SMAggregatedFeedModel.class);
   }

   public SMQuestListModel getQuestListModel() {

      return getCachedInstance(SMQuestListModel.class);
   }

   public SMWordListModel getWordListModel() {

      return getModel(SMWordListModel.class);
   }
   
   public SMExclusionListModel getExclusionListModel() {
   
      return getModel(SMExclusionListModel.class, AppCredentials.SHARED_INSTANCE.getUserId());
   }
   
   
   public SMWordHistoryModel getWordHistoryModel() {

      return getModel(SMWordHistoryModel.class, AppCredentials.SHARED_INSTANCE.getUserId());
   }
   
   public SMTagGalleryFeedModel getTagGalleryFeedModel(String hashtag) {
   
      return getModel(SMTagGalleryFeedModel.class, hashtag);
   }
   
   public SMProfileGalleryFeedModel getProfileGalleryFeedModel(String userId) {
   
      return getModel(SMProfileGalleryFeedModel.class, userId);
   }
   
   public SMInventoryModel getCurrentInventoryModel() {
      return getInventoryModel(AppCredentials.SHARED_INSTANCE.getUserId());
   }
   
   public SMInventoryModel getInventoryModel(String userId) {
      return getModel(SMInventoryModel.class, userId);
   }
   
   /**
    * Stored in instancesByClass under SMShopModel.class, though the object is the SMMecoShopModel
    * from the binding.
    */
   public SMShopModel getShopModel() {
   
      return getCachedInstance(SMShopModel.class);
   }
   
   public SMFeedItemPropertyModel getCurrentFeedItemPropertyModel(){
	   
	   return getModel(SMFeedItemPropertyModel.class, AppCredentials.SHARED_INSTANCE
				.getUserId());
   }

   /**
    * Reads the signed-in user's social feed from its local store ahead of the feed screen.
    */
   public void prefetchFeed() {
      getSocialFeedModel(AppCredentials.SHARED_INSTANCE.getUserId());
   }

   /**
    * Syncs the signed-in user's blob-backed models with the server.
    */
   public void refreshData() {
      SomethingApplication.getInstance().syncRemoteModels(false);
   }

   /**
    * The runtime setup changed: the shop drops the products it linked from the old setup.
    */
   public void onSetupChanged() {
      // getShopModel builds the shop if it was never requested, so this may flush a newly created
      // instance.
      getShopModel().flushCaches();
   }

   /**
    * Marks the user's social feed stale, so it is fetched again when next shown.
    */
   public void invalidateTimeline(String userId) {
      // getSocialFeedModel builds the model if this key has none cached. Invalidating an uncached
      // user therefore creates it first and may evict another key's models.
      getSocialFeedModel(userId).setLastUpdatedTimestamp(0);
   }

   /**
    * Marks the user's own drawings stale, so they are fetched again when next shown.
    */
   public void invalidateFeed(String userId) {
      getFeedModel(userId).setLastUpdatedTimestamp(0);
      // The drawings gallery is a separate model under the same key, so it needs its own reset.
      getDrawingsGalleryFeedModel(userId).setLastUpdatedTimestamp(0);
   }

   // After login each of these fetches or syncs one part of the user's data.

   public void loadProfile(String userId) {
      getUserCacheModel().getUser(userId, null);
   }

   public void loadMatches(String userId) {
      // userId is not used here: getMatchListModel always keys on the signed-in user, and
      // loadAchievements and loadFriends ignore the argument the same way.
      getMatchListModel().syncRemote(false);
   }

   /**
    * The friends are the user cache's users; creating the model reads them from its local store.
    */
   public void loadFriends(String userId) {
      getUserCacheModel();
   }

   public void loadFollowers(String userId) {
      getFollowerModel(userId).fetchUserIds(null);
   }

   public void loadFollowees(String userId) {
      getFolloweeModel(userId).fetchUserIds();
   }

   public void loadInventory(String userId) {
      getInventoryModel(userId).syncRemote(false);
   }

   public void loadAchievements(String userId) {
      getQuestStatusModel().syncRemote(false);
   }

   /**
    * Clears and unregisters every live model, then empties the bindings and caches and registers
    * them again, so each getter afterwards builds fresh instances.
    */
   public void resetAllModels() {
   
      Map<String, Map<String, Object>> allCacheModels = null;
      
      synchronized (this.modelCache) {
   
         // The size sum is only a starting capacity: modelCache.size() counts keys, not models,
         // and the list grows as needed.
         List<Object> existingModels = new ArrayList<Object>(instancesByName.size() + modelCache.size());
         
         existingModels.addAll(instancesByName.values());
         existingModels.addAll(sharedInstances.values());
         
         // snapshot copies the key-to-map entries, so walking it leaves LRU order untouched.
         allCacheModels = modelCache.snapshot();
         
         for (Map<String, Object> userModels : allCacheModels.values()) {
            existingModels.addAll(userModels.values());
         }
      
         for (Object model : existingModels) {
         
            try {
               // Any failure is ignored so that the loop still reaches every model.
               SomethingApplication.getEventBus().unregister(model);
            } catch (Exception e) {
               
            }
            
            if (model instanceof ISMModel) {
               ISMModel clearable = (ISMModel)model;
               
               clearable.clear();
            }
            
            // The two checks are independent: a model that is both an ISMModel and an SMFeedCache
            // is cleared, then purged.
            if (model instanceof SMFeedCache) {
               SMFeedCache cache = (SMFeedCache)model;
            
               cache.purgeAction();
            }
         }
      }
      
      // Called outside the modelCache lock; clearAll takes each lock itself. instancesByClass is
      // emptied too.
      clearAll();
      clearInstances();

      // clearAll emptied classByName, so the bindings must be back before any getter runs.
      // getModel(type) needs a binding, while getModel(type, key) falls back to the unbound type.
      registerModels();
   }
}
