/*
 * Orders Document objects first by the value of their document type, descending and ignoring case,
 * then by a key that depends on the type.
 */
package com.calmevex.MobileRapport.items;

import com.calmevex.MobileRapport.model.Document;

import java.util.Comparator;

public class DocumentComparator implements Comparator<Document>
{
	@Override
  public int compare(Document theLhs, Document theRhs)
  {
    String lhsDocumentType = theLhs.getDocumentType().getValue();
    String rhsDocumentType = theRhs.getDocumentType().getValue();

    int documentTypeResult = lhsDocumentType.compareToIgnoreCase(rhsDocumentType);

    // Negating reverses the type order: values "b" and "a" give a positive result, which becomes
    // negative, so "b" sorts first.
    return documentTypeResult != 0 ? (documentTypeResult * -1) : compareWithinSameDocumentType(theLhs, theRhs);
  }

	// PRIVATE METHODES	
  private int compareWithinSameDocumentType(Document theLhs, Document theRhs)
  {
    // Types other than the two handled here, or a null key on either side, leave 0, so such pairs
    // count as equal.
    int result = 0;

    // order may vary within document type
    switch (theLhs.getDocumentType())
    {
      // Repair orders go by ascending shipping date and work orders by number ignoring case; this
      // runs only when both type values match ignoring case.
      case dtRepairOrder:
        if (theLhs.getShippingDate() != null && theRhs.getShippingDate() != null)
        {
          result = theLhs.getShippingDate().compareTo(theRhs.getShippingDate());
        }
      break;

      case dtWorkOrder:
        if (theLhs.getNumber() != null && theRhs.getNumber() != null)
        {
          result = theLhs.getNumber().compareToIgnoreCase(theRhs.getNumber());
        }
      break;
    }

    return result;
  }
}
