/*
 * Keeps one player's economy state in memory and changes it in place: balances per currency index,
 * a parallel list of balances counted as real spend, inventory counts, cohorts, expiry dates and
 * the signature strings that go with them. The constructor stores the given collections as they
 * are, so they must be mutable, and anything else holding them sees every adjustment. Balance
 * methods address currencies by list index and skip indexes past the end of the list.
 */
package com.meldelix.sdk.economy.localstorage;

import com.meldelix.sdk.economy.model.Cohort;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlayerData
{
	private List<Long> balances;
	private List<Long> balancesFromRealSpend;
	private Map<String, Integer> inventory;
	private List<Cohort> cohorts;
	private Map<String, Date> inventoryExpiries;

	private String balanceSignature;
	private String inventorySignature;
	private String inventoryExpiriesSignature;
	private String zid;
	private int track;

	public PlayerData(List<Long> balances,
	                  List<Long> balancesFromRealSpend,
	                  Map<String, Integer> inventory,
	                  List<Cohort> cohorts,
	                  Map<String, Date> inventoryExpiries,
	                  String balanceSignature,
	                  String inventorySignature,
	                  String inventoryExpiriesSignature,
	                  String zid,
	                  int track)
	{
		this.balances = balances;
		this.balancesFromRealSpend = balancesFromRealSpend;
		this.inventory = inventory;
		this.cohorts = cohorts;
		this.inventoryExpiries = inventoryExpiries;
		this.balanceSignature = balanceSignature;
		this.inventorySignature = inventorySignature;
		this.inventoryExpiriesSignature = inventoryExpiriesSignature;
		this.zid = zid;
		this.track = track;
	}

	public List<Long> getBalances()
	{
		return balances;
	}

	public List<Long> getBalancesFromRealSpend()
	{
		return balancesFromRealSpend;
	}

	public Map<String, Integer> getInventory()
	{
		return inventory;
	}

	public List<Cohort> getCohorts()
	{
		return cohorts;
	}

	public Map<String, Date> getInventoryExpiries()
	{
		return inventoryExpiries;
	}

	public String getBalanceSignature()
	{
		return balanceSignature;
	}

	public String getInventorySignature()
	{
		return inventorySignature;
	}

	public String getInventoryExpiriesSignature()
	{
		return inventoryExpiriesSignature;
	}

	public String getZid()
	{
		return zid;
	}

	public int getTrack()
	{
		return track;
	}

	/**
	 * Adds value to the balance at currencyIndex. Only for a spend does it also lower the
	 * real-spend balance, stopping at zero; the regular balance is not clamped. Example: balance
	 * 100, real spend 30 and value -50 give 50 and 0, because 30 - 50 = -20 is clamped. A negative
	 * index passes the size check and then fails in get.
	 */
	public void adjustBalance(int currencyIndex, long value)
	{
		// Handle regular balance
		if (balances.size() > currencyIndex)
		{
			long newValue = balances.get(currencyIndex) + value;
			balances.set(currencyIndex, newValue);
		}

		// If spend, handle balance from real spend
		if ((value < 0) && (balancesFromRealSpend.size() > currencyIndex))
		{
			long currentFromRealSpend = balancesFromRealSpend.get(currencyIndex);

			// Clamp at zero
			currentFromRealSpend += value;
			if (currentFromRealSpend < 0)
			{
				currentFromRealSpend = 0;
			}
			balancesFromRealSpend.set(currencyIndex, currentFromRealSpend);
		}
	}

	public void adjustInventory(String inventoryCode, long quantity)
	{
		if (inventory.containsKey(inventoryCode))
		{
			// Add to the existing quantity
			long oldValue = inventory.get(inventoryCode);
			// The sum is worked out in long and narrowed to int by the cast, as is the quantity
			// for a new entry below.
			inventory.put(inventoryCode, (int)(oldValue + quantity));
		}
		else
		{
			inventory.put(inventoryCode, (int)quantity);
		}
	}

	public void adjustExpiringInventory(String inventoryCode, long duration, long timestamp)
	{
		// An existing expiry is pushed back by duration from its old date, and timestamp is
		// ignored. A new expiry counts from timestamp. Example: an old expiry of 1000 ms plus a
		// duration of 500 gives 1500, whatever timestamp is.
		if (inventoryExpiries.containsKey(inventoryCode))
		{
			Date oldValue = inventoryExpiries.get(inventoryCode);
			Date newExpiry = new Date(oldValue.getTime() + duration);

			inventoryExpiries.put(inventoryCode, newExpiry);
		}
		else
		{
			Date newDate = new Date(timestamp + duration);

			inventoryExpiries.put(inventoryCode, newDate);
		}
	}

	/**
	 * Zeroes each balance but keeps the list's size, so currency indexes stay valid. Real-spend
	 * balances, cohorts and signatures are left unchanged.
	 */
	public void clear()
	{
		for (int i = 0; i < balances.size(); ++i)
		{
			balances.set(i, (long)0);
		}

		inventory.clear();
		inventoryExpiries.clear();
	}

	public void setBalance(int currencyIndex, long value)
	{
		if (balances.size() > currencyIndex)
		{
			balances.set(currencyIndex, value);
		}
	}

	public void setInventory(String inventoryCode, long quantity)
	{
		inventory.put(inventoryCode, (int)quantity);
	}

	public void setExpiringInventory(String inventoryCode, Date expiry)
	{
		inventoryExpiries.put(inventoryCode, expiry);
	}
}
