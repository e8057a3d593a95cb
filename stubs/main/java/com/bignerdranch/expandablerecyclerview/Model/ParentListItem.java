/*
 * Stand-in for com.bignerdranch.expandablerecyclerview.Model.ParentListItem (ExpandableRecyclerView,
 * served by no registry): a list item that holds child items.
 */
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public interface ParentListItem {
    List<?> getChildItemList();
}
