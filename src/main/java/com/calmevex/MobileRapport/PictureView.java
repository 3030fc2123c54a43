/*
 * Lists the pictures attached to a booking and lets the user add pictures from the camera or a
 * gallery app, open one in PictureDetailView, or delete one. The list always starts with two fixed
 * action rows, capture at position 0 and choose at position 1, so picture rows begin at position
 * 2. A camera or gallery result sets mIsProcessingPicture, and PictureAssistant copies or reports
 * the file back through mPictureAssistantHandler, which fills in the row and then calls
 * navigate(). Back, OK or a row click made while a picture is still being processed is stored in
 * mNavigationStatus and replayed by navigate() once the callback arrives. Pictures come in as
 * Serializable extras and go out again through prepareIntent, one extra per picture keyed by its
 * path.
 */
package com.calmevex.MobileRapport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.interfaces.PictureAssistantHandler;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.Picture;
import com.calmevex.MobileRapport.tools.PictureAssistant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import sd.sdutils.Constants;
import sd.sdutils.Converter;

public class PictureView extends ListItemView {
	/**
	 * Bundle key for the Picture sent to PictureDetailView and read back from its result in
	 * handlePictureDetail.
	 */
	private static final String INTENT_KEY_PICTUREDETAIL = new String(
			"INTENT_KEY_PICTUREDETAIL");
	/**
	 * Scratch list for rows removed after a detail result; it is filled and then cleared within a
	 * single handlePictureDetail call.
	 */
	private List<ListItem> mDeletedListItems = new ArrayList<ListItem>();
	private List<Picture> mDeletedPictures = new ArrayList<Picture>();
	/**
	 * Name of the file the camera app was told to write to; it is set before the camera starts and
	 * read in handleCameraPicture.
	 */
	private String mFileName = null;
	/**
	 * Adapter position of the row that was long-clicked, read by the delete dialog; -1 means no
	 * row is selected.
	 */
	private int mLastSelectedPicture = -1;
	private PictureAssistantHandler mPictureAssistantHandler = null;

	/**
	 * True from an accepted camera or gallery result until navigate() or an error path clears it;
	 * while it is set, leaving the view or opening a detail is postponed.
	 */
	private boolean mIsProcessingPicture = false;
	/**
	 * Navigation the user asked for while a picture was being processed, replayed once by
	 * navigate().
	 */
	private ENavigationStatus mNavigationStatus = ENavigationStatus.nsNone;
	/**
	 * Arguments of the last click on a picture row (position above 1), kept so navigate() can
	 * repeat that click.
	 */
	private ClickedListItem mCurrentClickedListItem = null;

	/**
	 * Stays a draft unless the starting intent carries a booking state; an uploaded booking
	 * disables the delete context menu, and the state is passed on to the detail view.
	 */
	private EBookingState mBookingState = EBookingState.bDraft;

	/**
	 * Kinds of postponed navigation; nsNone means nothing is waiting.
	 */
	private static enum ENavigationStatus {
		nsNone, nsBack, nsOk, nsItemClick
	}

	/**
	 * Holds the onListItemClick arguments so the click can be replayed later.
	 */
	private class ClickedListItem {
		public ListView mListView = null;
		public View mView = null;
		public int mPosition = -1;
		public long mId = -1;
	}

