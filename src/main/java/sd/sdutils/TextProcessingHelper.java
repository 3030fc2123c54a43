package sd.sdutils;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TextProcessingHelper {

	/**
	 * {@link TextProcessingHelper#createFormattedUserWithIdentifier(String)}
	 * Creates a readable user name with the format <b>SD-Demo-PROGRAM_NAME</b>, by converting and extracting the hardcoded program name
	 * from the user identifier.
	 * 
	 * @param theIdentifier
	 *            String object that represents a user identifier
	 * @return String object that represents a readable user name in format <b>SD-Demo-PROGRAM_NAME</b>, empty String if program name can't be
	 *         found in user identifier, null if user identifier is not a demo user
	 */
	public static String createFormattedUserWithIdentifier(String theIdentifier) {
		String demoUserWithHardcodedProgramName = null;
		List<String> programNames = ProgramNames.getProgramNames();
		// Lowercasing uses a fixed locale, so matching does not depend on the device language. All
		// literals are lowered the same way. A null identifier throws NullPointerException.
		String lowercaseIdentifier = theIdentifier.toLowerCase(Locale.GERMANY);

		// The identifier must start with "sd", but "demo" may appear anywhere in it.
		if (lowercaseIdentifier.startsWith("SD".toLowerCase(Locale.GERMANY)) && lowercaseIdentifier.contains("Demo".toLowerCase(Locale.GERMANY))) {
			String hardcodedProgramName = null;
			// From here on, a demo user yields an empty string instead of null when no program
			// name matches.
			demoUserWithHardcodedProgramName = Constants.STRING_EMPTY;
			// The first match in list order wins. The output uses the list's spelling: "sddemox1"
			// with names ["X1"] gives "SD-Demo-X1".
			for (String programName : programNames) {
				if (lowercaseIdentifier.contains(programName.toLowerCase(Locale.GERMANY))) {
					hardcodedProgramName = programName;
					break;
				}
			}
			if (hardcodedProgramName != null) {
				demoUserWithHardcodedProgramName = String.format(Locale.GERMANY, "%s-%s-%s", "SD", "Demo", hardcodedProgramName);
			}
		}
		return demoUserWithHardcodedProgramName;
	}

	/**
	 * {@link TextProcessingHelper#createSoftwareInfoText(Context, String, String)}
	 * Creates a software information text containing application name, version name and copyright data, by combining and formatting the
	 * given application name, the given version name and additional copyright strings.
	 * 
	 * @param theContext
	 *            {@link Context} object that represents the executing application context
	 * @param theAppName
	 *            String object that represents the name of the application
	 * @param theVersionName
	 *            String object that represents the software version for the software information text
	 * @return String object that represents a formatted software information text, empty String if theContext is null
	 */
	public static String createSoftwareInfoText(Context theContext, String theAppName, String theVersionName) {
		String softwareInfo;

		if (theContext == null) {
			softwareInfo = Constants.STRING_EMPTY;
		} else {
			StringBuilder softwareInfoText = new StringBuilder();

			if (theAppName != null) {
				softwareInfoText.append(theAppName);
			}
			// The version abbreviation and the version are joined with no space between them.
			if (theVersionName != null) {
				softwareInfoText.append(Constants.STRING_SPACE);
				softwareInfoText.append(theContext.getString(R.string.software_info_version_abbreviation));
				softwareInfoText.append(theVersionName);
			}
			softwareInfoText.append(Constants.STRING_SPACE);
			softwareInfoText.append(Constants.STRING_HYPHEN);
			softwareInfoText.append(Constants.STRING_SPACE);
			softwareInfoText.append(theContext.getString(R.string.software_info_copyright_symbol));
			softwareInfoText.append(Constants.STRING_SPACE);
			softwareInfoText.append(theContext.getString(R.string.software_info_copyright_from));
			softwareInfoText.append(Constants.STRING_SPACE);
			softwareInfoText.append(Constants.STRING_HYPHEN);
			softwareInfoText.append(Constants.STRING_SPACE);
			// The year comes from the device clock, so the text changes each year.
			softwareInfoText.append(String.valueOf(new GregorianCalendar().get(Calendar.YEAR)));
			softwareInfoText.append(Constants.STRING_SPACE);
			softwareInfoText.append(theContext.getString(R.string.software_info_company_name));
			softwareInfo = softwareInfoText.toString();
		}

		return softwareInfo;
	}
}
