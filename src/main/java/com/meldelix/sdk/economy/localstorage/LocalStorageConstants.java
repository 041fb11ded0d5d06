/*
 * Holds the names the local economy storage is built on: database file names for SQLite open
 * helpers, the schema version numbers that drive upgrades, and the table, column and key strings
 * that SQL statements are assembled from. Classes that implement the interface, such as
 * PlayerMessageDataHome, use these names without qualification. A table created in one place and
 * queried in another stays in step only while both sides use the same constant. Each string is an
 * identifier stored on disk, so changing its value changes what existing databases are asked for.
 */
package com.meldelix.sdk.economy.localstorage;

/**
 * Package-private, so only code in this package can implement it or read its names. Interface
 * fields are implicitly public, static and final, so every entry below is a compile-time constant
 * even though the declarations leave out final.
 */
interface LocalStorageConstants
{
	/**
	 * Database file names. Each is passed to an SQLiteOpenHelper as the file to open or create in
	 * the app's database directory, so changing one starts a new empty file rather than migrating
	 * the old one.
	 */
	public static String DATA_HOME_ACCOUNT = "account.db";
	public static String DATA_HOME_CATALOG = "catalog.db";
	public static String DATA_HOME_CONFIG = "config.db";
	public static String DATA_HOME_EVENT = "event.db";
	public static String DATA_HOME_GOODS = "goods.db";
	public static String DATA_HOME_HISTORY = "history.db";
	public static String DATA_HOME_PLAYER_MESSAGE = "player_message.db";

	/**
	 * Schema versions, named by their step and valued by the integer SQLite stores. The values
	 * rise with each step but skip some integers: no constant here equals 7, 10, 11 or 14. Upgrade
	 * code compares the stored version against these with less-than, as
	 * PlayerMessageDbHelper.onUpgrade does, so a step applies to any file older than it.
	 */
	public static int DATABASE_VERSION_V12 = 3;
	public static int DATABASE_VERSION_V13 = 4;
	public static int DATABASE_VERSION_V14 = 5;

	public static int DATABASE_VERSION_V16 = 6;

	public static int DATABASE_VERSION_V17 = 8;

	public static int DATABASE_VERSION_V18 = 9;

	public static int DATABASE_VERSION_V19 = 12;

	public static int DATABASE_VERSION_V22 = 13;

	public static int DATABASE_VERSION_V23 = 15;

	public static int DATABASE_VERSION_V24 = 16;

	public static int DATABASE_VERSION_V26 = 17;
	
	public static int DATABASE_VERSION_V29 = 18;

	public static int DATABASE_VERSION_V30 = 19;

	public static int DATABASE_VERSION_V31 = 20;

	/**
	 * The version a helper opens with; SQLiteOpenHelper calls onUpgrade when the file's stored
	 * version is lower. To raise it, point it at a new, higher constant and add the matching
	 * upgrade step. Lowering it sends the helper down the downgrade path, which throws by default.
	 * At 20, for example, a file stored at 13 runs onUpgrade(db, 13, 20).
	 */
	public static int DATABASE_VERSION = DATABASE_VERSION_V31;

	/**
	 * Table names are plain strings. Which database file holds each table is decided by the helper
	 * that creates it, as PlayerMessageDbHelper does for player_message.
	 */
	public static String TABLE_ACCOUNT_BALANCES = "account_balances";
	public static String TABLE_ACCOUNT_INVENTORY = "account_inventory";
	public static String TABLE_ACCOUNT_INVENTORY_EXPIRIES = "account_inventory_expiries";
	public static String TABLE_ACCOUNT_COHORTS = "account_cohorts";

	public static String TABLE_CATALOG_CAMPAIGNS = "catalog_campaigns";
	public static String TABLE_CATALOG_CATEGORIES = "catalog_categories";
	public static String TABLE_CATALOG_ITEMS = "catalog_items";
	public static String TABLE_CATALOG_EXPERIMENTS = "catalog_experiments";

	public static String TABLE_CONFIG_CURRENCIES = "config_currencies";

	public static String TABLE_EVENT_QUEUE = "event_queue";

	public static String TABLE_GOODS = "goods";

	public static String TABLE_PLAYER_MESSAGES = "player_message";

	/**
	 * History tables drop the history prefix from their stored names, so purchase_queue,
	 * purchases, transaction_records and adjustment_records are the strings to search for in SQL.
	 */
	public static String TABLE_HISTORY_PURCHASE_QUEUE = "purchase_queue";
	public static String TABLE_HISTORY_PURCHASES = "purchases";
	public static String TABLE_HISTORY_TRANSACTION_RECORDS = "transaction_records";
	public static String TABLE_HISTORY_ADJUSTMENT_RECORDS = "adjustment_records";

