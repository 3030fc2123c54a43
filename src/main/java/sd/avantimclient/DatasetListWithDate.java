/*
 * Collects a list of datasets and a change date as ksoap2 hands reply values to setProperty one by
 * one, telling them apart by the value's type rather than by its index.
 */
package sd.avantimclient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DatasetListWithDate extends BaseObject {

    String mChangeDate;
    /**
     * Appended to and never cleared, so an instance reused for a second reply keeps the earlier
     * datasets.
     */
    List<Dataset> mDatasets = new ArrayList<>();

    public String getChangeDate() {
        return mChangeDate;
    }

    public List<Dataset> getDatasets() {
        return mDatasets;
    }

    public void setChangeDate(final String theChangeDate) {
        mChangeDate = theChangeDate;
    }

    public void setDatasets(final List<Dataset> theDatasets) {
        // Stores the given list itself; later appends in setProperty go into that same list.
        mDatasets = theDatasets;
    }

    @Override
    public Object getProperty(final int theArgNumber) {
        Object returnValue = null;
        switch (theArgNumber) {
            case 0:
                returnValue = mDatasets;
                break;
            case 1:
                returnValue = mChangeDate;
                break;
            default:
                break;
        }
        return returnValue;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(final int theArg0, final Hashtable theArg1,
                                final PropertyInfo theArg2) {
        switch (theArg0) {
            case 0:
                theArg2.name = "datasetlist";
                break;
            case 1:
                theArg2.name = "changedate";
                theArg2.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                break;
        }
    }

    // each received dataset is appended to the list, a string is the change date
    @Override
    public void setProperty(final int theArgNumber, final Object theArgValue) {
        // theArgNumber is not consulted, so several dataset children arriving at the same index
        // all end up in the list in arrival order.
        if (theArgValue instanceof SoapObject) {
            Dataset dataset = new Dataset();
            SoapObject value = (SoapObject) theArgValue;
            // The client field (index 1) is not copied from the reply and stays null. A
            // non-numeric id throws NumberFormatException.
            dataset.setProperty(0, Integer.parseInt(value.getPrimitivePropertyAsString("id")));
            dataset.setProperty(2, value.getPrimitivePropertyAsString("type"));
            dataset.setProperty(3, value.getPrimitivePropertyAsString("element"));
            dataset.setProperty(4, value.getPrimitivePropertyAsString("subelement"));
            dataset.setProperty(5, value.getPrimitivePropertyAsString("data"));
            // Only validuntil uses the variant that tolerates a missing element; the other named
            // reads fail when their element is absent.
            dataset.setProperty(6, value.getPrimitivePropertySafelyAsString("validuntil"));
            // Indices 7 and 8 are set directly, even though the getPropertyCount of Dataset stops
            // at 7.
            dataset.setProperty(7, value.getPrimitivePropertyAsString("created"));
            dataset.setProperty(8, value.getPrimitivePropertyAsString("lastchanged"));

            mDatasets.add(dataset);
        } else if (theArgValue instanceof String) {
            mChangeDate = (String) theArgValue;
        }
    }
}
