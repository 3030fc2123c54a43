/*
 * Holds a fixed list of 15 program names, built on the first call and then returned as the same
 * list object every time.
 */
package sd.sdutils;

import java.util.ArrayList;
import java.util.List;

public class ProgramNames
{
	// Static list of program-names, created on first access

	private static List<String> PROGRAMNAMES = null;

	private ProgramNames()
	{
	}

	public static final List<String> getProgramNames()
	{
		return ProgramNames.createProgramNames();
	}

	private static final List<String> createProgramNames()
	{
		// Later calls return this same mutable list, so any change made by a caller is seen by all
		// callers.
		if (PROGRAMNAMES != null)
		{
			return PROGRAMNAMES;
		}

		PROGRAMNAMES = new ArrayList<String>();

		PROGRAMNAMES.add("Arco");
		PROGRAMNAMES.add("Caro");
		PROGRAMNAMES.add("Casa");
		PROGRAMNAMES.add("Celsius");
		PROGRAMNAMES.add("Ceram");
		PROGRAMNAMES.add("Chroma");
		PROGRAMNAMES.add("Contura");
		PROGRAMNAMES.add("Edison");
		PROGRAMNAMES.add("Estrich");
		PROGRAMNAMES.add("Forma");
		PROGRAMNAMES.add("Hermes");
		PROGRAMNAMES.add("Versa");
		PROGRAMNAMES.add("Vito-industrie");
		PROGRAMNAMES.add("Vito");
		// The Unicode escape keeps the source file ASCII-only.
		PROGRAMNAMES.add("\u00dcbung");

		return PROGRAMNAMES;
	}

}
