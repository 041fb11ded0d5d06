/*
 * Hosts the shop screen: a ViewPager of category pages with a tab indicator above it, plus a
 * currency bar showing the soft and hard currency counts from the current inventory model.
 * onCreate builds the views with a placeholder adapter, then ShopLoadTask runs on the worker
 * handler to load the real content. Tab selection does nothing while tabAdapter or pager is null.
 * While resumed, the activity is registered on the event bus, and each subscriber posts a runnable
 * to a main-looper handler. onActivityResult lets the economy manager claim billing results before
 * checking for the offer wall request.
 */
package com.meldelix.draw2.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.BadgeCountRunnable;
import com.meldelix.draw2.ChatHeaderClickListener;
import com.meldelix.draw2.ChatUpdateEvent;
import com.meldelix.draw2.CurrencyCreditEvent;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.PlaceholderPagerAdapter;
import com.meldelix.draw2.RewardReceivedRunnable;
import com.meldelix.draw2.ShopCategoryPagerAdapter;
import com.meldelix.draw2.ShopLoadTask;
import com.meldelix.draw2.ShopStateRefreshRunnable;
import com.meldelix.draw2.ShopViewRefreshRunnable;
import com.meldelix.draw2.ShopViewUpdateRunnable;
import com.meldelix.draw2.CurrencyChangedEvent;
import com.meldelix.draw2.StringCallback;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.UserPropertyUpdateEvent;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.ads.ObrorioOfferWall;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.net.SMChatManager;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.sdk.economy.EconomyManager;

/**
 * Shop activity.  Displays the shop categories under separate tabs.
 */
public class ShopActivity extends BaseActivity implements StringCallback {
  protected TextView coinText;
  protected TextView starText;
  protected ImageButton chatButton;
  /**
   * Read in the constructor and again in onCreate; supplies the counts shown by
   * refreshCurrencyLabels.
   */
  protected SMInventoryModel inventoryModel;
 
 
  /**
   * Never assigned in this class, so it stays null until set through this public field; saving
   * state and selecting tabs check it for null first.
   */
  public ShopCategoryPagerAdapter tabAdapter;
  public View coinButton;
  public View starButton;
  public ShopTabPageIndicator tabIndicator;
  public ViewPager pager;
  public SMTextView chatBadge;
  /**
   * The launching context's simple class name when started through startForCategory or
   * startForProduct; null after launch(), whose intent carries no extras.
   */
  public String referringPage;

  /**
   * Bound to the main looper, so runnables posted from event bus callbacks run on the UI thread
   * whatever thread delivered the event.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  public ShopActivity() {
    super();
    inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
  }
  
  
  @Override
  protected String getScreenTitle() {
    return LanguageManager.getInstance().getStringById(R.string.package_shop, R.string.key_shop_shop_title);
  }

  @Override
  protected int getThemeResource() {
    return R.style.Theme_Something_Light_Shop;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AnalyticsTracker.getInstance().recordEventStart("loading_shop");
    super.onCreate(savedInstanceState);
    inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();

    referringPage = getIntent().getStringExtra("referringPage");

    // On recreation, the saved tab is restored only when the launch intent asked for no category,
    // since -1 is the default for a missing categoryUid. For example, with no categoryUid extra
    // and a saved selectedTab of 7, the intent gains categoryUid 7, the same extra
    // startForCategory sets. If the bundle has no selectedTab, 0 is used.
    if (savedInstanceState != null && getIntent().getIntExtra("categoryUid", -1) == -1) {
      getIntent().putExtra("categoryUid", savedInstanceState.getInt("selectedTab", 0));
    }

    initViews();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the visible page's category uid rather than its index, and onCreate feeds it back as
    // categoryUid. Nothing is saved while the adapter is null or has no pages.
    if (outState != null && tabAdapter != null && pager != null
        && tabAdapter.getCount() > 0) {
      outState.putInt("selectedTab",
          tabAdapter.getCategoryUid(pager.getCurrentItem()));
    }
  }

  /**
   * Order matters here. The currency views must be found before refreshCurrencyLabels, and the
   * pager needs an adapter before setViewPager, because the indicator library rejects a pager
   * without one.
   */
  protected void initViews() {
    setContentView(R.layout.shop_activity);
    
    coinButton = findViewById(R.id.currency_bar_coin_button);
    coinText = (TextView) findViewById(R.id.currency_bar_coin_text);
    starButton = findViewById(R.id.currency_bar_star_button);
    starText = (TextView) findViewById(R.id.currency_bar_star_text);
    refreshCurrencyLabels();

    // get pager references
    pager = (ViewPager) findViewById(R.id.pager);
    // Keeps one page on each side of the current page alive.
    pager.setOffscreenPageLimit(1);

    // let's use a placeholder until we do the actual loading in ShopLoadTask
    pager.setAdapter(new PlaceholderPagerAdapter(this));

    tabIndicator = (ShopTabPageIndicator) findViewById(R.id.indicator);
    tabIndicator.setViewPager(pager);

    // The shop content is loaded by ShopLoadTask on the application's worker handler, with this
    // activity passed in.
    new ShopLoadTask(this).execute(SomethingApplication.getWorkerHandler(), new Void[0]);
  }

  
  @Override
  protected int getLayoutResource() {
    return R.layout.action_bar_view_shop;
  }

  
  @Override
  protected void setupActionBar() {
    super.setupActionBar();
    View actionBar = getSupportActionBar().getCustomView();
    chatButton = (ImageButton) actionBar.findViewById(R.id.action_bar_chat_button);
    chatBadge = (SMTextView) actionBar.findViewById(R.id.action_bar_chat_badge);
    updateChatBadge();
    chatButton.setOnClickListener(new ChatHeaderClickListener(this));
  }