	@Override
	public void onBackPressed() {
		// Closing now would drop a picture that is still being copied, so the wait animation is
		// shown and the back press is recorded for navigate().
		if (!mIsProcessingPicture) {
			sendResponse(RESULT_OK, null);
		} else {
			// If processing pictures, do not close view or back pressed
			showWaitAnimation(null, getString(R.string.picture_saving_data));
			mNavigationStatus = ENavigationStatus.nsBack;
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// Deletes the row saved in mLastSelectedPicture by the long-click listener, after the user
		// confirms.
		case R.id.general_context_delete:
			deletePicture();
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listitemlist);

		initializeHandlers();

		// Row order matters: onListItemClick treats position 0 as capture and position 1 as
		// choose, and every count check below compares against 2 for these two rows.
		TagsItemList pictureItemList = new TagsItemList(
				ESelectionType.tiltNotType, 0, 0, 0, 0);
		ListItem capturePictureItem = new ListItem(EItemType.itNewBooking);
		capturePictureItem
				.setThumbnail(BitmapFactory.decodeResource(getResources(),
						mScalingIconAssistant.getCameraTransparentIcon()));
		capturePictureItem.setLeftTitle(getString(R.string.picture_capture_picture));
		pictureItemList.add(capturePictureItem);

		ListItem choosePictureItem = new ListItem(EItemType.itNewBooking);
		choosePictureItem
				.setThumbnail(BitmapFactory.decodeResource(getResources(),
						mScalingIconAssistant.getAddIcon()));
		choosePictureItem.setLeftTitle(getString(R.string.picture_choose_picture));
		pictureItemList.add(choosePictureItem);

		// After a recreation the pictures come from the saved state and not from the intent, so
		// mBookingState keeps its draft default here.
		if (savedInstanceState != null) {
			System.out.println("recover Pictures");
			ArrayList<Picture> pictures = new ArrayList<Picture>();
			try {
				// If the cast fails, an error is shown and the empty list is used, leaving only
				// the two action rows.
				pictures = (ArrayList<Picture>) savedInstanceState
						.getSerializable("Pictures");
			} catch (ClassCastException e) {
				ModalDialog.showErrorDialog(e, this);
			}
			this.addItems(pictureItemList, pictures);
		} else {
			this.handleBundle(pictureItemList);
		}

		// The adapter wraps the same list the items were added to, so later
		// mAdapter.getTagsItems() changes also change what the list shows.
		mAdapter = new ListItemAdapter(this, R.layout.listitem, pictureItemList);
		this.setListAdapter(mAdapter);

		this.addHeader(R.drawable.layer_header_background_light_gray,
				mScalingSelectorAssistant.getBackSelector(), 0,
				R.string.header_title_pictures, R.color.white, 0, 0,
				mScalingSelectorAssistant.getCancelSelector());

		// The OK listener is attached to both the frame and the icon of the first left header
		// slot, so a tap on either one returns the pictures.
		View.OnClickListener okOnClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				if (!mIsProcessingPicture) {
					sendResponse(RESULT_OK, null);
				} else {
					// If processing pictures, do not close view or a ok button pressed
					showWaitAnimation(null,
							getString(R.string.picture_saving_data));
					mNavigationStatus = ENavigationStatus.nsOk;
				}
			}
		};

		FrameLayout firstLeftFrameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
		if (firstLeftFrameLayout != null) {
			firstLeftFrameLayout.setOnClickListener(okOnClickListener);
		}
		ImageView firstLeftLayout = (ImageView) findViewById(R.id.adapter_header_icon_left_1);
		if (firstLeftLayout != null) {
			firstLeftLayout.setOnClickListener(okOnClickListener);
		}
		// The second right header slot is hidden, leaving this view without that action.
		FrameLayout secondRightLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
		if (secondRightLayout != null) {
			secondRightLayout.setVisibility(android.view.View.INVISIBLE);
		}

		this.getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Only picture rows open the delete menu, and only while the booking is
						// not uploaded; the action rows ignore long clicks.
						ListItem item = (ListItem) PictureView.this
								.getListView().getItemAtPosition(position);
						if (item.getType() == EItemType.itPicture) {
							if (mBookingState != EBookingState.bUploaded) {
								mLastSelectedPicture = position;
								PictureView.this.getListView()
										.showContextMenu();
							}
						}
						// Returning true consumes the long click in every case, including the
						// ignored rows.
						return true;
					}
				});
		// Registration is needed for showContextMenu above to trigger onCreateContextMenu.
		registerForContextMenu(this.getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		getMenuInflater().inflate(R.menu.general_context_menu, menu);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);		

		// Each row's data is cast to Picture, the action rows included; addItems later skips any
		// null entries when this list is restored.
		ArrayList<Picture> pictures = new ArrayList<Picture>();
		for (ListItem listItem : this.mAdapter.getTagsItems()) {
			pictures.add((Picture) listItem.getData());
		}
		savedInstanceState.putSerializable("Pictures", pictures);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are stored as string resources and parsed, and the same resources are used
		// when the activities are started.
		if (requestCode == Integer.valueOf(getString(R.string.request_code_picture_view_to_camera_app))) {
			// mFileName is null if the camera was never started from this instance, and then the
			// result is ignored.
			if (mFileName != null && resultCode == RESULT_OK) {
				mIsProcessingPicture = true;
				handleCameraPicture();
			}
		} else if (requestCode == Integer.valueOf(getString(R.string.request_code_picture_view_to_gallery_app))) {
			// A gallery result without an intent, or a cancelled one, leaves mIsProcessingPicture
			// unchanged.
			if (data != null && resultCode == RESULT_OK) {
				mIsProcessingPicture = true;
				this.handleGalleryPicture(data);
			}
		} else if (requestCode == Integer.valueOf(getString(R.string.request_code_picture_view_to_picturedetail_view))) {
			if (data != null && resultCode == RESULT_OK) {
				// Detail results are handled without setting mIsProcessingPicture, because any
				// file work there happens at once.
				handlePictureDetail(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Only picture rows are stored for replay; the action rows act at once and are never
		// postponed.
		if (position > 1) {
			mCurrentClickedListItem = new ClickedListItem();
			mCurrentClickedListItem.mListView = l;
			mCurrentClickedListItem.mView = v;
			mCurrentClickedListItem.mPosition = position;
			mCurrentClickedListItem.mId = id;
		}

		ListItem item = (ListItem) this.getListView().getItemAtPosition(
				position);
		// Position 0 requires a camera feature; otherwise only a toast is shown and nothing is
		// started.
		if (position == 0 && item != null) {
			if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				Toast.makeText(this, getString(R.string.error_message_no_camera_found), Toast.LENGTH_LONG).show();
			} else {
				Intent imageIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// If getNewFile returns null the camera is not started and mFileName keeps its old
				// value.
				File image = mApplication.getNewFile(null);
				if (image != null) {
					mFileName = image.getName();
					// The camera app writes straight into this file, so on return
					// handleCameraPicture only has to rebuild the same path from mFileName.
					Uri uriSavedImage = Uri.fromFile(image);
					imageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							uriSavedImage);
					startActivityForResult(
							imageIntent,
							Integer.parseInt(getString(R.string.request_code_picture_view_to_camera_app)));
				}
			}
		} else if (position == 1 && item != null) {
			// A chooser lets the user pick any app that can return content of an image type.
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(galleryIntent, 
							getString(R.string.picture_choose_picture)),
					Integer.parseInt(getString(R.string.request_code_picture_view_to_gallery_app)));
		} else {
			// A picture row opens the detail view with a serialized copy of its Picture; the
			// edited copy comes back in handlePictureDetail and is matched by UUID.
			if (!mIsProcessingPicture) {
				Intent theIntent = new Intent(this, PictureDetailView.class);
				Bundle bundle = new Bundle();
				Picture picture = (Picture) item
						.getData();
				bundle.putSerializable(INTENT_KEY_PICTUREDETAIL, picture);
				bundle.putSerializable(MainView.INTENT_KEY_BOOKING_STATE, mBookingState);
				theIntent.putExtras(bundle);

				startActivityForResult(
						theIntent,
						Integer.parseInt(getString(R.string.request_code_picture_view_to_picturedetail_view)));
				this.openTransition();
			} else {
				showWaitAnimation(null,
						getString(R.string.picture_loading_data));
				// The detail is opened later, by navigate() replaying mCurrentClickedListItem.
				mNavigationStatus = ENavigationStatus.nsItemClick;
			}
		}
	}

	@Override
	protected void onRestart() {
		// Clears any wait animation left showing when this view was left for another activity.
		removeWaitAnimation();
		if (mApplication.isDeviceCustomAnimationCompatible()) {
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// More than two rows means at least one picture exists, so the context-menu hint is added
		// once.
		if (!mShowsContextMenuInfo && this.mAdapter.getCount() > 2) {
			this.appendContextMenuInfo();
			setListAdapter(mAdapter);
		}
	}

	@Override
	protected void prepareIntent(Intent theIntent) {
		// Rows with null data are skipped; pictures that share a path overwrite one another, so
		// only the last one with that path is sent.
		for (ListItem listItem : mAdapter.getTagsItems()) {
			if (listItem.getData() != null) {
				Picture picture = (Picture) listItem.getData(); 
				theIntent.putExtra(picture.getPath(), picture);
			}
		}
	}

	private void addItems(TagsItemList thePictureItemList,
			ArrayList<Picture> thePictures) {
		// Null entries are skipped, which covers entries from rows without data in the saved list.
		for (Picture picture : thePictures) {
			if (picture != null) {
				ListItem item = new ListItem(EItemType.itPicture);
				// Without a description the file name becomes the title and the description shows
				// the unknown text; setPictureItemTexts uses the same rule.
				if (picture.getDescription() == null) {
					item.setLeftTitle(picture.getFileName());
					item.setLeftDescription(getString(R.string.common_unknown));
				} else {
					item.setLeftTitle(picture.getDescription());
					item.setLeftDescription(picture.getFileName());
				}
				try {
					// A missing picture file shows an error but the row is still added, without a
					// thumbnail.
					item.setThumbnail(createThumbnail(picture.getPath(), picture.getThumbnailPath(), picture.getThumbnailSize(this)));
				} catch (IOException e) {
					ModalDialog.showErrorDialog(this, R.string.error_message_picture_not_found, android.R.string.ok);
				}
				item.setChildrenStatus(new String());
				item.setData(picture);
				thePictureItemList.add(item);
			}
		}
	}

	/**
	 * Starts copying theInputStream into a new file named theFileName and returns that file at
	 * once, before any copy or dialog has finished; the result reaches
	 * mPictureAssistantHandler.onPictureWritten with theListItem, which fills the row in.
	 * theCompressFormat and theQuality are not used here. A null name returns null and nothing is
	 * copied.
	 */
	private File copyPictureFileToStorage(String theFileName,
			InputStream theInputStream,
			Bitmap.CompressFormat theCompressFormat,
			int theQuality,
			ListItem theListItem) {
		File pictureFile;
		File imagesFolder = new File(Environment.getExternalStorageDirectory(), "MobilRapport");
		// The result of mkdirs is ignored; an existing folder returns false here, which is the
		// usual case.
		imagesFolder.mkdirs();

		if (theFileName != null) {
			pictureFile = mApplication.getNewFile(theFileName);
			// An existing file with the same name leads to a dialog, and the copy waits for the
			// user's choice.
			if (pictureFile.exists()) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

				alertDialog.setTitle(getString(R.string.picture_question_file_already_exists_title));
				alertDialog.setMessage(getString(R.string.picture_question_file_already_exists));

				final File file = pictureFile;
				// Override copies the stream over the existing file, exactly as the no-conflict
				// branch does.
				alertDialog.setPositiveButton(getString(R.string.common_override),
						new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	PictureAssistant.copyPictureFile(
				            			file,
				            			theInputStream,
				            			mPictureAssistantHandler,
				            			theListItem);
				            }
				});

				alertDialog.setNegativeButton(getString(R.string.common_keep),
						new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	// Keep discards the selected stream and reports the existing file
				            	// as the written one, so the row shows the picture already on
				            	// disk.
				            	try {
				            		theInputStream.close();
				            	} catch (IOException e) {
				            	}
				            	mPictureAssistantHandler.onPictureWritten(file, theListItem, null);
				            }
		        });

				alertDialog.create();
				alertDialog.show();
			} else {
				PictureAssistant.copyPictureFile(
						pictureFile,
						theInputStream,
						this.mPictureAssistantHandler,
						theListItem);
			}
		} else {
			pictureFile = null;
		}

		return pictureFile;
	}

	/**
	 * Returns a theSize by theSize bitmap for a picture, using the cached thumbnail file when it
	 * decodes, or else building one from the source and caching it. The square output does not
	 * keep the source's aspect ratio. If the source cannot be decoded, null is returned.
	 */
	private Bitmap createThumbnail(String theSourcePath, String theThumbnailPath, int theSize) throws FileNotFoundException, IOException {
		Bitmap bitmap = null;

		if (theThumbnailPath != null) {
			bitmap = BitmapFactory.decodeFile(theThumbnailPath);
			if (bitmap != null) {
				return bitmap;
			}
		}

		// Reading only the bounds gives the size without loading the pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(theSourcePath, options);
		double bitmapWidth = options.outWidth;
		double bitmapHeight = options.outHeight;

		double targetWidth = theSize;
		double targetHeight = theSize;
		// Example: a 4000 by 3000 source with theSize 200 gives ceil(20.0) = 20 and ceil(15.0) =
		// 15.
		int widthSampleSize = (int) Math.ceil(bitmapWidth / targetWidth);
		int heightSampleSize = (int) Math.ceil(bitmapHeight / targetHeight);

		int actualSampleSize;
		// The larger factor wins, so both sides end up at or under theSize; 20 in the example.
		if (widthSampleSize > heightSampleSize) {
			actualSampleSize = widthSampleSize;
		} else {
			actualSampleSize = heightSampleSize;
		}

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = actualSampleSize;

		// EXIF orientation comes from the source file, because the pixels are stored unrotated.
		ExifInterface exif = new ExifInterface(theSourcePath);
		int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int rotationInDegrees = Converter.exifRotationToDegrees(rotation);
		Matrix matrix = new Matrix();
		if (rotation != 0f) {
			matrix.preRotate(rotationInDegrees);
		}

		bitmapOptions.inPurgeable = true;
		// Decoding with the sample size keeps memory low; a file that is not a picture returns
		// null, and the method then returns null.
		Bitmap original = BitmapFactory.decodeFile(theSourcePath, bitmapOptions);
		if (original != null) {
			// The subsampled image is stretched to an exact square, so the 200 by 150 result of
			// the example becomes 200 by 200.
			bitmap = Bitmap.createScaledBitmap(original, theSize, theSize, false);

			// Only when the converted angle is a right angle is the square rotated and cached; for
			// any other value the unrotated square is returned and no thumbnail file is written.
			if (rotationInDegrees == 0
					|| rotationInDegrees == 90
					|| rotationInDegrees == 180
					|| rotationInDegrees == 270) {
				
				Matrix m = new Matrix();
				m.postRotate(rotationInDegrees);

				bitmap = Bitmap.createBitmap(bitmap, 0, 0, theSize, theSize, m, false);

				// Written as JPEG at quality 90 so the next call can return early from the cached
				// path.
				if (theThumbnailPath != null) {
					File thumbnail = new File(theThumbnailPath);
					FileOutputStream fos = new FileOutputStream(thumbnail);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.close();
				}
			}
		}
		return bitmap;
	}

	private void deletePicture() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Set title
		alertDialogBuilder.setTitle(getString(R.string.picturedetail_delete_button_contentdescription))
		// Set dialog message
		   .setMessage(getString(R.string.picturedetail_delete_confirmation_question))
		   .setCancelable(false)
		   .setPositiveButton(getString(R.string.common_delete),
				  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The adapter index and the list position match, so the long-click
						// position selects the same row here.
						ListItem pictureItem = mAdapter.getItem(mLastSelectedPicture);
						if (pictureItem.getData() instanceof Picture) {
							Picture picture = (Picture) pictureItem.getData();
							picture.deleteFileData();
							mAdapter.remove(pictureItem);
							mModified = true;
							mMainModified = true;
						}
						// The selection is reset on both buttons, so a stale index is never used
						// for a later delete.
						mLastSelectedPicture = -1;
						// Two rows left means only the action rows remain, so the context-menu
						// hint is removed.
						if (mShowsContextMenuInfo && mAdapter.getCount() <= 2) {
							PictureView.this.removeContextMenuInfo();
						}
					}
				  })
		   .setNegativeButton(getString(R.string.default_cancel_button_no),
				  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mLastSelectedPicture = -1;
					}
				  });

		// Create alert dialog
		AlertDialog alert = alertDialogBuilder.create();

		// Show it
		alert.show();
	}

	private void handleBundle(TagsItemList thePictureItemList) {
		// Every Picture extra is taken, whatever its key, which matches prepareIntent keying
		// pictures by path.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			ArrayList<Picture> pictures = new ArrayList<Picture>();
			for (String key : keySet) {
				Serializable object = getIntent()
						.getSerializableExtra(key);
				// Pictures are added in the bundle's key-set order, which decides their row order.
				if (object != null && object instanceof Picture) {
					Picture receivedPicture = (Picture)object;
					if (receivedPicture != null) {
						pictures.add(receivedPicture);
					}
				} else if (key.equals(MainView.INTENT_KEY_BOOKING_STATE)) {
					if (object != null && object instanceof EBookingState) {
						mBookingState = (EBookingState) object;
					}
				}
			}
			// Runs even when no pictures were found, which leaves only the two action rows.
			this.addItems(thePictureItemList, pictures);
		}
	}

	private void handleCameraPicture() {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"MobilRapport");
		// The path is rebuilt from mFileName under the folder that copyPictureFileToStorage also
		// uses.
		File pictureFile = new File(dir, mFileName);

		ListItem item = new ListItem(EItemType.itPicture);
		// The row is added first and is still empty; the handler call below fills it with texts,
		// thumbnail and data.
		mAdapter.getTagsItems().add(item);

		// The camera has already written the file, so no copy is made and the file goes straight
		// to the shared callback.
		this.mPictureAssistantHandler.onPictureWritten(pictureFile, item, null);
	}

	private void handleGalleryPicture(Intent theIntent) {
		Uri uri = theIntent.getData();
		// An empty URI is ignored and mIsProcessingPicture stays set.
		if (uri != null && uri.toString().length() > 0) {
			InputStream inputStream;
			try {
				inputStream = getContentResolver().openInputStream(uri);
			} catch (FileNotFoundException e) {
				mIsProcessingPicture = false;
				ModalDialog.showErrorDialog(
						getString(R.string.error_message_picture_no_picture_selected),
						this);
				return;
			}

			// The display name from the content provider is the first choice for the file name.
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			String fileName = Constants.STRING_EMPTY;
			if (cursor != null) {
				cursor.moveToFirst();
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				fileName = baseFileName(cursor.getString(nameIndex));
				cursor.close();
			}
			// Without a usable display name, the last path segment of the URI is used.
			if (fileName == null || fileName.length() == 0) {
				String[] uriSplit = uri.getPath().split("/");
				if (uriSplit.length > 0) {
					fileName =  baseFileName(uriSplit[uriSplit.length - 1]);
				}
			}

			// Only read the image bounds to check that the selection is a picture
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			try {
				inputStream.close();
			} catch (IOException e) {
			}

			// The first stream was used up by the bounds check, so a fresh stream is opened for
			// the copy.
			InputStream inputStream2;
			try {
				inputStream2 = getContentResolver().openInputStream(uri);
			} catch (FileNotFoundException e) {
				mIsProcessingPicture = false;
				ModalDialog.showErrorDialog(
						getString(R.string.error_message_picture_no_picture_selected),
						this);
				return;
			}
			// A width and height of -1 mean the data did not decode as an image, and the selection
			// is rejected.
			if (options.outWidth != -1 && options.outHeight != -1) {
				ListItem item = new ListItem(EItemType.itPicture);
				// The returned file is not needed here; the handler receives the file together
				// with item.
				this.copyPictureFileToStorage(
						fileName,
						inputStream2,
						Bitmap.CompressFormat.JPEG,
						95,
						item);

				// The spinner and loading text mark the row as a placeholder until
				// onPictureWritten sets icon 0, the texts and the thumbnail.
				item.setLeftIconResourceId(mScalingIconAssistant.getSpinnerIcon());
				item.setLeftTitle(getString(R.string.picture_loading_data));

				mAdapter.getTagsItems().add(item);
				mModified = true;
				mMainModified = true;
				setListAdapter(mAdapter);
				getListView().invalidateViews();
			} else {
				// On rejection the second stream is closed, since nothing will read it.
				try {
					inputStream2.close();
				} catch (IOException e) {
				}
				mIsProcessingPicture = false;
				ModalDialog.showErrorDialog(
						getString(R.string.error_message_picture_no_picture_selected),
						this);
			}
		}
	}

	/**
	 * Keeps only the last path part of a name so the copy cannot land outside the picture folder;
	 * "." and ".." become empty, and null stays null.
	 */
	private static String baseFileName(String theName) {
		if (theName == null) {
			return null;
		}
		String name = new File(theName).getName();
		if (name.equals(".") || name.equals("..")) {
			return Constants.STRING_EMPTY;
		}
		return name;
	}

	private void handlePictureDetail(Intent theIntent) {
		Bundle bundle = theIntent.getExtras();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			for (String key : keySet) {
				// Only the detail key is read; any other extras in the result are ignored.
				if (key.equals(INTENT_KEY_PICTUREDETAIL)) {
					Picture picture = (Picture) theIntent
							.getSerializableExtra(key);
					if (picture != null) {
						for (ListItem listItem : mAdapter.getTagsItems()) {
							Picture listPicture = (Picture) listItem.getData();
							// Rows are matched by UUID, because the returned Picture is a
							// deserialized copy and not the object the row holds.
							if ((listPicture != null) && listPicture.getUUID().equals(picture.getUUID())) {
								// A picture marked deletable is dropped: its files are removed and
								// the row is queued for removal after the loop.
								if (picture.isDeletable()) {
									mDeletedPictures.add(listPicture);
									mDeletedListItems.add(listItem);
									picture.deleteFileData();
								} else {
									// Otherwise the row takes over the edited copy, and its XML is
									// written again so the change is stored.
									setPictureItemTexts(listItem, picture);
									listItem.setData(picture);	
									try {
										picture.writeXML();
									} catch (IOException e) {
										ModalDialog.showErrorDialog(
												this,
												R.string.error_message_picture_xml_io_error,
												android.R.string.ok);
									}
								}
								mModified = true;
								mMainModified = true;
							}
						}
						// Rows are removed only after the loop, because removing them while
						// iterating over the same list would break the iteration.
						for (ListItem listItem : mDeletedListItems) {
							mAdapter.getTagsItems().remove(listItem);
						}
						mDeletedListItems.clear();
					}
				}
			}
		}
		// The list is redrawn even when the result held nothing, which is harmless.
		getListView().invalidateViews();
	}

	private void initializeHandlers() {
		// The single callback for both camera and gallery pictures; every finished path ends in
		// navigate(), so postponed navigation still runs after a failure.
		mPictureAssistantHandler = new PictureAssistantHandler() {
			public void onPictureWritten(File theCopiedFile, ListItem theListItem, Exception theException) {
				// A copy failure shows the error and leaves the placeholder row in the list.
				if (theException != null) {
					ModalDialog.showErrorDialog(handleException(theException), PictureView.this);
					navigate();
				} else {
					if (theCopiedFile != null) {
						Picture picture;
						try {
							// Building the Picture from the file can fail; the row then keeps its
							// placeholder state.
							picture = new Picture(theCopiedFile);
						} catch (IOException e1) {
							ModalDialog.showErrorDialog(
									PictureView.this,
									R.string.error_message_picture_not_found,
									android.R.string.ok);
							navigate();
							return;
						}
						setPictureItemTexts(theListItem, picture);
						try {
							// Icon 0 removes the loading spinner that handleGalleryPicture set.
							theListItem.setLeftIconResourceId(0);
							theListItem.setThumbnail(createThumbnail(picture.getPath(), picture.getThumbnailPath(), picture.getThumbnailSize(PictureView.this)));
							theListItem.setChildrenStatus(new String());
						} catch (FileNotFoundException e) {
							ModalDialog.showErrorDialog(
									PictureView.this,
									R.string.error_message_picture_not_found,
									android.R.string.ok);
						} catch (IOException e) {
							ModalDialog.showErrorDialog(
									PictureView.this,
									R.string.error_message_picture_cannot_open,
									android.R.string.ok);
						}
						// Data is set even when the thumbnail failed, so the row still opens its
						// detail and is sent back in prepareIntent.
						theListItem.setData(picture);
						mModified = true;
						mMainModified = true;
						setListAdapter(mAdapter);
						getListView().invalidateViews();

						navigate();
					}
				}
			}
		};
	}

	/**
	 * Runs when processing ends; the flag is cleared before replaying, so the replayed call acts
	 * at once and is not postponed again.
	 */
	private void navigate() {
		// Carry out the navigation that was requested while a picture was being processed.
		if (mIsProcessingPicture) {
			mIsProcessingPicture = false;
			switch (mNavigationStatus) {
				case nsBack:
					mNavigationStatus = ENavigationStatus.nsNone;
					onBackPressed();
					break;
				case nsOk:
					mNavigationStatus = ENavigationStatus.nsNone;
					sendResponse(RESULT_OK, null);
					break;
				// Repeats the stored click, which now opens PictureDetailView because processing
				// is over.
				case nsItemClick:
					mNavigationStatus = ENavigationStatus.nsNone;
					onListItemClick(
							mCurrentClickedListItem.mListView,
							mCurrentClickedListItem.mView,
							mCurrentClickedListItem.mPosition,
							mCurrentClickedListItem.mId);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Starts the camera the same way as position 0 in onListItemClick; mFileName has to be set for
	 * the result to be accepted.
	 */
	private void openCamera() {
		Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File image = mApplication.getNewFile(null);
		if (image != null) {
			mFileName = image.getName();
			Uri uriSavedImage = Uri.fromFile(image);
			imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
			startActivityForResult(imageIntent, Integer.parseInt(getString(R.string.request_code_picture_view_to_camera_app)));
		}
	}

	/**
	 * Opens the same image chooser as position 1 in onListItemClick, with the gallery request
	 * code.
	 */
	private void openGallery() {
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(
						galleryIntent,
						getString(R.string.picture_choose_picture)),
						Integer.parseInt(getString(R.string.request_code_picture_view_to_gallery_app)));
	}

	/**
	 * Null arguments are ignored; otherwise the rule is the same as in addItems, with the file
	 * name used as title when there is no description.
	 */
	private void setPictureItemTexts(ListItem theItem, Picture thePicture) {
		if (theItem != null && thePicture != null) {
			if (thePicture.getDescription() == null) {
				theItem.setLeftTitle(thePicture.getFileName());
				theItem.setLeftDescription(getString(R.string.common_unknown));
			} else {
				theItem.setLeftTitle(thePicture.getDescription());
				theItem.setLeftDescription(thePicture.getFileName());
			}
		}
	}
}
