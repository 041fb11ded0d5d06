/*
 * Opens catalog.db and builds or migrates its four tables. A new database gets the base tables
 * from CatalogDataHome and then every column ALTER in order, ending with the same columns as a
 * fully upgraded one. onUpgrade runs each block whose threshold is above oldVersion, in ascending
 * order, so migrations accumulate.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CatalogDbHelper extends SQLiteOpenHelper {

    public CatalogDbHelper(Context context) {
        // Schema version 20: raising it makes onUpgrade run for existing databases, so each
        // increase needs a matching block there.
        super(context, "catalog.db", null, 20);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	DataHome.createTable(db, "catalog_categories", CatalogDataHome.getCreateCategoriesTableStatement());
    	DataHome.createTable(db, "catalog_campaigns", CatalogDataHome.getCreateCampaignsTableStatement());
    	DataHome.createTable(db, "catalog_items", CatalogDataHome.getCreateItemsTableStatement());
        DataHome.createTable(db, "catalog_experiments", CatalogDataHome.getCreateExperimentsTableStatement());
    	alterTablesOnCreation(db);

    }
    
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Below version 4, the three original tables are dropped and rebuilt, discarding their
		// rows. The later blocks then still run and add the newer columns.
		if(oldVersion < 4){
    		DataHome.dropTable(db, "catalog_categories");
        	DataHome.dropTable(db, "catalog_campaigns");
        	DataHome.dropTable(db, "catalog_items");
        	
        	DataHome.createTable(db, "catalog_categories", CatalogDataHome.getCreateCategoriesTableStatement());
        	DataHome.createTable(db, "catalog_campaigns", CatalogDataHome.getCreateCampaignsTableStatement());
        	DataHome.createTable(db, "catalog_items", CatalogDataHome.getCreateItemsTableStatement());
		}
		
		if(oldVersion < 5){
			CatalogDataHome.execAlterItemsTableStatement14(db);
		}
		
		if(oldVersion < 6){
			CatalogDataHome.execAlterItemsTableStatement16(db);
		}
		
		if(oldVersion < 9){
			CatalogDataHome.execAlterItemsTableStatement18(db);
		}
		
		if(oldVersion < 12){
			CatalogDataHome.execAlterItemsTableStatement19(db);
		}

        // The experiments table is created before the block below alters it. For example,
        // oldVersion 12 runs this block and those for 17, 18 and 20, but skips the earlier ALTERs,
        // whose columns already exist.
        if(oldVersion < 13){
            DataHome.createTable(db, "catalog_experiments", CatalogDataHome.getCreateExperimentsTableStatement());
            CatalogDataHome.execAlterItemsTableStatement22(db);
        }

        if(oldVersion < 17){
            CatalogDataHome.execAlterExperimentsTableStatement26(db);
        }

        if(oldVersion < 18){
            CatalogDataHome.execAlterItemsTableStatement29(db);
        }

		if(oldVersion < 20){
			CatalogDataHome.execAlterItemsTableStatement31(db);
		}
    }
	/**
	 * Must stay in step with onUpgrade: an ALTER added there also has to be added here, or new
	 * installs lack the column.
	 */
	public void alterTablesOnCreation(SQLiteDatabase db) {
		CatalogDataHome.execAlterItemsTableStatement14(db);
		CatalogDataHome.execAlterItemsTableStatement16(db);
		CatalogDataHome.execAlterItemsTableStatement18(db);
		CatalogDataHome.execAlterItemsTableStatement19(db);
        CatalogDataHome.execAlterItemsTableStatement22(db);
        CatalogDataHome.execAlterExperimentsTableStatement26(db);
        CatalogDataHome.execAlterItemsTableStatement29(db);
		CatalogDataHome.execAlterItemsTableStatement31(db);
	}
}
