/*
 * Kinds of list rows, from main elements and bookings to separators; each ListItem stores the one
 * given to its constructor.
 */
package com.calmevex.MobileRapport.items;

public enum EItemType
{
  itMainElement,
  itTimeRecord,
  itEmployee,
  itProject,
  itPhase,
  itDocument,
  itPosition,
  itWage,
  itAdditionalServices,
  itMaterial,
  itPicture,
  itAccountingTransaction,
  itSeparator,
  itSeparatorOrder,
  itSeperatorWage,
  itNewBooking,
  itBooking,
  itBarcode,
  itSignature,
  itDisabled
}
