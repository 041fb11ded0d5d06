package com.meldelix.sdk.msc.ui.lobby;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies cell data and views for a lobby adapter section.
 */
public interface MSCLobbyAdapter$MSCLobbyAdapterDataSource {

    /**
     * Position runs from 0 to getCellCount() minus 1.
     */
    Object getCellItem(int position);
    View getCellView(int position, View view, ViewGroup viewGroup);

    /**
     * @return The number of cells in the section.
     */
    int getCellCount();

    /**
     * The unique ID indentifying a specific cell in the section.
     * @param position The specific position in this section
     * @return The unique ID of the cell
     */
    int getCellItemId(int position);

    /**
     * The type of cell for a given index in the section
     */
    int getCellItemViewType(int position);

}
