/*
 * Serializable page of comments with paging counters and a last-update time. The copy constructor
 * copies each comment through SMCommentVO's copy constructor, so the copies come out marked dirty.
 */
package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.model.SMSerializableObject;

import java.util.ArrayList;
import java.util.List;

public class SMCommentsVO extends SMSerializableObject
{
	private int page;
	private int pages;
	private long lastUpdated;
	
	/**
	 * Never null: both constructors create it, and getItems returns this live list.
	 */
	private final List<SMCommentVO> items;

	public List<SMCommentVO> getItems()
	{
		return items;
	}

	public SMCommentsVO() {
		super();

		this.items = new ArrayList<SMCommentVO>();
	}

	public SMCommentsVO(SMCommentsVO copyFrom) {
		this.page		= copyFrom.page;
		this.pages		= copyFrom.pages;
		this.lastUpdated = copyFrom.lastUpdated;

		this.items = new ArrayList<SMCommentVO>();

		if (copyFrom.items != null) {
			for (SMCommentVO comment : copyFrom.items) {
				this.items.add(new SMCommentVO(comment));
			}
		}

	}
}
