package com.my.daguanjia.entity;

/**
 * 测试数据: a placeholder row (DesignerActivity's list).
 */
public class TestData extends ListViewItemData {
}
