/*
 * An activity that lists projects as single-choice rows and returns the chosen project, and
 * possibly a phase or document picked in a follow-up screen, to the activity that started it.
 * Projects come from ProjectSQLHelper in the background, or from the SyncManager once a running
 * project sync has finished. Both paths end in onLoadFinished, which stores mProjectList and calls
 * updateListItems. updateListItems rebuilds the row list as fixed rows followed by one row per
 * project, sorts it by the saved mode, and then checks a row. That row comes from the saved
 * position or, while nothing has been tapped, from the starting intent via handleBundle. A tap
 * either answers at once through prepareIntent and sendResponse, or opens PhaseView or
 * DocumentView for a result whose BaseItem extras are kept in mAdditionalExtras and passed on.
 */
package com.calmevex.MobileRapport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.database.ProjectSQLHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.SyncProjectHandler;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.items.ProjectCustomerComparator;
import com.calmevex.MobileRapport.items.ProjectDescriptionComparator;
import com.calmevex.MobileRapport.items.ProjectNumberComparator;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.BaseItem;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.synchronization.ESynchronizationType;
import com.calmevex.MobileRapport.synchronization.SyncManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ProjectView extends ListItemView implements DatabaseHandler<Project>, SyncProjectHandler {
	/**
	 * Key under which the tapped project is handed to PhaseView or DocumentView; both child
	 * intents use it.
	 */
	private static final String INTENT_KEY_PROJECT = new String("INTENT_KEY_PROJECT");

	/**
	 * BaseItem extras from the last OK child result; prepareIntent appends them to every intent
	 * built afterwards. Null values are kept as null entries.
	 */
	private HashMap<String, BaseItem> mAdditionalExtras = new HashMap<String, BaseItem>();
	/**
	 * Row currently checked, set by handleBundle or by restoring a position; onListItemClick
	 * compares against it to detect a changed selection.
	 */
	private ListItem mCurrentCheckedItem = null;
	/**
	 * Adapter position of the last tapped row; -1 means none yet, which makes updateListItems
	 * preselect from the starting intent instead.
	 */
	private int mCurrentCheckedItemPosition = -1;
	/**
	 * Extras of the starting intent; handleBundle walks its keys to preselect a project.
	 */
	private Bundle mProjectBundle = null;
	/**
	 * Row list behind the adapter; updateListItems clears and refills it on every rebuild.
	 */
	private TagsItemList mProjectItemList = null;
	private List<Project> mProjectList = new ArrayList<Project>();
	private ProjectSQLHelper mProjectSQLHelper = null; // database access layer for projects
	/**
	 * Set when the phase screen is bypassed for a one-phase project; prepareIntent then adds that
	 * project's default phase.
	 */
	private boolean mSkipPhaseView = false;

	/**
	 * Stores the counted phases on the project and rebuilds the rows so the child counter shows
	 * it; the rebuild also runs when the object is not a Project.
	 */
	public void onCountFinished(int theCount, Object theObject, Exception theException) {
		if (theObject instanceof Project) {
			Project pro = (Project) theObject;
			pro.setPhaseCount(theCount);
		}
		updateListItems();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listitemlist);

		// setup database access and read data
		mProjectSQLHelper = new ProjectSQLHelper(this);

		// Registering makes projectsSyncStarted and projectsDownloaded reach this activity;
		// onDestroy unregisters it.
		SyncManager syncManager = mApplication.getSyncManager();
		syncManager.addProjectHandler(this);
		boolean isSyncing = false;
		// During a project sync the local load is skipped and a wait animation shown;
		// projectsDownloaded starts the load when the sync ends.
		if (syncManager.getSyncStatus() == ESynchronizationType.stProject) {
			// delay instantiation
			showWaitAnimation(null,
					String.format(getString(R.string.synchronization_info_message),
							getString(R.string.synchronization_info_projects)));
			isSyncing = true;
		}

		// initialize tag item list
		mProjectItemList = new TagsItemList(ESelectionType.tiltRadioButtonType, 0, 0,
				R.drawable.radiobutton_green, R.drawable.radiobutton_notselected);
		mAdapter = new ListItemAdapter(this, R.layout.listitem, mProjectItemList);
		setListAdapter(mAdapter);

		// check if we got a bundle from previous activity
		mProjectBundle = this.getIntent().getExtras();

		if (!isSyncing) {
			// Results arrive in onLoadFinished.
			mProjectSQLHelper.getProjectsAsync(null, this);
		}

		// check if activity and list state can be restored
		if (savedInstanceState != null) {
			System.out.println("recover Projects");
			// Bundle.getInt yields 0 if the key is absent.
			mCurrentCheckedItemPosition = savedInstanceState.getInt("CheckedItem");

			// mProjectList is still the empty list from the field here, so only the fixed rows
			// exist; the stored position is applied only if it falls within them, otherwise it
			// waits for the rebuild after loading.
			updateListItems();
		}

		// ensure header is inserted before setting layout!
		addHeader(R.drawable.layer_header_background_green, 0, 0, R.string.header_title_project,
				R.color.white, 0, mScalingSelectorAssistant.getSortSelector(),
				mScalingSelectorAssistant.getCancelSelector());

		// adapt default items
		customizeLayoutAndAddListeners();
	}

	public void onLoadFinished(List<Project> theList, Object theObject, Exception theException) {
		// The wait animation is removed on success and on error alike.
		removeWaitAnimation();

		if (theException == null) {
			mProjectList = theList;
			updateListItems();
		} else {
			// On failure the previous list and rows stay as they were.
			ModalDialog.showErrorDialog(theException, this);
		}

	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saves the loaded projects together with the tapped position under "Projects" and
		// "CheckedItem".
		savedInstanceState.putSerializable("Projects", (ArrayList<Project>) mProjectList);
		savedInstanceState.putInt("CheckedItem", mCurrentCheckedItemPosition);
	}

	public void projectsDownloaded(Exception theError) {
		// Reloads from the database after a sync, whether or not theError is set.
		mProjectSQLHelper.getProjectsAsync(null, this);
	}

	public void projectsSyncStarted() {
		showWaitAnimation(null,
				String.format(getString(R.string.synchronization_info_message),
						getString(R.string.synchronization_info_projects)));
	}

	/**
	 * Only OK results are handled: the child's BaseItem extras replace mAdditionalExtras and its
	 * intent is passed on unchanged through sendResponse; canceled results change nothing here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Cleared first so extras from an earlier child do not mix into this result.
					mAdditionalExtras.clear();
					Set<String> keySet = bundle.keySet();
					for (String key : keySet) {
						// Values that are neither null nor BaseItem are not copied.
						Object object = bundle.get(key);
						if (object == null) {
							mAdditionalExtras.put(key, null);
							continue;
						}
						if (object instanceof BaseItem) {
							mAdditionalExtras.put(key, (BaseItem) object);
						}
					}
				}
			}
			sendResponse(Activity.RESULT_OK, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		SyncManager syncManager = mApplication.getSyncManager();
		syncManager.removeProjectHandler(this);
		super.onDestroy();
	}

	protected void onListItemClick(ListView theListView, View theView, int thePosition, long theId) {
		super.onListItemClick(theListView, theView, thePosition, theId);

		// check if the new project place holder was pressed
		if (thePosition == 0
				&& mApplication.getConfiguration().getProject().isManual()) {
			showNewProjectDialog();
		} else {

			ListItem item = (ListItem) getListView().getItemAtPosition(thePosition);
			// Counts as a modification only when a different row than the preselected one is
			// tapped, and not row 0.
			if (item != null && mCurrentCheckedItem != null && mCurrentCheckedItem != item
					&& thePosition > 0) {
				mModified = true;
				mMainModified = true;
			}
			mCurrentCheckedItemPosition = thePosition;
			mSkipPhaseView = false;

			// The fixed rows carry null data, so tapping "No assignment" answers at once without a
			// project.
			Project project = (Project) item.getData();
			// Example routes: 3 phases with phases configured opens PhaseView; 1 phase with
			// documents configured opens DocumentView and skips the phase step; 1 phase without
			// documents answers with the default phase; 0 phases and 2 documents with documents
			// configured opens DocumentView; anything else answers directly.
			if (project == null || (project.getPhaseCount() == 0 && project.getDocumentCount() == 0)) {
				Intent intent = new Intent();
				prepareIntent(intent);
				sendResponse(Activity.RESULT_OK, intent);
			} else if ((project.getPhaseCount() > 0)
					&& mApplication.getConfiguration().getPhase() != null) {
				if (project.getPhaseCount() == 1) {
					// check for document
					if (mApplication.getConfiguration().getDocument() != null) {
						// Must be set before the intent is built, because prepareIntent reads it
						// to add the default phase.
						mSkipPhaseView = true;
						setDocumentIntentAndStartActivity(project);
					} else {
						setPhaseAndSendResponse();
					}
				} else {
					mSkipPhaseView = false;
					setPhaseIntentAndStartActivity(project);
				}

				// Played only when another view is opened, not when answering directly.
				openTransition();
			} else if ((project.getDocumentCount() > 0)
					&& mApplication.getConfiguration().getDocument() != null) {
				setDocumentIntentAndStartActivity(project);

				openTransition();
			} else {
				Intent intent = new Intent();
				prepareIntent(intent);
				sendResponse(Activity.RESULT_OK, intent);
			}
		}
	}

	protected void onRestart() {
		// Slide-in transition when returning from a child view, only on devices that support
		// custom animations.
		if (mApplication.isDeviceCustomAnimationCompatible()) {
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
		super.onRestart();
	}

	/*
	 * puts the selected project, the default phase if the phase view is skipped and the
	 * additional extras into the intent
	 */
	protected void prepareIntent(Intent theIntent) {
		// Stays null when no row is checked or the checked row has no data; getDefaultPhase then
		// receives null.
		Project project = null;
		for (ListItem listItem : mAdapter.getTagsItems()) {
			// Check status is a Boolean and null marks the button row, so it is tested for null
			// first; if several rows are checked the last one wins.
			if ((listItem.getCheckStatus() != null) && listItem.getCheckStatus() == true) {

				if (listItem.getData() == null) {
					// The String cast selects the String overload so an explicit null extra is
					// stored, meaning no project.
					theIntent.putExtra(getString(R.string.extradata_projectitem), (String) null);
				} else {
					project = (Project) (BaseItem) listItem.getData();
					theIntent.putExtra(getString(R.string.extradata_projectitem), project);
				}

			}
		}

		if (mSkipPhaseView) {
			Phase phase = Project.getDefaultPhase(this, project);
			theIntent.putExtra(getString(R.string.extradata_phaseitem), phase);
		}

		// Added last, so an additional extra with the project or phase key overrides the value set
		// above.
		for (String key : mAdditionalExtras.keySet()) {
			theIntent.putExtra(key, mAdditionalExtras.get(key));
		}
	}

	/*
	 * modifies default designs
	 */
	private void customizeLayoutAndAddListeners() {

		TextView title = (TextView) findViewById(R.id.adapter_header_title);
		if (title != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
			Resources r = getResources();
			// The left margin comes from a dip value stored as a string, e.g. "10" on a 2.0
			// density screen gives 20 px; the string must parse as a float.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					Float.valueOf(getString(R.string.adapter_header_left_margin)), r.getDisplayMetrics());
			params.leftMargin = (int) px;
			title.setLayoutParams(params);
		}

		// The same listener goes on the frame and on the icon, so a tap anywhere in the first icon
		// area opens the sort dialog.
		View.OnClickListener sortingOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				showSortingModeDialog();
			}
		};

		FrameLayout frameRightIcon1 = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_1);
		if (frameRightIcon1 != null) {
			frameRightIcon1.setOnClickListener(sortingOnClickListener);
		}

		ImageView rightIcon1 = (ImageView) findViewById(R.id.adapter_header_icon_right_1);
		if (rightIcon1 != null) {
			rightIcon1.setOnClickListener(sortingOnClickListener);
		}

		FrameLayout frameRightIcon2 = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
		if (frameRightIcon2 != null) {
			// The second right icon, frame and image, both get setButtonListener(0).
			frameRightIcon2.setOnClickListener(setButtonListener(0));
		}

		ImageView rightIcon2 = (ImageView) findViewById(R.id.adapter_header_icon_right_2);
		if (rightIcon2 != null) {
			rightIcon2.setOnClickListener(setButtonListener(0));
		}
	}

	private void handleBundle() {
		if (mProjectBundle != null) {
			Set<String> keySet = mProjectBundle.keySet();

			for (String key : keySet) {
				// Each extra key is read back from the intent as a Project; a null result leads to
				// the "No assignment" row being checked.
				Project receivedProject = (Project) this.getIntent().getSerializableExtra(key);

				if (receivedProject != null) {
					// used for already selected items which are not in the model list!

					boolean available = false;

					for (ListItem listItem : mAdapter.getTagsItems()) {
						Project project = (Project) listItem.getData();

						// A row matches by number when its number is non-empty, e.g. "4711" to
						// "4711"; a row without a number matches by description alone. There is no
						// break, so every match is checked and the last becomes current.
						if (((project != null) && (project.getNumber().length() > 0) && project.getNumber()
								.equals(receivedProject.getNumber()))
								|| ((project != null) && (project.getNumber().length() == 0) && project
										.getDescription().equals(receivedProject.getDescription()))) {
							// select the entry corresponding to the stored id
							listItem.setCheckStatus(true);
							mCurrentCheckedItem = listItem;
							available = true;
						}
					}

					// A project not in the loaded list gets a row built like those in
					// updateListItems. It is not added to mProjectList, so each rebuild re-adds it
					// while no row has been tapped.
					if (!available) {
						// add it if it does not exist
						ListItem projectItem = new ListItem(EItemType.itProject);

						if ((receivedProject.getCustomer() == null)
								|| (receivedProject.getCustomer().length() == 0)) {
							projectItem.setLeftTitle(receivedProject.getDescription());
						} else {
							projectItem.setLeftTitle(receivedProject.getCustomer());
							// String.valueOf turns a null number into the text "null".
							projectItem.setLeftDescription(new StringBuilder(String.valueOf(receivedProject.getNumber()))
									.append(" ").append(receivedProject.getDescription()).toString());
						}
						projectItem.setData(receivedProject);
						mProjectItemList.add(projectItem);

						mAdapter.notifyDataSetChanged();

						// Relies on the appended row being the last adapter item after the notify.
						ListItem item = mAdapter.getTagsItems().get(mAdapter.getTagsItems().size() - 1);
						item.setCheckStatus(true);
						mCurrentCheckedItem = item;
					}

				} else {
					// check for the "No assignment" entry if no entry is
					// selected
					if (mApplication.getConfiguration().getProject().isManual()) {
						// Index 1 is "No assignment" when the new-project button occupies index 0,
						// otherwise index 0.
						mAdapter.getItem(1).setCheckStatus(true);
						mCurrentCheckedItem = mAdapter.getItem(1);
					} else {
						mAdapter.getItem(0).setCheckStatus(true);
						mCurrentCheckedItem = mAdapter.getItem(0);
					}
				}
			}
		}

	}

	/**
	 * Opens DocumentView for a result with the project and the current selection extras; the
	 * request code string resource must parse as an integer.
	 */
	private void setDocumentIntentAndStartActivity(Project theProject) {
		Intent projectIntent = new Intent(this, DocumentView.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable(INTENT_KEY_PROJECT, theProject);
		projectIntent.putExtras(bundle);
		prepareIntent(projectIntent);

		startActivityForResult(projectIntent,
				Integer.parseInt(getString(R.string.request_code_project_view_to_document_view)));
	}

	/**
	 * Answers for a one-phase project when no document step is configured; the flag makes
	 * prepareIntent add the default phase.
	 */
	private void setPhaseAndSendResponse() {
		mSkipPhaseView = true;

		Intent phaseIntent = new Intent();
		prepareIntent(phaseIntent);
		sendResponse(Activity.RESULT_OK, phaseIntent);
	}

	/**
	 * Opens PhaseView for a result, built the same way as the document intent but with its own
	 * request code.
	 */
	private void setPhaseIntentAndStartActivity(Project theProject) {
		Intent phaseIntent = new Intent(this, PhaseView.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable(INTENT_KEY_PROJECT, theProject);
		phaseIntent.putExtras(bundle);
		prepareIntent(phaseIntent);

		startActivityForResult(phaseIntent,
				Integer.parseInt(getString(R.string.request_code_project_view_to_phase_view)));
	}

	private void showNewProjectDialog() {
		AlertDialog.Builder newProjectDialogBuilder = new AlertDialog.Builder(this);
		newProjectDialogBuilder.setTitle(getString(R.string.create_project));

		// load layout
		LayoutInflater inflater = LayoutInflater.from(newProjectDialogBuilder.create().getContext());
		View view = inflater.inflate(R.layout.newprojectdialog, null);
		newProjectDialogBuilder.setView(view);

		// retrieve views
		final TextView newDescription = (TextView) view.findViewById(R.id.new_project_entry);

		newProjectDialogBuilder.setPositiveButton(getString(R.string.create),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface theDialog, int theWhich) {

						// Empty input does nothing and the dialog simply closes.
						if ((newDescription.getText() != null) && (newDescription.getText().length() > 0)) {
							boolean exists = false;

							for (Project project : mProjectList) {
								// A duplicate is a project without a number whose description
								// matches ignoring case, e.g. "garden" against an existing
								// "Garden".
								if (project.getNumber().length() == 0
										&& project.getDescription().equalsIgnoreCase(newDescription.getText().toString())) {
									exists = true;
								}
							}

							if (!exists) {
								Project p = new Project();
								p.setDescription(newDescription.getText().toString());
								// The new project gets only a description, then a reload is
								// requested so onLoadFinished rebuilds the rows.
								mProjectSQLHelper.updateOrInsertProjectAsync(p);
								mProjectSQLHelper.getProjectsAsync(null, ProjectView.this);
							} else {
								showProjectExistsDialog();
							}
						}
					}
				});

		newProjectDialogBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		newProjectDialogBuilder.show();
	}

	private void showProjectExistsDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setMessage(getString(R.string.error_message_project_exists))
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface theDialog, int theId) {
							}
						});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

	private void showSortingModeDialog() {
		String[] modes = getResources().getStringArray(R.array.sorting_mode_project);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.common_sort_by));
		builder.setItems(modes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// The tapped index is stored as the project sorting mode and applied right away;
				// indices 0, 1 and 2 map to number, customer and description in sortProjects.
				mApplication.setSortingMode(EItemType.itProject, item);
				sortProjects(mApplication.getSortingMode(EItemType.itProject));
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The rows before the projects ("new project" when manual, "No assignment") are left in place
	 * and only the project rows are sorted. An unknown mode returns without changing anything.
	 */
	private void sortProjects(int theSortingMode) {

		TagsItemList tagsItems = mAdapter.getTagsItems();
		// With manual projects rows 0 and 1 are the button and "No assignment", so projects start
		// at 2; otherwise they start at 1.
		int firstProject = mApplication.getConfiguration().getProject().isManual() ? 2 : 1;
		ArrayList<ListItem> staticItems = new ArrayList<ListItem>(tagsItems.subList(0, firstProject));
		ArrayList<ListItem> sortableItems = new ArrayList<ListItem>();
		for (int i = firstProject; i < tagsItems.size(); i++) {
			sortableItems.add(tagsItems.get(i));
		}
		switch (theSortingMode) {
		case 0:
			Collections.sort(sortableItems, new ProjectNumberComparator());
			break;

		case 1:
			Collections.sort(sortableItems, new ProjectCustomerComparator());
			break;

		case 2:
			Collections.sort(sortableItems, new ProjectDescriptionComparator());
			break;

		default:
			return;
		}
		// move the sorted items behind the static ones
		tagsItems.removeAll(sortableItems);
		tagsItems.addAll(sortableItems);

		// Reattaching the adapter makes the list view redraw in the new order.
		getListView().setAdapter(mAdapter);

	}

	/*
	 * updates the list item entries that is shown to the user
	 */
	private void updateListItems() {
		// The sequence is fixed rows, project rows, sorting, then selection.
		mProjectItemList.clear();
		if (mApplication.getConfiguration() != null
				&& mApplication.getConfiguration().getProject().isManual()) {
			ListItem newProjectPlaceHolder = new ListItem(EItemType.itProject);
			newProjectPlaceHolder.setLeftIconResourceId(mScalingIconAssistant.getAddIcon());
			newProjectPlaceHolder.setLeftTitle(getString(R.string.project_new_project));
			// Null status marks a button rather than a choice; prepareIntent skips it when looking
			// for the checked row.
			newProjectPlaceHolder.setCheckStatus(null); // button
			newProjectPlaceHolder.setChildrenStatus(new String());
			newProjectPlaceHolder.setData(null);
			mProjectItemList.add(newProjectPlaceHolder);
		}

		// Add empty project marker
		ListItem newProjectNoAssignment = new ListItem(EItemType.itProject);
		newProjectNoAssignment.setLeftTitle(getString(R.string.common_no_assignment));
		newProjectNoAssignment.setCheckStatus(false);
		newProjectNoAssignment.setChildrenStatus(new String());
		newProjectNoAssignment.setData(null);
		mProjectItemList.add(newProjectNoAssignment);

		for (Project project : mProjectList) {

			ListItem projectItem = new ListItem(EItemType.itProject);
			if ((project.getCustomer() == null) || (project.getCustomer().length() == 0)) {
				projectItem.setLeftTitle(project.getDescription());
			} else {
				projectItem.setLeftTitle(project.getCustomer());
				projectItem.setLeftDescription(new StringBuilder(String.valueOf(project.getNumber())).append(" ")
						.append(project.getDescription()).toString());
			}
			projectItem.setCheckStatus(false);

			// The counter shows phases only when there are more than one and phases are
			// configured, otherwise documents if any are configured; e.g. 1 phase and 3 documents
			// with documents configured shows "3".
			if (project.getPhaseCount() > 1 && mApplication.getConfiguration().getPhase() != null) {
				projectItem.setChildrenItemCount(String.valueOf(project.getPhaseCount()));
			} else {
				if (project.getDocumentCount() > 0
						&& mApplication.getConfiguration().getDocument() != null) {
					projectItem.setChildrenItemCount(String.valueOf(project.getDocumentCount()));
				}
			}
			projectItem.setChildrenStatus(new String());
			projectItem.setData(project);
			mProjectItemList.add(projectItem);
		}

		// keep the row order the user chose, so stored positions refer to the same rows
		if (mApplication.getConfiguration() != null) {
			sortProjects(mApplication.getSortingMode(EItemType.itProject));
		}

		// check what must be (still) positioned due to the current activity state
		if (mCurrentCheckedItemPosition == -1) {
			handleBundle();
		} else if (mProjectItemList.size() > mCurrentCheckedItemPosition) {
			mAdapter.getItem(mCurrentCheckedItemPosition).setCheckStatus(true);
			mCurrentCheckedItem = mAdapter.getItem(mCurrentCheckedItemPosition);
			mCurrentCheckedItem.setCheckStatus(true);
		}

		// notify adapter
		mAdapter.notifyDataSetChanged();
	}

}
