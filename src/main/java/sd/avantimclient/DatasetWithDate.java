/*
 * Wraps one Dataset and a change date into the request sent by selectChangedSince, exposing them
 * to ksoap2 as two properties in the order dataset, changedate.
 */
package sd.avantimclient;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class DatasetWithDate extends BaseObject {

    /**
     * Sent as given; no date format is enforced here.
     */
    String mChangeDate;
    Dataset mDataset;

    public String getChangeDate() {
        return mChangeDate;
    }

    public Dataset getDataset() {
        return mDataset;
    }

    public void setChangeDate(final String theChangeDate) {
        mChangeDate = theChangeDate;
    }

    public void setDataset(final Dataset theDataset) {
        mDataset = theDataset;
    }

    @Override
    public Object getProperty(final int theArgNumber) {
        Object returnValue = null;
        // Indices other than 0 and 1 return null, matching the property count of 2.
        switch (theArgNumber) {
            case 0:
                returnValue = mDataset;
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
                theArg2.name = "dataset";
                // OBJECT_CLASS lets ksoap2 serialize the nested Dataset through its own
                // KvmSerializable properties, so only its first seven fields are sent.
                theArg2.type = PropertyInfo.OBJECT_CLASS;
                break;
            case 1:
                theArg2.name = "changedate";
                theArg2.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                break;
        }
    }

    // only used as a request, incoming values are ignored
    @Override
    public void setProperty(int theArgNumber, Object theArgValue) {
    }
}
