package com.my.daguanjia.entity;

/**
 * 案例: a design-case row (views.items.CaseItem).
 */
public class CaseData extends ListViewItemData {
}
