/*
 * Drives a step-by-step booking wizard over several activities. The constructor fills a Booking in
 * advance from a document: a time record, the project, a single phase, a single employee and a
 * default wage. refreshIntents rebuilds the ordered list of step screens from the configuration
 * and the current booking on every move. start, next and previous move mPosition through that list
 * and launch the matching activity. Once next passes the last step, the booking goes to MainView
 * and the position resets. Because the list is rebuilt each time, changes to the booking can add
 * or remove steps.
 */
package com.calmevex.MobileRapport.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calmevex.MobileRapport.AdditionalServicesView;
import com.calmevex.MobileRapport.EmployeeView;
import com.calmevex.MobileRapport.MainView;
import com.calmevex.MobileRapport.MaterialUsageView;
import com.calmevex.MobileRapport.MobileRapport;
import com.calmevex.MobileRapport.ModalDialog;
import com.calmevex.MobileRapport.PhaseView;
import com.calmevex.MobileRapport.PositionView;
import com.calmevex.MobileRapport.R;
import com.calmevex.MobileRapport.TimeRecordView;
import com.calmevex.MobileRapport.WageView;
import com.calmevex.MobileRapport.database.WageSQLHelper;
import com.calmevex.MobileRapport.model.BaseItem;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Configuration;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EDocumentType;
import com.calmevex.MobileRapport.model.Employee;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.model.TimeRecord;
import com.calmevex.MobileRapport.model.Wage;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the booking being built, the wizard cursor, the wage count read at construction, and
 * whether the employee step is skipped.
 */
public class BookingAssistant extends BaseItem {
	private static final long serialVersionUID = -4373055612294579740L;
	private Booking mBooking = new Booking();
	private Configuration mConfiguration = null;

	/**
	 * Index into the list built by refreshIntents; it is 0 for the first step and can drop to -1
	 * in previous.
	 */
	private int mPosition = 0;
	/**
	 * Set only in the constructor and stays 0 without a document, which leaves the wage step out.
	 */
	private int mWageCount = 0;
	private boolean mSkipEmployee = false;

	private final static String INTENT_KEY_PROJECT = "INTENT_KEY_PROJECT";
	private final static String INTENT_KEY_PHASE = "INTENT_KEY_PHASE";
	private final static String INTENT_KEY_POSITION = "INTENT_KEY_POSITION";
	private final static String INTENT_KEY_DOCUMENT = "INTENT_KEY_DOCUMENT";
	private final static String INTENT_KEY_TIMERECORD = "INTENT_KEY_TIMERECORD";
	private final static String INTENT_KEY_WAGE = "INTENT_KEY_WAGE";
	private final static String INTENT_KEY_MATERIALUSAGE = "INTENT_KEY_MATERIALUSAGE";
	private final static String INTENT_KEY_ADDITIONALSERVICE = "INTENT_KEY_ADDITIONALSERVICE";
	
	/**
	 * Initialisiert den Assistenten mit der Konfiguration.
	 */
	public BookingAssistant(Configuration theConfiguration, Context c, Document document) {
		super();
		mConfiguration = theConfiguration;

		// With a null document nothing is filled in: the booking stays empty, mWageCount stays 0
		// and mSkipEmployee stays false.
		if (document != null) {
			// Without duration mode, the time record starts at construction time and
			// refreshIntents adds no time step.
			if (mConfiguration.getTimeMode().contains("duration") == false) {
				this.mBooking.setTimeRecord(new TimeRecord(new Date(), null));
			}
			
			this.mBooking.setDocument(document);
			this.mBooking.setDocumentId(document.getId());
			this.mBooking.setProject(document.getProjectParent());
			if (document.getProjectParent() != null) {
				this.mBooking.setProjectId(document.getProjectParent().getId());
			}
			
			if (this.mBooking.getProject() != null) {
				// With exactly one phase the phase is chosen here, and refreshIntents adds the
				// phase step only for more than one phase.
				if (this.mBooking.getProject().getPhaseCount() == 1) {
					// Wenn nur eine Phase existiert, dann merken wir uns diese
					// Phase.
					Phase defaultPhase = Project.getDefaultPhase(c, this.mBooking.getProject());
					this.mBooking.setPhaseId(defaultPhase.getId());
					this.mBooking.setPhase(defaultPhase);
				}
			}

			checkAndSetForSingleEmployee(c);
			
			// Standardlohnart bereits im Buchungsassistent setzen, falls moeglich.
			WageSQLHelper wageSqlHelper = new WageSQLHelper(c);
			mWageCount = wageSqlHelper.getWageCountSync();
			
			if (mConfiguration.getWage() != null) {
				String defaultWageName = mConfiguration.getWage().getDefaultValue();

				// A null or empty default name skips the lookup, and a name that is not found
				// leaves the wage unset.
				if (defaultWageName != null && defaultWageName.length() > 0) {
					Wage defaultWage = wageSqlHelper.getWageForNameSync(defaultWageName);
					if (defaultWage != null) {
						this.mBooking.setWage(defaultWage);
						this.mBooking.setWageId(defaultWage.getId());
					}
				}
			}

		}
	}
	