	/**
	 * Column names, grouped per table. Several tables reuse the same string, such as pk, so a
	 * constant's prefix, not its value, tells which table it belongs to. Constant names and stored
	 * strings don't always agree: the currency code column is stored as currency_identifier.
	 */
	public static String COLUMN_BALANCES_PK = "pk";
	public static String COLUMN_BALANCES_CURRENCY_CODE = "currency_identifier";
	public static String COLUMN_BALANCES_AMOUNT = "amount";

	public static String COLUMN_GOODS_PK = "pk";
	public static String COLUMN_GOODS_CODE = "code";
	public static String COLUMN_GOODS_TYPE = "type";
	public static String COLUMN_GOODS_DURABLE = "durable";
	public static String COLUMN_GOODS_NAME = "name";
	public static String COLUMN_GOODS_XDATA = "x_data";

	public static String COLUMN_INVENTORY_PK = "pk";
	/**
	 * The inventory and expiry tables both name their key good_identifier, while the goods table
	 * stores its key in code.
	 */
	public static String COLUMN_INVENTORY_GOOD_CODE = "good_identifier";
	public static String COLUMN_INVENTORY_QUANTITY = "quantity";

	public static String COLUMN_INVENTORY_EXPIRIES_PK = "pk";
	public static String COLUMN_INVENTORY_EXPIRIES_GOOD_CODE = "good_identifier";
	public static String COLUMN_INVENTORY_EXPIRIES_EXPIRY = "expiry";

	public static String COLUMN_COHORTS_CODE = "code";
	public static String COLUMN_COHORTS_NAME = "name";

	public static String COLUMN_CATEGORIES_PK = "pk";
	/**
	 * Categories and campaigns store their code under identifier and their extra data under
	 * meta_data. Items use code and user_meta_data instead.
	 */
	public static String COLUMN_CATEGORIES_CODE = "identifier";
	public static String COLUMN_CATEGORIES_NAME = "name";
	public static String COLUMN_CATEGORIES_DESCRIPTION = "description";
	public static String COLUMN_CATEGORIES_XDATA = "meta_data";

	public static String COLUMN_CAMPAIGNS_PK = "pk";
	public static String COLUMN_CAMPAIGNS_CODE = "identifier";
	public static String COLUMN_CAMPAIGNS_NAME = "name";
	public static String COLUMN_CAMPAIGNS_DESCRIPTION = "description";
	/**
	 * These campaign columns use camelCase strings, as items' updatedAt does, while most columns
	 * here are snake_case. Queries should take the constants rather than retype the names.
	 */
	public static String COLUMN_CAMPAIGNS_RELEASES_AT = "releasesAt";
	public static String COLUMN_CAMPAIGNS_EXPIRES_AT = "expiresAt";
	public static String COLUMN_CAMPAIGNS_XDATA = "meta_data";

	public static String COLUMN_EXPERIMENTS_PK = "pk";
	public static String COLUMN_EXPERIMENTS_NAME = "name";
	public static String COLUMN_EXPERIMENTS_VARIANTS = "variants";
	public static String COLUMN_EXPERIMENTS_VARIANTS_COUNT = "variants_count";
	public static String COLUMN_EXPERIMENTS_ACTIVE_VARIANT = "active_variant";
	public static String COLUMN_EXPERIMENTS_ACTIVE_VARIANT_NUMBER = "active_variant_number";
	public static String COLUMN_EXPERIMENTS_XDATA = "x_data";

