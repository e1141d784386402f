/*
 * Base of list screens that print; each screen supplies its own print().
 */
package com.welvolia.temporg.activity;

/**
 * List screen that prints over Bluetooth. PHandler calls print() once the printer is connected.
 */
public abstract class PrintActivity extends BaseListActivity {
	public abstract void print();
}
