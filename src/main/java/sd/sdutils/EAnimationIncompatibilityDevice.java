package sd.sdutils;

/**
 * getValue returns the model string, e.g. "GT-I9500", which differs from the constant name
 * aiGT_I9500.
 */
public enum EAnimationIncompatibilityDevice
{
    // enumeration for Android-devices with issues displaying the animated splash-screen

    aiGT_I9500("GT-I9500"),
    aiGT_I9505("GT-I9505"),
    aiGT_I9506("GT-I9506"),
    aiGT_I9295("GT-I9295"),
    aiGT_I9195("GT-I9195"),
    aiSM_C101("SM-C101");;

    // mModelName is the 'Model'-information provided by Android
    private final String mModelName;

    private EAnimationIncompatibilityDevice(String theModelName)
    {
        mModelName = theModelName;
    }

    public String getValue()
    {
        return mModelName;
    }
}
