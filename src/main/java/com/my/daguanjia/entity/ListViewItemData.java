package com.my.daguanjia.entity;

/**
 * The data of one row that a views.items.ListViewItem builds; the base of the row models.
 */
public class ListViewItemData {
}
