/*
 * Keeps a local SQLite copy of the economy catalog, with categories, campaigns, items and
 * experiments each in its own table. setCatalog merges an incoming Catalog into those tables
 * inside one transaction, either by diffing it against the current catalog or by first deleting
 * rows that match incoming entries. getCatalog reads all four tables back into a Catalog. The two
 * price methods patch item rows by sku with a price and a payment-source flag. The static
 * statement builders and ALTER helpers define the schema and are driven by CatalogDbHelper on
 * creation and upgrade.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldelix.sdk.economy.model.Campaign;
import com.meldelix.sdk.economy.model.Catalog;
import com.meldelix.sdk.economy.model.Category;
import com.meldelix.sdk.economy.model.Experiment;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Price;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CatalogDataHome extends DataHome implements LocalStorageConstants {
    private static final String LOG_TAG = CatalogDataHome.class.getSimpleName();

    /**
     * Only the helper is created here; the inherited mDatabase is not assigned by this
     * constructor, and the instance methods below read it.
     */
    public CatalogDataHome(Context context) {
		mDatabaseHelper = new CatalogDbHelper(context);
	}

	/**
	 * Empties all four catalog tables in one transaction; if any delete throws, none of them take
	 * effect and false is returned. An already empty database still returns true. Unlike the price
	 * and read methods, this uses mDatabase without a null check.
	 */
	public Boolean clearCatalog(){
		boolean success = true;

		mDatabase.beginTransaction();
		try {
			mDatabase.delete("catalog_categories", null, null);
			mDatabase.delete("catalog_campaigns", null, null);
			mDatabase.delete("catalog_items", null, null);
			mDatabase.delete("catalog_experiments",null,null);
			mDatabase.setTransactionSuccessful();
		} catch(Exception e) {
			EconomyLog.e(LOG_TAG, "Could not clear the local catalog database", e);
			success = false;
		} finally {
			mDatabase.endTransaction();
		}

		return success;
	}

	// Updates the catalog info for a specific item with payment source info.
	public boolean updateLocalizedPriceFromPaymentSource(String itemSku, Price price) {
	    // Stays false when mDatabase is null or the update throws.
	    Boolean retVal = false;

	    if (null != mDatabase) {
            mDatabase.beginTransaction();
            try {
                ContentValues catalogValues = new ContentValues();

                catalogValues.put("localized_real_price", ModelConversionHelper.jsonFromPrice(price));
                catalogValues.put("price_from_payment_source", true);

                String itemWhere = "sku = ?";
                String[] itemWhereArgs = {itemSku};

                // Changes every row with this sku, whether original or override. An sku that
                // matches no row is not an error and still returns true.
                mDatabase.update("catalog_items", catalogValues, itemWhere, itemWhereArgs);

                mDatabase.setTransactionSuccessful();
                retVal = true;
            } catch(Exception e) {
                EconomyLog.e(LOG_TAG, "Could not clear the local catalog database", e);
            } finally {
                mDatabase.endTransaction();
            }
        }

	    return retVal;
    }

	/**
	 * Same pattern as the localized variant, but writes the price JSON to default_real_price and
	 * sets original_price_from_payment_source. It returns false only when mDatabase is null or the
	 * update throws, and it touches every row sharing the sku.
	 */
	public boolean updateOriginalPriceFromPaymentSource(String itemSku, Price price) {
		Boolean retVal = false;

		if (null != mDatabase) {
			mDatabase.beginTransaction();
			try {
				ContentValues catalogValues = new ContentValues();

				catalogValues.put("default_real_price", ModelConversionHelper.jsonFromPrice(price));
				catalogValues.put("original_price_from_payment_source", true);

				String itemWhere = "sku = ?";
				String[] itemWhereArgs = {itemSku};

				mDatabase.update("catalog_items", catalogValues, itemWhere, itemWhereArgs);

				mDatabase.setTransactionSuccessful();
				retVal = true;
			} catch(Exception e) {
				EconomyLog.e(LOG_TAG, "Could not clear the local catalog database", e);
			} finally {
				mDatabase.endTransaction();
			}
		}

		return retVal;
	}

	/**
	 * Merges newCatalog into the tables in one transaction and returns false, with nothing
	 * changed, if any step throws. With replace false, currentCatalog is indexed into maps. Each
	 * incoming entity is then inserted, updated when isExactMatch fails, or left alone, and
	 * whatever remains in a map afterwards is deleted. With replace true, rows matching each
	 * incoming entity are deleted first and the maps stay empty. In that case currentCatalog is
	 * never read and may be null, every incoming entity takes the insert path, and rows with no
	 * incoming counterpart are kept. Uses mDatabase without a null check.
	 */
	public boolean setCatalog(Catalog currentCatalog, Catalog newCatalog, boolean replace){
		boolean success = true;
		mDatabase.beginTransaction();

		try {
            if(replace)
            {
                List<Item> incomingItems = newCatalog.getAllItems();
                for(Item incomingItem : incomingItems)
                {
                    // Item rows are matched by code, variant code and original flag, so deleting
                    // an incoming override leaves an original row with the same code and variant
                    // in place.
                    deleteItem(incomingItem.getCode(),incomingItem.getVariantCode(), incomingItem.isOriginal());
                }

                for(Campaign incomingCampaign : newCatalog.getCampaigns()){
                    deleteCampaign(incomingCampaign.getCode());
                }

                for(Category incomingCategory : newCatalog.getCategories()){
                    deleteCategory(incomingCategory.getCode());
                }

                for(Experiment incomingExperiment : newCatalog.getExperiments()){
                    deleteExperiment(incomingExperiment.getName());
                }
            }

            // Lookup maps for diffing, keyed the same way incoming entries are looked up below:
            // code for campaigns and categories, name for experiments, getUniqueIdentifier for
            // items. If currentCatalog holds two entries with the same key, the later one wins.
            Map<String,Campaign> currentCampaignSet = new HashMap<String,Campaign>();
            Map<String,Category> currentCategorySet = new HashMap<String,Category>();
            Map<String,Item> currentItemSet = new HashMap<String,Item>();
            Map<String,Experiment> currentExperimentSet = new HashMap<String,Experiment>();
            if(!replace)
            {
                for(Campaign currentCampaign : currentCatalog.getCampaigns())
                {
                    currentCampaignSet.put(currentCampaign.getCode(),currentCampaign);
                }
                for(Category currentCategory : currentCatalog.getCategories())
                {
                    currentCategorySet.put(currentCategory.getCode(),currentCategory);
                }
                for(Item currentItem : currentCatalog.getAllItems())
                {
                    currentItemSet.put(currentItem.getUniqueIdentifier(),currentItem);
                }
                for(Experiment currentExperiment : currentCatalog.getExperiments())
                {
                    currentExperimentSet.put(currentExperiment.getName(),currentExperiment);
                }

            }

            // A matched key is removed from the map once handled, so the leftovers are exactly the
            // current campaigns absent from newCatalog. A code repeated in newCatalog finds its
            // map entry already removed on the second pass and is inserted again.
            for(Campaign incomingCampaign : newCatalog.getCampaigns()){
                if(currentCampaignSet.containsKey(incomingCampaign.getCode())){
                    if(!incomingCampaign.isExactMatch(currentCampaignSet.get(incomingCampaign.getCode())))
                    {
                        updateCampaign(incomingCampaign);
                    }
                    currentCampaignSet.remove(incomingCampaign.getCode());
                }
                else
                {
                    insertCampaign(incomingCampaign);
                }
            }
            // Deletes each current campaign that newCatalog no longer contains; in replace mode
            // the map is empty and this loop does nothing.
            for(String campaignRef : currentCampaignSet.keySet()){
                deleteCampaign(campaignRef);
            }

            // Experiments follow the same insert, update and delete diff, keyed by name, which is
            // also the column updateExperiment and deleteExperiment match.
            for(Experiment incomingExperiment : newCatalog.getExperiments()) {
                if (currentExperimentSet.containsKey(incomingExperiment.getName())) {
                    if (!incomingExperiment.isExactMatch(currentExperimentSet.get(incomingExperiment.getName()))) {
                        updateExperiment(incomingExperiment);
                    }
                    currentExperimentSet.remove(incomingExperiment.getName());
                } else {
                    insertExperiment(incomingExperiment);
                }
            }
            for(String experimentRef : currentExperimentSet.keySet()){
                deleteExperiment(experimentRef);
            }

            // Categories follow the same diff keyed by code; updateCategory and deleteCategory
            // match that code against the identifier column.
            for(Category incomingCategory : newCatalog.getCategories()){
                if(currentCategorySet.containsKey(incomingCategory.getCode())){
                    if(!incomingCategory.isExactMatch(currentCategorySet.get(incomingCategory.getCode())))
                    {
                        updateCategory(incomingCategory);
                    }
                    currentCategorySet.remove(incomingCategory.getCode());
                }
                else
                {
                    insertCategory(incomingCategory);
                }
            }
            for(String categoryRef : currentCategorySet.keySet()){
                deleteCategory(categoryRef);
            }

            // Items also weigh the deleted flag and the original/override distinction. For an item
            // already stored, a changed, non-deleted one is updated, a deleted override is always
            // rewritten even if unchanged, a deleted original has its row removed, and anything
            // else is left alone. A missing item is inserted unless it is a deleted original,
            // which is skipped.
            for(Item incomingItem : newCatalog.getAllItems()){
                EconomyLog.d(LOG_TAG, "INCOMING ITEM  " + incomingItem.getCode() + " - " + incomingItem.getVariantCode());
                if(currentItemSet.containsKey(incomingItem.getUniqueIdentifier())){
                    Item currentItem = currentItemSet.get(incomingItem.getUniqueIdentifier());

                    // The two booleans passed on are the negations of the stored item's
                    // payment-source flags. How they affect the written columns is decided in
                    // ModelConversionHelper.getContentValues.
                    if(!incomingItem.isExactMatch(currentItem) && !incomingItem.isDeleted())
                    {
                        //the item in the catalog is not exactly the same
                        updateItem(incomingItem,incomingItem.getCategoryCode(),
                                !currentItem.isPriceFromPaymentSource(), !currentItem.isOriginalPriceFromPaymentSource());
                        EconomyLog.d(LOG_TAG, "UPDATE ITEM  " + incomingItem.getCode() + " - " + incomingItem.getVariantCode());
                    }
                    else if(incomingItem.isDeleted() && !incomingItem.isOriginal())
                    {
                        //THE ITEM IS DELETED AND RETURNING OVERRIDE, FORCE UPDATE
                        updateItem(incomingItem,incomingItem.getCategoryCode(),
                                !currentItem.isPriceFromPaymentSource(), !currentItem.isOriginalPriceFromPaymentSource());

                        EconomyLog.d(LOG_TAG, "UPDATE ITEM (DELETED OVERRIDE) "
                                + incomingItem.getCode() + " - "
                                + incomingItem.getVariantCode());
                    }
                    else if(incomingItem.isDeleted()){
                        //the item is deleted and its a default version, delete
                        deleteItem(incomingItem.getCode(),incomingItem.getVariantCode(), incomingItem.isOriginal());
                        EconomyLog.d(LOG_TAG, "REMOVE ITEM "
                                + incomingItem.getCode() + " - "
                                + incomingItem.getVariantCode());
                    }
                    else{
                        EconomyLog.d(LOG_TAG, "NO CHANGE ITEM "
                                + incomingItem.getCode() + " - "
                                + incomingItem.getVariantCode());
                    }
                    // Removing the handled key leaves only current items absent from newCatalog
                    // for the clean-up loop below.
                    currentItemSet.remove(incomingItem.getUniqueIdentifier());
                }
                else
                {
                    // In replace mode every incoming item reaches this branch, because
                    // currentItemSet was never filled.
                    if(!incomingItem.isDeleted()){
                        //incoming item didnt exist, doesnt have an update,
                        // and is not soft deleted, insert
                        EconomyLog.d(LOG_TAG, "INSERT ITEM  " + incomingItem.getCode() + " - " + incomingItem.getVariantCode());
                        insertItem(incomingItem,incomingItem.getCategoryCode());
                    }
                    else if(incomingItem.isDeleted() && !incomingItem.isOriginal())
                    {
                        EconomyLog.d(LOG_TAG, "INSERT ITEM (DELETED OVERRIDE) "
                                + incomingItem.getCode() + " - "
                                + incomingItem.getVariantCode());
                        insertItem(incomingItem,incomingItem.getCategoryCode());
                    }
                }
            }
            // Of the current items missing from newCatalog, only non-deleted overrides are
            // deleted. Originals and soft-deleted overrides stay in the table.
            for(Item currentItem :  currentItemSet.values()){
                if(!currentItem.isOriginal() && !currentItem.isDeleted()) {
                    // The current item is an override but does not exist in the incoming catalog.
                    // Remove it from the local store.
                    EconomyLog.d(LOG_TAG, "REMOVE OVERRIDE FOR " + currentItem.getCode());
                    deleteItem(currentItem.getCode(), currentItem.getVariantCode(), currentItem.isOriginal());
                }
            }

			// Reached only if every step above succeeded; otherwise endTransaction rolls back all
			// the inserts, updates and deletes made in this call.
			mDatabase.setTransactionSuccessful();
		} catch(Exception e){
			EconomyLog.e(LOG_TAG, "Could not set catalog in local database", e);
			success = false;
		} finally {
			mDatabase.endTransaction();
		}
		
		return success;
	}

	/**
	 * Reads every row of the four tables into a new Catalog, or returns null when mDatabase is
	 * null. Empty tables yield empty lists rather than null. Query or conversion errors are not
	 * caught here: the cursors are closed in finally and the exception reaches the caller.
	 */
	public Catalog getCatalog(){
		Catalog retrievedCatalog = null;
		List<Category> categories = new ArrayList<Category>();
		List<Campaign> campaigns = new ArrayList<Campaign>();
		List<Item> items = new ArrayList<Item>();
        List<Experiment> experiments = new ArrayList<Experiment>();

		if(mDatabase != null)
		{
			Cursor itemCursor = null;
			Cursor categoryCursor = null;
			Cursor campaignCursor = null;
            Cursor experimentCursor = null;
			try {
				campaignCursor = mDatabase.query("catalog_campaigns", null, null, null, null, null, null);
				categoryCursor= mDatabase.query("catalog_categories", null, null, null, null, null, null);
                experimentCursor = mDatabase.query("catalog_experiments", null, null, null, null, null, null);
				itemCursor = mDatabase.query("catalog_items", null, null, null, null, null, null);

				while(campaignCursor.moveToNext()){
					Campaign campaign = ModelConversionHelper.getCampaign(campaignCursor);
					campaigns.add(campaign);
				}

                while(experimentCursor.moveToNext()){
                    Experiment experiment = ModelConversionHelper.getExperiment(experimentCursor);
                    experiments.add(experiment);
                }
				
				while(categoryCursor.moveToNext()){
					Category category = ModelConversionHelper.getCategory(categoryCursor);
					categories.add(category);				
				}
				while(itemCursor.moveToNext()){
					Item item = ModelConversionHelper.getItem(itemCursor);
					items.add(item);				
				}
			} finally {
				if(itemCursor != null) {
                    itemCursor.close();
                }
				if(categoryCursor != null){
                    categoryCursor.close();
                }
				if(campaignCursor!= null){
                    campaignCursor.close();
                }
                if(experimentCursor != null) {
                    experimentCursor.close();
                }
			}
			retrievedCatalog = new Catalog(categories, campaigns, items, experiments);
		}		
		return retrievedCatalog;
	}
	
	private void insertCategory(Category category){
		ContentValues values = ModelConversionHelper.getContentValues(category);
		mDatabase.insert("catalog_categories", null, values);		
	}
	
	private void insertCampaign(Campaign campaign){
		ContentValues values = ModelConversionHelper.getContentValues(campaign);
		mDatabase.insert("catalog_campaigns", null, values);		
	}

	/**
	 * Passes true for both payment-source arguments, whereas setCatalog's updates pass values
	 * derived from the stored item.
	 */
	private void insertItem(Item item, String categoryCode){
		ContentValues values = ModelConversionHelper.getContentValues(item, categoryCode, true, true);
		mDatabase.insert("catalog_items", null, values);
	}

    private void insertExperiment(Experiment experiment){
        ContentValues values = ModelConversionHelper.getContentValues(experiment);
        mDatabase.insert("catalog_experiments", null, values);
    }

	/**
	 * Matches the identifier column against the category code; the schema has no uniqueness
	 * constraint on it, so every row with that identifier is rewritten.
	 */
	private void updateCategory(Category category){
		ContentValues values = ModelConversionHelper.getContentValues(category);
		String where = "identifier = ?";
		String[] whereArgs = {category.getCode()};
		mDatabase.update("catalog_categories", values, where, whereArgs);
	}
	
	private void updateCampaign(Campaign campaign){
		ContentValues values = ModelConversionHelper.getContentValues(campaign);
		String where = "identifier = ?";
		String[] whereArgs = {campaign.getCode()};
		mDatabase.update("catalog_campaigns", values, where, whereArgs);
	}
	
	/**
	 * Matches rows on code, variant_code and the original flag, so only the original or the
	 * override row is updated.
	 */
	private void updateItem(Item item, String categoryCode, boolean priceFromPaymentSource, boolean originalPriceFPS){
		ContentValues values = ModelConversionHelper.getContentValues(item, categoryCode, priceFromPaymentSource, originalPriceFPS);
		String where = "code = ? AND " +
                "variant_code = ? AND " +
                "original = ?" ;
		// The original flag is bound as "1" or "0" because selection arguments are strings.
		String[] whereArgs = {item.getCode(), item.getVariantCode(), (item.isOriginal() ? "1":"0")};
		mDatabase.update("catalog_items", values, where, whereArgs);
	}

	private void updateExperiment(Experiment experiment){
        ContentValues values = ModelConversionHelper.getContentValues(experiment);
        String where = "name = ?";
        String[] whereArgs = {experiment.getName()};
        mDatabase.update("catalog_experiments", values, where, whereArgs);
    }

	private void deleteCategory(String categoryCode) {
		String where = "identifier = ?";
		String[] whereArgs = {categoryCode};
		mDatabase.delete("catalog_categories", where, whereArgs);
	}
	
	private void deleteCampaign(String campaignCode){
		String where = "identifier = ?";
		String[] whereArgs = {campaignCode};
		mDatabase.delete("catalog_campaigns", where, whereArgs);
	}
	
	/**
	 * Deletes only rows whose original flag equals the argument. For example, deleteItem(code,
	 * variant, false) removes the override and keeps the original row with the same code and
	 * variant.
	 */
	private void deleteItem(String itemCode, String variantCode, boolean original) {

		String where = "code = ? AND "
                 + "variant_code = ? AND "
                 + "original"
                 + " = ?";

		String[] whereArgs = {itemCode,variantCode,(original ? "1":"0")};
		mDatabase.delete("catalog_items", where, whereArgs);
	}

    private void deleteExperiment(String experimentCode){
        String where = "name = ?";
        String[] whereArgs = {experimentCode};
        mDatabase.delete("catalog_experiments", where, whereArgs);
    }

	/**
	 * Base category schema: pk is an autoincrement row key, and identifier holds the category code
	 * without a uniqueness constraint.
	 */
	static String getCreateCategoriesTableStatement() {
		return "CREATE TABLE " + "catalog_categories" + "(" 
				+ "pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "identifier" + " TEXT, " 
				+ "meta_data" + " TEXT, " 
				+ "name" + " TEXT, " 
				+ "description" + " TEXT"
				+ ")";
	}
	
	/**
	 * Base campaign schema, with release and expiry stored as TEXT; rows are matched on
	 * identifier.
	 */
	static String getCreateCampaignsTableStatement() {
		return "CREATE TABLE " + "catalog_campaigns" + "(" 
				+ "pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "identifier" + " TEXT, " 
				+ "meta_data" + " TEXT, " 
				+ "name" + " TEXT, " 
				+ "description" + " TEXT, " 
				+ "releasesAt" + " TEXT, " 
				+ "expiresAt" + " TEXT"
				+ ")";
	}
	
	/**
	 * Base item columns only. The columns that updateItem, deleteItem and the price methods rely
	 * on, such as variant_code, original and original_price_from_payment_source, are added later
	 * by the execAlter helpers. This statement alone therefore does not give the full items table.
	 */
	static String getCreateItemsTableStatement() {
		return "CREATE TABLE " + "catalog_items" + "(" 
				+ "pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "sku"  + " TEXT, "
				+ "real_price" + " TEXT, " 
				+ "default_real_price" + " TEXT, " 
				+ "localized_real_price" + " TEXT, "
				+ "default_localized_real_price" + " TEXT, "
				+ "code" + " TEXT, " 
				+ "name" + " TEXT, " 
				+ "description" + " TEXT, " 
				+ "real_purchase_required" + " INTEGER, " 
				+ "real_purchase_available" + " INTEGER, " 
				+ "virtual_purchase_required" + " INTEGER, " 
				+ "virtual_purchase_available" + " INTEGER, " 
				+ "category_code" + " TEXT, " 
				+ "campaign_code" + " TEXT, " 
				+ "tags" + " TEXT, " 
				+ "user_meta_data" + " TEXT, " 
				+ "adjustments" + " TEXT, " 
				+ "virtual_prices" + " TEXT, "
				+ "default_virtual_prices" + " TEXT, "
				+ "free" + " INTEGER, " 
				+ "priority" + " INTEGER, "
				+ "updatedAt" + " TEXT"
				+ ")";
	}

    /**
     * Base experiment schema; x_data and active_variant are added later by
     * execAlterExperimentsTableStatement26.
     */
    static String getCreateExperimentsTableStatement() {
        return "CREATE TABLE " + "catalog_experiments" + "("
                + "pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name"  + " TEXT, "
                + "variants_count" + " INTEGER, "
                + "active_variant_number" + " INTEGER, "
                + "variants" + " TEXT"
                + ")";
    }

    /**
     * Each execAlter helper adds columns with ALTER TABLE ADD COLUMN, which SQLite rejects when
     * the column already exists. Each helper must therefore run once per database, and
     * CatalogDbHelper decides when. This one adds stereotype.
     */
    static void execAlterItemsTableStatement14(SQLiteDatabase db) {
    	String alterStatement = "ALTER TABLE " + "catalog_items"
								+ " ADD COLUMN " + "stereotype"
								+ " TEXT" ;
    	db.execSQL(alterStatement);
    }
    
    /**
     * Adds variant_code, which item matching in updateItem and deleteItem filters on, and
     * original_sku.
     */
    static void execAlterItemsTableStatement16(SQLiteDatabase db) {
    	String alterStatement = "ALTER TABLE " + "catalog_items"
								+ " ADD COLUMN " + "variant_code"
								+ " TEXT" ;
    	db.execSQL(alterStatement);
    	
    	alterStatement = "ALTER TABLE " + "catalog_items"
						+ " ADD COLUMN " + "original_sku"
						+ " TEXT" ;
    	db.execSQL(alterStatement);
    }
    
    /**
     * Adds variant_name and variant_description to catalog_items.
     */
    static void execAlterItemsTableStatement18(SQLiteDatabase db) {
    	String alterStatement = "ALTER TABLE " + "catalog_items"
								+ " ADD COLUMN " + "variant_name"
								+ " TEXT" ;
    	db.execSQL(alterStatement);
    	
    	alterStatement = "ALTER TABLE " + "catalog_items"
						+ " ADD COLUMN " + "variant_description"
						+ " TEXT" ;
    	db.execSQL(alterStatement);
    }
    
    /**
     * Adds price_from_payment_source, written by updateLocalizedPriceFromPaymentSource, and the
     * original column that updateItem and deleteItem filter on.
     */
    static void execAlterItemsTableStatement19(SQLiteDatabase db){
    	String alterStatement = "ALTER TABLE " + "catalog_items"
								+ " ADD COLUMN " + "price_from_payment_source"
								+ " INTEGER" ;
    	db.execSQL(alterStatement);
    	
    	alterStatement = "ALTER TABLE " + "catalog_items"
				+ " ADD COLUMN " + "original"
				+ " INTEGER" ;
		db.execSQL(alterStatement);
    }

    /**
     * Adds original_adjustments to catalog_items.
     */
    static void execAlterItemsTableStatement22(SQLiteDatabase db){
        String alterStatement = "ALTER TABLE " + "catalog_items"
                                + " ADD COLUMN " + "original_adjustments"
                                + " TEXT" ;
        db.execSQL(alterStatement);
    }

    /**
     * Alters catalog_experiments, so that table must already exist when this runs.
     */
    static void execAlterExperimentsTableStatement26(SQLiteDatabase db){
        String alterStatement = "ALTER TABLE " + "catalog_experiments"
                + " ADD COLUMN " + "x_data"
                + " TEXT" ;
        db.execSQL(alterStatement);

        alterStatement = "ALTER TABLE " + "catalog_experiments"
                + " ADD COLUMN " + "active_variant"
                + " TEXT" ;
        db.execSQL(alterStatement);
    }

    /**
     * Adds the deleted column to catalog_items.
     */
    static void execAlterItemsTableStatement29(SQLiteDatabase db){
        String alterStatement = "ALTER TABLE " + "catalog_items"
                                    + " ADD COLUMN " + "deleted"
                                    + " INTEGER" ;
        db.execSQL(alterStatement);
    }

	/**
	 * Adds original_price_from_payment_source, written by updateOriginalPriceFromPaymentSource.
	 */
	static void execAlterItemsTableStatement31(SQLiteDatabase db){
		String alterStatement = "ALTER TABLE " + "catalog_items"
				+ " ADD COLUMN " + "original_price_from_payment_source"
				+ " INTEGER" ;
		db.execSQL(alterStatement);
	}
	
}
