/*
 * Enum with two list item layout constants, lilAllinOne and lilMapping.
 */
package com.calmevex.MobileRapport.items;

public enum EListItemLayout
{
  lilAllinOne,
  lilMapping
}