  /**
   * The unread count is read on the calling thread; only the badge update is handed to
   * runOnUiThread.
   */
  public void updateChatBadge() {
    int numUnreadChats = SMChatManager.getInstance().numUnreadChats();
    runOnUiThread(new BadgeCountRunnable(this, numUnreadChats));
  }

  @Subscribe
  public void chatUpdateEvent(ChatUpdateEvent event) {
    // Chat changes only queue a state refresh on the main handler.
    handler.post(new ShopStateRefreshRunnable(this));
  }


  /**
   * Registration here pairs with unregistration in onPause, so the subscriber methods get events
   * only between the two. Otto throws when an object that is not registered is unregistered, so
   * the pair must stay balanced.
   */
  @Override
  protected void onResume() {
    // setup listener
    SomethingApplication.getEventBus().register(this);
    // Offer clients are paused while the shop is shown; onActivityResult resumes them when the
    // offer wall returns RESULT_OK.
    SMAdManager.getInstance().pauseOfferClients();
    super.onResume();
  }


  @Override
  protected void onPause() {
    SomethingApplication.getEventBus().unregister(this);
    super.onPause();
  }


  /**
   * Refreshes the shop view when a {@link CurrencyChangedEvent} is broadcast.
   *
   * @param event a {@link CurrencyChangedEvent} instance
   */
  @Subscribe
  public void onCurrencyAmountsChanged(CurrencyChangedEvent event) {
    handler.post(new ShopViewRefreshRunnable(this));
  }

  /**
   * Update the shop view when a {@link UserPropertyUpdateEvent} is broadcast.
   *
   * @param event an {@link UserPropertyUpdateEvent} instance
   */
  @Subscribe
  public void onCurrencyAmountsChanged(UserPropertyUpdateEvent event) {
    handler.post(new ShopViewUpdateRunnable(this));
  }

  /**
   * Subscribes to listen for Currency credit events.
   *
   * @param event a {@link CurrencyCreditEvent} instance
   */
  @Subscribe
  public void onCurrencyCredit(CurrencyCreditEvent event) {
    // The credit event is handed to the runnable so the reward details reach the UI thread.
    handler.post(new RewardReceivedRunnable(this, event));
  }


  
  /**
   * Updates the coin and star amounts shown in the currency bar.
   */
  public void refreshCurrencyLabels() {
    // "soft" feeds the coin label and "hard" the star label; this first runs from initViews,
    // before the shop content loads.
    coinText.setText(Integer.toString(inventoryModel
        .getQuantityOfCurrency("soft")));
    starText.setText(Integer.toString(inventoryModel
        .getQuantityOfCurrency("hard")));
  }

  /**
   * findNearestMatch starts from the current page and searches by uid with a null key, while
   * selectTabByKey searches by key with uid 0. The returned index is applied to the pager
   * directly.
   */
  public void selectTab(int categoryUid) {
    if (tabAdapter != null && pager != null) {
      int index = tabAdapter.findNearestMatch(pager.getCurrentItem(),
          categoryUid, null);
      pager.setCurrentItem(index);
    }
  }

  public void selectTabByKey(String key) {
    if (tabAdapter != null && pager != null) {
      int index = tabAdapter.findNearestMatch(pager.getCurrentItem(), 0, key);
      pager.setCurrentItem(index);
    }
  }


  public static void startForCategory(Context currentContext, int categoryUid) {
    Intent intent = new Intent(currentContext, ShopActivity.class);
    intent.putExtra("categoryUid", categoryUid);
    // The simple class name becomes referringPage in the new activity.
    intent.putExtra("referringPage", currentContext.getClass().getSimpleName());

    currentContext.startActivity(intent);
  }

  /**
   * Does nothing when the key is not in the shop model. Otherwise it opens the shop on the
   * product's category by name, through the categoryKey extra, rather than by uid.
   */
  public static void startForProduct(Context currentContext, String productKey) {
    SMShopProductVO product = SomethingApplication.getDataManager().getShopModel()
        .getProductByKey(productKey);
    if (product != null) {
      String categoryKey = product.category.name;

      Intent intent = new Intent(currentContext, ShopActivity.class);

      // put the shop at the top of the current stack
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      intent.putExtra("categoryKey", categoryKey);
      intent.putExtra("referringPage", currentContext.getClass().getSimpleName());

      currentContext.startActivity(intent);
    }
  }

  /**
   * Launches the shop without any category restriction
   * 
   * @param currentContext the context to start the shop from
   */
  public static void launch(Context currentContext) {
    Intent intent = new Intent(currentContext, ShopActivity.class);
    currentContext.startActivity(intent);
  }


  @Override
  public void onResult(String logEntry) {
    Intent intent = new Intent(ShopActivity.this, ObrorioOfferWall.class);
    intent.putExtra("currencyType", logEntry);
    ShopActivity.this.startActivityForResult(intent, 333);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The economy's store front (whose billing helper started the purchase) gets first claim on
    // every result once the economy has started (before, it has no billing helper); only results it
    // does not consume are checked for the offer wall request.
    if (!EconomyController.getInstance().isStarted()
        || !EconomyManager.getSharedManager().handleActivityResult(requestCode, resultCode, data)) {
      if (requestCode == 333) {
        // Only RESULT_OK resumes the offer clients paused in onResume.
        if (resultCode == Activity.RESULT_OK) {
          SMAdManager.getInstance().resumeOfferClients();
        }
      } 
    } else {
      Log.d("Shop Activity: ", "onActivityResult handled by IABUtil.");
    }
    // The superclass gets every result, whichever branch ran.
    super.onActivityResult(requestCode, resultCode, data);
  }
}
