/*
 * One row of a multi-select user list: either a titled cell of the given type, such as a section
 * header, or a user row.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.share.MultiSelectUserAdapter;
import com.meldelix.draw2.ui.share.MultiSelectUserAdapter$MSCellType;

public class MSCell {
	final MultiSelectUserAdapter adapter;
	public MultiSelectUserAdapter$MSCellType cellType;
	public SMUserVO user;
	public String title;

	public MSCell(MultiSelectUserAdapter adapter, MultiSelectUserAdapter$MSCellType cellType, String title) {
		this.adapter = adapter;
		this.cellType = cellType;
		this.title = title;
	}

	/**
	 * User rows always take the USER_DATA type and leave title null.
	 */
	public MSCell(MultiSelectUserAdapter adapter, SMUserVO user) {
		this.adapter = adapter;
		this.cellType = MultiSelectUserAdapter$MSCellType.USER_DATA;
		this.user = user;
	}
}
