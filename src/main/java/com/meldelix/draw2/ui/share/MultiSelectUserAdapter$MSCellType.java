/*
 * Row kinds for the multi-select list; their ordinals serve as view types.
 */
package com.meldelix.draw2.ui.share;

public enum MultiSelectUserAdapter$MSCellType {
	SELECT_ALL, SECTION_HEADER, USER_DATA;
}
