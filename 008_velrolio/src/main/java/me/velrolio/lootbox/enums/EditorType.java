/*
 * Four editor modes; EditorGUI gives the two lootbox modes 54 slots and the two key modes 9.
 */
package me.velrolio.lootbox.enums;

public enum EditorType {
	
	CREATE_LOOTBOX,
	CREATE_KEY,
	EDIT_LOOTBOX,
	EDIT_KEY
}
