/*
 * Three display scaling levels, each storing its factor as text that can be parsed to a float.
 */
package sd.sdutils;

public enum EScalingFactor
{
	// enumeration for displaying-scaling

	sfSmall("1.00"),
	sfMedium("1.25"),
	sfLarge("1.50");

	private final String mScalingFactor;

	private EScalingFactor(String theScalingFactor)
	{
		mScalingFactor = theScalingFactor;
	}

	public String getValue()
	{
		return mScalingFactor;
	}

	public float getValueAsFloat()
	{
		// Falls back to 1.0 if the text can't be parsed; "1.25" gives 1.25f.
		float	scalingFactorValue = 1.0f;

		try
		{
			scalingFactorValue = Float.parseFloat(mScalingFactor);
		}
		catch(NumberFormatException nfe)
		{
		}
		return scalingFactorValue;
	}

}