	/**
	 * Gibt die aktuelle Buchung zurueck, die zu diesem Zeitpunkt im Buchungsassistent vorhanden ist.
	 */
	public Booking getBooking() {
		return mBooking;
	}

	/**
	 * Gibt die aktuelle Position zurueck.
	 */
	public int getPosition() {
		return mPosition;
	}
	
	public void next(Context c) {
		// The position is raised before the list is rebuilt. With three steps, next from position
		// 2 gives 3, which is at least 3, so MainView starts and the position resets to 0.
		mPosition = mPosition + 1;
		ArrayList<Intent> intents = refreshIntents(c);
		MobileRapport application = (MobileRapport)c.getApplicationContext();

		if (mPosition >= intents.size()) {
			// Buchungsaktivity starten.
			Intent intent = new Intent(c, MainView.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Booking", this.mBooking);
			intent.putExtras(bundle);
			Activity a = (Activity) c;
			mPosition = 0;
			// Steps launched by next and previous use request code 1, while start uses the code
			// from the resources.
			a.startActivityForResult(intent, 1);
			if (application.isDeviceCustomAnimationCompatible()) {
				a.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		}
		else {
			Activity a = (Activity) c;
			a.startActivityForResult(intents.get(mPosition), 1);
			if (application.isDeviceCustomAnimationCompatible()) {
				a.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		}
	}
	
	/**
	 * Geht einen Schritt zurueck im Buchungsassistenten.
	 */
	public void previous(Context c) {
		// Going back from position 0 leaves mPosition at -1 and starts nothing; a later next
		// brings it to 0 and shows the first step again.
		mPosition = mPosition - 1;
		ArrayList<Intent> intents = refreshIntents(c);

		if (mPosition >= 0) {
			Activity a = (Activity) c;
			a.startActivityForResult(intents.get(mPosition), 1);
			MobileRapport application = (MobileRapport)c.getApplicationContext();
			if (application.isDeviceCustomAnimationCompatible()) {
				a.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}
		}
	}
	
	/**
	 * The new booking decides which steps the next refreshIntents call builds.
	 */
	public void setBooking(Booking value) {
		mBooking = value;
	}
	
	public void start(Context c) {
		mPosition = 0;
		ArrayList<Intent> intents = refreshIntents(c);
		Activity a = (Activity) c;

		if (intents.size() > 0) {
			// The request code comes from a string resource parsed as an int, so it must hold a
			// number.
			a.startActivityForResult(intents.get(mPosition), 
					Integer.parseInt(c.getString(R.string.request_code_main_view_to_position_view)));
		} else {
			// No configured step, including a null configuration, shows an error instead of
			// starting the wizard.
			ModalDialog.showErrorDialog(c.getString(R.string.error_message_configuration_not_found), c);
		}
	}
	
	private void checkAndSetForSingleEmployee(Context c) {
		Employee employee = Employee.getSingleEmployee(c);

		// The booking gets only that employee, and the employee step is skipped, only when
		// employees are configured and getSingleEmployee returns one.
		if (mConfiguration.getEmployee() != null && employee != null) {
			this.mBooking.clearEmployees();
			this.mBooking.addEmployee(employee);
			mSkipEmployee = true;
		} else {
			mSkipEmployee = false;
		}
	}
	
	private void fillBundleWithSubMaterial(Bundle b) {
		// Material is added only when a position is chosen and has material; otherwise the key is
		// absent.
		if (this.mBooking.getPosition() != null && this.mBooking.getPosition().getMaterial().size() > 0) {
			b.putSerializable(INTENT_KEY_MATERIALUSAGE, (Serializable)this.mBooking.getPosition().getMaterial());
		}
	}
	

	private void fillBundleWithSubWages(Bundle b) {
		// Position <-> Lohnart
		if (this.mBooking.getPosition() != null && this.mBooking.getPosition().getWages().size() > 0) {
			// Each position wage is labelled with the position's ident number before it goes into
			// the bundle.
			for (Wage wage : this.mBooking.getPosition().getWages()) {
				wage.setFromPosition("aus Position " + this.mBooking.getPosition().getIdentNumber());
			}

			b.putSerializable("SubWages",(Serializable)this.mBooking.getPosition().getWages() );
		}
	}
	
	private ArrayList<Intent> refreshIntents(Context c) {
		// The order of additions below is the wizard order: phase, position, time, employee, wage,
		// additional services, then material.
		ArrayList<Intent> intents = new ArrayList<Intent>();
		
		// Nur die Felder einfuegen, die konfiguriert sind.
		if (this.mConfiguration != null) {
			// Phasen
			if (this.mConfiguration.getPhase() != null 
					&& this.mBooking.getProject() != null 
					&& this.mBooking.getProject().getPhaseCount() > 1) {
				// The phase step appears only for projects with more than one phase.
				Intent intent = new Intent(c, PhaseView.class);
				Bundle b = new Bundle();
				b.putSerializable(INTENT_KEY_PHASE, mBooking.getPhase());
				b.putSerializable(INTENT_KEY_PROJECT, mBooking.getProject());
				b.putBoolean("fromAssistant", true);
				intent.putExtras(b);
				intents.add(intent);
			}

			// Positionen
			if (this.mConfiguration.getPosition() != null 
					&& mBooking.getDocument() != null 
					&& mBooking.getDocument().getDocumentType() != EDocumentType.dtRepairOrder 
					&& mBooking.getDocument().getPositionCount() > 0) {
				// Repair orders and documents without positions skip the position step.
				Intent intent = new Intent(c, PositionView.class);
				Bundle b = new Bundle();
				b.putSerializable(INTENT_KEY_POSITION, mBooking.getPosition());
				b.putSerializable(INTENT_KEY_DOCUMENT, mBooking.getDocument());
				b.putBoolean("fromAssistant", true);
				intent.putExtras(b);
				intents.add(intent);
			}
			
			// The document's shipping date goes with the dateformat_dede pattern; without a
			// document TimeRecordView starts from today.
			if (this.mConfiguration.getTimeMode().contains("duration")) {
				// Only duration mode asks for time.
				Intent intent = new Intent(c, TimeRecordView.class);
				Bundle b = new Bundle();
				b.putSerializable(INTENT_KEY_TIMERECORD, mBooking.getTimeRecord());
				
				// Lieferdatum des Dokuments mitgeben.
				if (mBooking.getDocument() != null) {
					b.putString("Date", 
							new SimpleDateFormat(c.getString(R.string.dateformat_dede)).format(mBooking.getDocument().getShippingDate()));
				}
				b.putBoolean("fromAssistant", true);
				
				intent.putExtras(b);
				intents.add(intent);
			}
			
			if (this.mConfiguration.getEmployee() != null && mSkipEmployee == false) {
				Intent intent = new Intent(c, EmployeeView.class);
				Bundle b = new Bundle();
				String key;

				// Parameter vorbereiten.
				for (Employee employee : mBooking.getEmployees()) {
					// Each selected employee is keyed by search name, so two with the same search
					// name leave only the last in the bundle.
					key = employee.getSearchName();
					b.putSerializable(key, employee);
				}
				b.putBoolean("fromAssistant", true);

				intent.putExtras(b);
				intents.add(intent);
			}
			
			// The wage step needs a wage configuration and at least one stored wage.
			if (this.mConfiguration.getWage() != null && mWageCount > 0) {
				Intent intent = new Intent(c, WageView.class);
				Bundle b = new Bundle();
				fillBundleWithSubWages(b);
				b.putSerializable(INTENT_KEY_WAGE, mBooking.getWage());
				b.putBoolean("fromAssistant", true);
				intent.putExtras(b);
				intents.add(intent);
			}
			
			if (this.mConfiguration.getRegie() != null || 
					(mBooking.getDocument() != null 
						&& mBooking.getDocument().getDocumentType() == EDocumentType.dtRepairOrder)) {
				// Added when regie is configured, or for repair orders even without it; the whole
				// booking is passed.
				Intent intent = new Intent(c, AdditionalServicesView.class);
				Bundle b = new Bundle();
				b.putSerializable(INTENT_KEY_ADDITIONALSERVICE, this.mBooking);
				b.putBoolean("fromAssistant", true);
				intent.putExtras(b);
				intents.add(intent);
			}
			
			if (this.mConfiguration.isMaterialUsageEnabled()) {
				Intent intent = new Intent(c, MaterialUsageView.class);
				Bundle b = new Bundle();
				fillBundleWithSubMaterial(b);
				b.putBoolean("fromAssistant", true);
				intent.putExtras(b);
				intents.add(intent);
			}
		}

		// Empty when there is no configuration.
		return intents;
	}
}