	public static String COLUMN_ITEMS_PK = "pk";
	public static String COLUMN_ITEMS_CODE = "code";
	public static String COLUMN_ITEMS_NAME = "name";
	public static String COLUMN_ITEMS_DESCRIPTION = "description";
	public static String COLUMN_ITEMS_VARIANT_NAME = "variant_name";
	public static String COLUMN_ITEMS_VARIANT_CODE = "variant_code";
	public static String COLUMN_ITEMS_VARIANT_DESCRIPTION = "variant_description";
	public static String COLUMN_ITEMS_CATEGORY_CODE = "category_code";
	public static String COLUMN_ITEMS_CAMPAIGN_CODE = "campaign_code";
	public static String COLUMN_ITEMS_STEREOTYPE = "stereotype";
	public static String COLUMN_ITEMS_PRIORITY = "priority";
	/**
	 * Current price columns are paired with the default_ and original_ columns below. Each item
	 * row therefore carries a current copy and a baseline copy of its prices and adjustments.
	 */
	public static String COLUMN_ITEMS_VIRTUAL_PRICES = "virtual_prices";
	public static String COLUMN_ITEMS_PRICE = "real_price";
	public static String COLUMN_ITEMS_LOCALIZED_PRICE = "localized_real_price";
	public static String COLUMN_ITEMS_PRICE_FROM_PAYMENT_SOURCE = "price_from_payment_source";
	public static String COLUMN_ITEMS_ORIGINAL_VIRTUAL_PRICES = "default_virtual_prices";
	public static String COLUMN_ITEMS_ORIGINAL_PRICE = "default_real_price";
	public static String COLUMN_ITEMS_ORIGINAL_LOCALIZED_PRICE = "default_localized_real_price";
	public static String COLUMN_ITEMS_ORIGINAL_PRICE_FROM_PAYMENT_SOURCE = "original_price_from_payment_source";
	public static String COLUMN_ITEMS_ADJUSTMENTS = "adjustments";
	public static String COLUMN_ITEMS_ORIGINAL_ADJUSTMENTS = "original_adjustments";
	public static String COLUMN_ITEMS_FREE = "free";
	public static String COLUMN_ITEMS_TAGS = "tags";
	public static String COLUMN_ITEMS_SKU = "sku";
	public static String COLUMN_ITEMS_REAL_PURCHASE_AVAILABLE = "real_purchase_available";
	public static String COLUMN_ITEMS_REAL_PURCHASE_REQUIRED = "real_purchase_required";
	public static String COLUMN_ITEMS_VIRTUAL_PURCHASE_AVAILABLE = "virtual_purchase_available";
	public static String COLUMN_ITEMS_VIRTUAL_PURCHASE_REQUIRED = "virtual_purchase_required";
	public static String COLUMN_ITEMS_UPDATED_AT = "updatedAt";
	public static String COLUMN_ITEMS_XDATA = "user_meta_data";

	/**
	 * original_sku sits beside sku in the same way the price columns above are paired.
	 */
	public static String COLUMN_ITEMS_ORIGINAL = "original";
	public static String COLUMN_ITEMS_ORIGINAL_SKU = "original_sku";
	public static String COLUMN_ITEMS_DELETED = "deleted";

	public static String COLUMN_CURRENCIES_PK = "pk";
	public static String COLUMN_CURRENCIES_IDENTIFIER = "identifier";
	public static String COLUMN_CURRENCIES_SINGULAR_NAME = "singular_name";
	public static String COLUMN_CURRENCIES_PLURAL_NAME = "plural_name";
	public static String COLUMN_CURRENCIES_ORDINAL = "ordinal";

	public static String COLUMN_EVENT_PK = "pk";
	/**
	 * The event name is stored in a column called event_type.
	 */
	public static String COLUMN_EVENT_NAME = "event_type";
	public static String COLUMN_EVENT_IDENTIFIER = "event_identifier";
	public static String COLUMN_EVENT_XDATA = "x_data";
	public static String COLUMN_EVENT_CLASSIFICATION = "event_classification";

	public static String COLUMN_PURCHASE_QUEUE_PK = "pk";
	public static String COLUMN_PURCHASE_QUEUE_SKU = "sku";
	public static String COLUMN_PURCHASE_QUEUE_VARIANT_CODE = "variant_code";
	public static String COLUMN_PURCHASE_QUEUE_ADDITIONAL_PROPERTIES = "additional_properties";
	public static String COLUMN_PURCHASE_QUEUE_TRACKING_IDENTIFIER = "tracking_id";
	public static String COLUMN_PURCHASE_QUEUE_IDENTIFIER = "id";

	public static String COLUMN_PURCHASES_PK = "pk";
	/**
	 * Purchases and adjustment records both name this column transaction_guid, while transaction
	 * records store their identifier as guid.
	 */
	public static String COLUMN_PURCHASES_TRANSACTION_IDENTIFIER = "transaction_guid";
	public static String COLUMN_PURCHASES_TIMESTAMP = "timestamp";
	public static String COLUMN_PURCHASES_ITEM_CODE = "item_identifier";
	public static String COLUMN_PURCHASES_ITEM_NAME = "item_name";
	public static String COLUMN_PURCHASES_ITEM_DESCRIPTION = "item_descripiton";
	public static String COLUMN_PURCHASES_ITEM_PRICE = "item_real_price";
	public static String COLUMN_PURCHASES_ITEM_LOCALIZED_PRICE = "item_localized_real_price";
	public static String COLUMN_PURCHASES_ITEM_XDATA = "item_user_meta_data";
	public static String COLUMN_PURCHASES_ITEM_SKU = "item_sku";
	public static String COLUMN_PURCHASES_QUANTITY = "quantity";
	public static String COLUMN_PURCHASES_RECEIPT_SIGNATURE = "receipt_signature";
	public static String COLUMN_PURCHASES_RECEIPT_DATA = "receipt_data";
	public static String COLUMN_PURCHASES_RECEIPT_USER = "receipt_user";
	public static String COLUMN_PURCHASES_DEVELOPER_PAYLOAD = "developer_payload";
	public static String COLUMN_PURCHASES_IS_RESTORE = "is_restore";
	public static String COLUMN_PURCHASES_VIRTUAL_PRICE = "virtual_price";
	public static String COLUMN_PURCHASES_VARIANT_CODE = "variant_code";
	public static String COLUMN_PURCHASES_XDATA = "x_data";
	public static String COLUMN_PURCHASES_NOTIFICATION_ID = "notification_id";
	public static String COLUMN_PURCHASES_TRACKING_IDENTIFIER = "tracking_identifier";
	public static String COLUMN_PURCHASES_PURCHASE_STATE = "purchase_state";

	public static String COLUMN_TRANSACTION_RECORDS_PK = "pk";
	public static String COLUMN_TRANSACTION_RECORDS_DATE = "date";
	public static String COLUMN_TRANSACTION_RECORDS_REASON = "reason";
	public static String COLUMN_TRANSACTION_RECORDS_IS_REAL = "is_real";
	public static String COLUMN_TRANSACTION_RECORDS_TRANSACTION_IDENTIFIER = "guid";

	public static String COLUMN_TRANSACTION_RECORDS_RECEIVER_ZID_STRING = "receiver_zid_string";
	public static String COLUMN_TRANSACTION_RECORDS_RECEIVER_SNID = "receiver_snid";
	public static String COLUMN_TRANSACTION_RECORDS_TRANSFER = "transfer";

	public static String COLUMN_TRANSACTION_RECORDS_CHECKPOINT = "checkpoint";
	public static String COLUMN_TRANSACTION_RECORDS_STATUS = "status";
	public static String COLUMN_TRANSACTION_RECORDS_TRACK = "track";
	public static String COLUMN_TRANSACTION_RECORDS_INTEGER_CHECKPOINT = "integer_checkpoint";
	public static String COLUMN_TRANSACTION_RECORDS_ECONOMY_DIGEST = "economy_digest";

	public static String COLUMN_ADJUSTMENT_RECORDS_PK = "pk";
	public static String COLUMN_ADJUSTMENT_RECORDS_IDENTIFIER = "identifier";
	public static String COLUMN_ADJUSTMENT_RECORDS_TYPE = "type";
	public static String COLUMN_ADJUSTMENT_RECORDS_TRANSACTION_GUID = "transaction_guid";
	public static String COLUMN_ADJUSTMENT_RECORDS_DURATION = "duration";
	public static String COLUMN_ADJUSTMENT_RECORDS_AMOUNT = "amount";

	/**
	 * Player message columns. PlayerMessageDataHome builds its CREATE TABLE from every constant
	 * here except economy_digest, which it adds later with ALTER TABLE. It writes the key column
	 * as a literal pk, since this group has no pk constant.
	 */
	public static String COLUMN_PLAYER_MESSAGES_CODE = "code";
	public static String COLUMN_PLAYER_MESSAGES_TYPE = "type";
	public static String COLUMN_PLAYER_MESSAGES_TITLE = "title";
	public static String COLUMN_PLAYER_MESSAGES_MESSAGE = "message";
	public static String COLUMN_PLAYER_MESSAGES_DATE = "date";
	public static String COLUMN_PLAYER_MESSAGES_CURRENCY_ADJUSTMENTS = "currency_adjustments";
	public static String COLUMN_PLAYER_MESSAGES_GOOD_ADJUSTMENTS = "good_adjustments";
	public static String COLUMN_PLAYER_MESSAGES_SENDER_SNID = "sender_snid";
	public static String COLUMN_PLAYER_MESSAGES_SENDER_ZID = "sender_zid";
	public static String COLUMN_PLAYER_MESSAGES_ACKNOWLEDGED = "acknowledged";
	/**
	 * Added by the version 20 step (DATABASE_VERSION_V31). Transaction records use the same
	 * string, but through a separate constant.
	 */
	public static String COLUMN_PLAYER_MESSAGES_ECONOMY_DIGEST = "economy_digest";

	/**
	 * None of these strings matches a column constant above except quantity, which is also the
	 * name of inventory and purchase columns. Keep that overlap in mind when searching by value.
	 */
	public static String KEY_EVENT_XDATA_DATE = "occurred_at";
	public static String KEY_EVENT_XDATA_ERRORS = "errors";
	public static String KEY_EVENT_XDATA_COUNT = "count";
	public static String KEY_EVENT_XDATA_OCCURRED_FIRST = "occurred_at_first";
	public static String KEY_EVENT_XDATA_OCCURRED_LAST = "occurred_at_last";
	public static String KEY_EVENT_XDATA_ITEM_CODE = "item_code";
	public static String KEY_EVENT_XDATA_ITEM_SKU = "item_sku";
	public static String KEY_EVENT_XDATA_ITEM_QUANTITY = "quantity";
	public static String KEY_EVENT_XDATA_ITEM_VARIANT = "item_variant";

}
