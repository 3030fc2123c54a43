/*
 * Turns a TagsItemList of ListItem entries into list rows: three separator kinds get their own
 * inflated layouts, and every other item fills the general row layout, whose fields are shown,
 * hidden and sized per item. All text, icon and separator sizes are multiplied by a user scaling
 * factor, which getView re-reads from shared preferences on each call. The list passed to the
 * constructor is the adapter's backing list and is also the list the search filter rewrites in
 * place. On its first search the filter keeps a snapshot, and every later search rebuilds the live
 * list from that snapshot. The first mKeepCount positions are never removed by a search.
 */
package com.calmevex.MobileRapport.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calmevex.MobileRapport.MobileRapport;
import com.calmevex.MobileRapport.R;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;

import java.util.List;

import sd.sdutils.Converter;
import sd.sdutils.EScalingFactor;

/**
 * Rows are built fresh on every getView, and the items come from the same TagsItemList instance
 * handed to ArrayAdapter, so in-place edits to mTagsItems show up after notifyDataSetChanged.
 */
public class ListItemAdapter extends ArrayAdapter<ListItem> {

    /**
     * Adapter-wide enabled flag, used by isEnabled, areAllItemsEnabled and the visibility of the
     * row arrow; signature and picture items ignore it.
     */
    private boolean    mEnabled = true;
    /**
     * Bound to the looper of the thread that builds the adapter; used only to start left-icon
     * animations after the current getView pass.
     */
    private Handler    mHandler = new Handler();

    /**
     * Number of leading positions that a search never removes; setKeepCount rejects negative
     * values, so this stays zero or more.
     */
    private int        mKeepCount         = 0;
    /**
     * Source of the scaling factor, opened in the constructor with mode 0 and read on each
     * getView.
     */
    private SharedPreferences mPreferences = null;

    private LayoutInflater mLayoutInflater = null;
    /**
     * Null until the first search publishes results, then a clone of the live list that each later
     * search restores from.
     */
    private TagsItemList mOriginalTagsItems = null;
    /**
     * The live list shown by the adapter; searches clear and refill it, and getTagsItems exposes
     * this same instance.
     */
    private TagsItemList mTagsItems         = null;

    /**
     * Default only; getView overwrites it before any calculate* helper runs, so every size
     * reflects the current preference.
     */
    private EScalingFactor mScalingFactor = EScalingFactor.sfSmall;

    /**
     * theTextViewResourceId is not used and 0 is passed to ArrayAdapter, which is harmless because
     * getView inflates its own layouts instead of relying on the adapter resource.
     */
    public ListItemAdapter(Context theContext, int theTextViewResourceId, TagsItemList theObjects) {
        super(theContext, 0, theObjects);
        mPreferences    = getContext().getSharedPreferences("MobileZeiterfassungPreferences", 0);
        mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTagsItems = theObjects;
        
    }

    /**
     * Reports only the adapter flag, even though isEnabled(int) can return true for signature and
     * picture items while the flag is false.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return mEnabled;
    }

    /**
     * A new Filter is created on each call, but each of them shares the adapter's snapshot, keep
     * count and live list.
     */
    @Override
    public Filter getFilter(){
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence theConstraint) {
                FilterResults result = new FilterResults();
                return result;
            }

            @Override
            protected void publishResults(CharSequence theConstraint, FilterResults theResults) {
                // The snapshot is taken only once, so each search starts from the full list and a
                // shorter or longer constraint both give correct results; items added to the live
                // list after that first search are not part of the snapshot and are dropped by the
                // next search.
                if (mOriginalTagsItems == null) {
                    mOriginalTagsItems = new TagsItemList(mTagsItems.getType(),mTagsItems.getCheckBoxActiveResourceId(),mTagsItems.getCheckBoxInactiveResourceId(),mTagsItems.getRadioButtonSelectedResourceId(),mTagsItems.getRadioButtonNotSelectedResourceId());
                    mOriginalTagsItems = (TagsItemList) mTagsItems.clone();
                }
                // The list must be rewritten before notifyDataSetChanged, so that the view
                // re-reads the filtered items.
                performSearch(theConstraint);
                notifyDataSetChanged();
            }

            // Restores the full list and then removes every searchable item whose joined texts do
            // not contain the constraint, ignoring case; an empty constraint matches every string,
            // so it brings back the whole snapshot.
            private void performSearch(CharSequence theConstraint) {
                // Both the constraint and the searched text are lowercased, which makes the match
                // case-insensitive, e.g. "Ab" finds "xAB".
                String searchItem = theConstraint.toString().toLowerCase();

                // create a list of the items to remove and in a second step remove these outside of the loop to avoid ConcurrentModificationException
                TagsItemList itemsToRemove = new TagsItemList(mTagsItems.getType(),mTagsItems.getCheckBoxActiveResourceId(),mTagsItems.getCheckBoxInactiveResourceId(),mTagsItems.getRadioButtonSelectedResourceId(),mTagsItems.getRadioButtonNotSelectedResourceId());

                // Locks the live list so that other code synchronizing on the same instance never
                // sees it half-restored or half-filtered.
                synchronized(mTagsItems) {
                    // Clearing and refilling from the snapshot undoes the previous search before
                    // the new one is applied.
                    mTagsItems.clear();

                    for(ListItem item : mOriginalTagsItems)
                        mTagsItems.add(item);

                    for(int i= 0; i < mTagsItems.size(); i++) {
                        // skip non deletable items
                        if(mKeepCount <= i) {
                            ListItem item = (ListItem) mTagsItems.get(i);

                            StringBuilder builder = new StringBuilder();
                            String        temp    = null;

                            // aggregate the string in which we look for matching results
                            temp = item.getLeftTitle();
                            if(temp != null)
                                builder.append(temp);
                            temp = item.getLeftDescription();
                            if(temp != null)
                                builder.append(temp);
                            temp = item.getRightTitle();
                            if(temp != null)
                                builder.append(temp);
                            temp = item.getRightDescription();
                            if(temp != null)
                                builder.append(temp);

                            // The four texts are joined with no separator, so a left title "ab"
                            // and a left description "cd" give "abcd", and the constraint "bc"
                            // matches across the two fields.
                            String searchSource = builder.toString().toLowerCase();

                            // Non-matching items are only collected here; they are removed after
                            // the loop so that the indices used by get(i) stay valid during the
                            // scan.
                            if(searchSource.contains(searchItem) == false)
                                itemsToRemove.add(item);

                        }
                    }

                    for(ListItem item : itemsToRemove) {
                        mTagsItems.remove(item);
                    }
                }
            }
        };
        return filter;
    }

    /**
     * Returns the live, possibly filtered list instance rather than a copy, so callers see and
     * change exactly what the adapter displays.
     */
    public TagsItemList getTagsItems(){
        return mTagsItems;
    }

    @Override
    public View getView(int thePosition, View theConvertView, ViewGroup theParent) {
        ListItem listItem = getItem(thePosition);
        View     result   = null;

        // The scaling factor is read again on each call, so a changed preference applies to the
        // next rows drawn without recreating the adapter.
        mScalingFactor = MobileRapportPreferences.getScalingFactor(mPreferences);

        // Each separator type returns its own inflated layout and skips all of the general row
        // setup below, including the enabled handling.
        if(listItem.getType() == EItemType.itSeparator) {
            result = createSeparatorBooking();
        } else if(listItem.getType() == EItemType.itSeparatorOrder) {
            result = createSeparatorOrder();
        }else if(listItem.getType() == EItemType.itSeperatorWage) {
            result = createSeparatorWage();
        }
        else {
            result = mLayoutInflater.inflate(R.layout.listitem, null);
            
            
            // set the background of the outer layout for pre ICS versions
            ViewGroup outerLayout = (ViewGroup) result.findViewById(R.id.adapter_general_white_background);

            
            // Only on platform versions before API 14 is the selector background applied by code;
            // newer versions keep the layout's own background.
            if (MobileRapport.SDK_VERSION < 14)
            {
            		if (outerLayout != null) outerLayout.setBackgroundResource(R.drawable.listitem_background_selector_pre_ics);
            }


            float notScalledMinimumHeight = Float.valueOf(result.getResources().getDimension(R.dimen.adapter_general_height));

            // scale the objects for the next predicate according to the user configuration
            float minimumHeight = notScalledMinimumHeight * mScalingFactor.getValueAsFloat();

            // If the item asks for more than the scaled minimum (say 100 against 90), the expanded
            // dimension is used as it stands, without the scaling factor.
            if(listItem.getMinHeight() > minimumHeight) {
                minimumHeight = Float.valueOf(result.getResources().getDimension(R.dimen.adapter_general_expanded_height));
            }

            if(listItem.getType() != EItemType.itSeparator) {
                // The minimum height is applied to both the row root and the inner background
                // layout so that the visible area also grows, not only the outer container.
                result.setMinimumHeight((int) minimumHeight);
            }

            if(outerLayout != null) {
                if(listItem.getType() != EItemType.itSeparator) {
                	outerLayout.setMinimumHeight((int) minimumHeight);
                }
            }

            // Texts are set first, then the large image, then the icons and selection markers;
            // each helper hides its own views when the item has no value for them.
            setTexts(listItem, result);
            setImage(listItem,result);
            setIcons(listItem, result);
            result.setVisibility(listItem.getVisibility());
            // The configured row is wrapped, so the view that the list receives, and that
            // setEnabled acts on below, is the wrapper.
            result = new SingleListItemView(result);

            // Disabled items are disabled on the wrapper itself, separately from the adapter-wide
            // isEnabled answer.
            if(listItem.getType() == EItemType.itDisabled) {
                result.setEnabled(false);
            }
        }

        return result;
    }

    /**
     * Not an adapter override; returns the same adapter-wide flag that setEnabled writes.
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean isEnabled(int theIndex) {
        if((getItem(theIndex).getType() == EItemType.itSignature) || (getItem(theIndex).getType() == EItemType.itPicture))
            return true;
        else
            return mEnabled;
    }

    /**
     * A null check status hides the right checkbox image entirely (GONE); true and false choose
     * the active and inactive images that the live list provides.
     */
    public void setCheckBoxRight(ListItem theItem, View theAdapter) {
        ImageView imageView = (ImageView) theAdapter.findViewById(R.id.adapter_general_checkbox_right);
        if(imageView != null) {
            if(theItem.getCheckStatus() != null) {
                imageView.setVisibility(ImageView.VISIBLE);
                if(theItem.getCheckStatus()) {
                    imageView.setImageResource(mTagsItems.getCheckBoxActiveResourceId());
                }
                else if(theItem.getCheckStatus()==false) {
                    imageView.setImageResource(mTagsItems.getCheckBoxInactiveResourceId());
                }
            }
            else {
                imageView.setVisibility(ImageView.GONE);
            }
        }
    }


    public void setEnabled(boolean theEnabled) {
        mEnabled = theEnabled;
    }

    /**
     * Negative counts are ignored and the previous value is kept; the count takes effect on the
     * next search.
     */
    public void setKeepCount(int theCount) {
        if(theCount >= 0) {
            mKeepCount = theCount;
        }
    }

    /**
     * Unlike the checkbox, a null status makes the radio button INVISIBLE so that it still keeps
     * its space in the row; bringToFront keeps a shown button above the views that overlap it.
     */
    public void setRadioButton(ListItem theItem, View theView) {
        ImageView imageView = (ImageView) theView.findViewById(R.id.adapter_radiobutton);
        if(imageView != null) {
            if(theItem.getCheckStatus() == null) {
                imageView.setVisibility(ImageView.INVISIBLE);
            }
            else {
                if(theItem.getCheckStatus()) {
                    imageView.setImageResource(mTagsItems.getRadioButtonSelectedResourceId());
                    imageView.setVisibility(ImageView.VISIBLE);
                }
                else {
                    imageView.setImageResource(mTagsItems.getRadioButtonNotSelectedResourceId());
                    imageView.setVisibility(ImageView.VISIBLE);
                }
                imageView.bringToFront();
            }
        }
    }

    /**
     * Description text in sp, e.g. 14 × 1.5 = 21 sp for a factor of 1.5.
     */
    private float calculateDescriptionTextSize() {
        return 14 * mScalingFactor.getValueAsFloat();
    }

    /**
     * Icon side length is 38 dp scaled and then converted to pixels, because it is written
     * straight into layout params, which take pixels.
     */
    private float calculateIconSize() {
        return Converter.dipToPixels(getContext(),38.0f * mScalingFactor.getValueAsFloat());
    }

    /**
     * Separator height is 30 dp scaled and converted to pixels for the same layout-params reason.
     */
    private float calculateListSeparatorHeight() {
        return Converter.dipToPixels(getContext(),30.0f * mScalingFactor.getValueAsFloat());
    }

    /**
     * Separator text in sp, e.g. 16 × 1.5 = 24 sp.
     */
    private float calculateListSeparatorTextHeight() {
        return 16 * mScalingFactor.getValueAsFloat();
    }

    /**
     * Title text in sp, e.g. 18 × 1.5 = 27 sp.
     */
    private float calculateTitleTextSize() {
        return 18 * mScalingFactor.getValueAsFloat();
    }

    /**
     * Sets the inner layout height and both separator text sizes from the scaled values; any of
     * the three views missing from the layout is just skipped.
     */
    private View createSeparatorBooking() {
        View separator = mLayoutInflater.inflate(R.layout.seperator, null);

        ViewGroup layout = (ViewGroup) separator.findViewById(R.id.inner_layout);
        if(layout != null) {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // The height is written into the existing params object in place; this works because
            // the view is not laid out yet when getView returns it.
            params.height = (int) calculateListSeparatorHeight();
        }

        TextView textView = (TextView) separator.findViewById(R.id.TextView01);
        if(textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,calculateListSeparatorTextHeight());
        }

        textView = (TextView) separator.findViewById(R.id.textView1);
        if(textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateListSeparatorTextHeight());
        }

        return separator;
    }

    /**
     * Same sizing as the booking separator, applied to the order separator layout.
     */
    private View createSeparatorOrder() {
        View separator = mLayoutInflater.inflate(R.layout.separator_order, null);

        ViewGroup layout = (ViewGroup) separator.findViewById(R.id.inner_layout);
        if(layout != null) {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = (int) calculateListSeparatorHeight();
        }

        TextView textView = (TextView) separator.findViewById(R.id.TextView01);
        if(textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,calculateListSeparatorTextHeight());
        }

        textView = (TextView) separator.findViewById(R.id.textView1);
        if(textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateListSeparatorTextHeight());
        }

        return separator;
    }

    /**
     * Same sizing as the booking separator, applied to the wage separator layout.
     */
    private View createSeparatorWage() {
        View separator = mLayoutInflater.inflate(R.layout.seperator_wage, null);

        ViewGroup layout = (ViewGroup) separator.findViewById(R.id.inner_layout);
        if(layout != null) {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = (int) calculateListSeparatorHeight();
        }

        TextView textView = (TextView) separator.findViewById(R.id.TextView01);
        if(textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,calculateListSeparatorTextHeight());
        }

        textView = (TextView) separator.findViewById(R.id.textView1);
        if(textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateListSeparatorTextHeight());
        }

        return separator;
    }

    /**
     * Setting both the line count and the maximum line count to the item's value fixes the field
     * at exactly that many lines, padding short text and cutting off long text.
     */
    private void setAdditionalDescription(ListItem theItem, View theAdapter, float theDescriptionTextSize) {
        TextView descriptionField = (TextView) theAdapter.findViewById(R.id.adapter_general_additional_description);
        if(descriptionField != null) {
            if(theItem.getAdditionalDescription() != null) {
                descriptionField.setTextSize(TypedValue.COMPLEX_UNIT_SP,theDescriptionTextSize);
                descriptionField.setText(theItem.getAdditionalDescription());
                descriptionField.setLines(theItem.getAdditionalDescriptionLinesCount());
                descriptionField.setMaxLines(theItem.getAdditionalDescriptionLinesCount());
                descriptionField.setVisibility(View.VISIBLE);
            }
            else {
                descriptionField.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The arrow is shown only when the item has a children status and the adapter is enabled, so a
     * disabled adapter never suggests that a row can be opened.
     */
    private void setArrow(ListItem theItem, View theAdapter) {
        ImageView imageView = (ImageView) theAdapter.findViewById(R.id.adapter_general_arrow_icon);
        if(imageView != null) {
            if(theItem.getChildrenStatus() != null && mEnabled) {
                imageView.setVisibility(ImageView.VISIBLE);
            }
            else {
                imageView.setVisibility(ImageView.GONE);
            }
        }

    }

    /**
     * A null status hides the checkbox; otherwise its checked state is taken from the item on
     * every bind.
     */
    private void setCheckBoxLeft(ListItem theItem, View theAdapter) {
        CheckBox checkBox = (CheckBox) theAdapter.findViewById(R.id.adapter_general_checkbox);
        if(checkBox != null) {
            if(theItem.getLeftCheckBoxStatus() != null) {
                checkBox.setVisibility(CheckBox.VISIBLE);
                checkBox.setChecked(theItem.getLeftCheckBoxStatus());
            }
            else {
                checkBox.setVisibility(CheckBox.GONE);
            }
        }
    }

    /**
     * Shown only for a non-null center description; an empty string still shows the field,
     * although setTexts may hide the whole center column.
     */
    private void setDescriptionCenter(ListItem theItem, View theAdapter, float theDescriptionTextSize) {
        TextView descriptionField = (TextView) theAdapter.findViewById(R.id.adapter_general_description_center);
        if(descriptionField != null) {
            if(theItem.getCenterDescription() != null) {
                descriptionField.setTextSize(TypedValue.COMPLEX_UNIT_SP,theDescriptionTextSize);
                descriptionField.setVisibility(View.VISIBLE);
                descriptionField.setText(theItem.getCenterDescription());
            }
            else {
                descriptionField.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown only for a non-null left description, sized with the scaled description text size.
     */
    private void setDescriptionLeft(ListItem theItem, View theAdapter, float theDescriptionTextSize) {
        TextView descriptionField = (TextView) theAdapter.findViewById(R.id.adapter_general_description_left);
        if(descriptionField != null) {
            if(theItem.getLeftDescription() != null) {
                descriptionField.setTextSize(TypedValue.COMPLEX_UNIT_SP,theDescriptionTextSize);
                descriptionField.setVisibility(View.VISIBLE);
                descriptionField.setText(theItem.getLeftDescription());
            }
            else {
                descriptionField.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown only for a non-null right description; for material and time-record items the right
     * column is also aligned to the left and vertically centered.
     */
    private void setDescriptionRight(ListItem theItem, View theAdapter, float theDescriptionTextSize) {
        TextView descriptionField = (TextView) theAdapter.findViewById(R.id.adapter_general_description_right);
        if(descriptionField != null) {
            if(theItem.getRightDescription() != null) {
            	
            	if(theItem.getType() == EItemType.itMaterial || theItem.getType() == EItemType.itTimeRecord)
            	{
            		LinearLayout linearLayout = (LinearLayout) theAdapter.findViewById(R.id.adapter_general_layout_right);
                	linearLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            	}
                descriptionField.setTextSize(TypedValue.COMPLEX_UNIT_SP, theDescriptionTextSize);
                descriptionField.setVisibility(View.VISIBLE);
                descriptionField.setText(theItem.getRightDescription());
            }
            else {
                descriptionField.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A resource id of 0 or less counts as no icon and hides the view; otherwise the icon becomes
     * a square of the scaled size.
     */
    private void setIconLeft(ListItem theItem, View theAdapter, float theIconSize) {
        ImageView imageView = (ImageView) theAdapter.findViewById(R.id.adapter_general_icon_left);
        if(imageView != null) {
            if(theItem.getLeftIconResourceId() > 0) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = (int) theIconSize;
                layoutParams.height = (int) theIconSize;

                imageView.setVisibility(ImageView.VISIBLE);
                imageView.setImageResource(theItem.getLeftIconResourceId());
                
                // Only a drawable whose class is exactly AnimationDrawable is started; subclasses
                // do not pass this equality check.
                if(imageView.getDrawable().getClass() == AnimationDrawable.class)
                {
                	final AnimationDrawable  myAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
                	// The start is posted instead of called directly, so it runs after the current
                	// getView call returns and the row can be attached to the list.
                	mHandler.post(new Runnable() { 
    	                @Override 
    	                public void run() {
    	                    myAnimationDrawable.start();
    	                }
    	            });
                }
                
             
            }
            else {
                imageView.setVisibility(ImageView.GONE);
            }
        }
    }
    
    /**
     * The large item image has no size override; it is shown when the item has a bitmap and hidden
     * (GONE) otherwise.
     */
    private void setImage(ListItem theItem,View theAdapter){
        ImageView imageView = (ImageView) theAdapter.findViewById(R.id.adapter_general_image);
        if(imageView != null) {
            Bitmap bitmap = theItem.getImage();
            if(bitmap != null) {
                imageView.setVisibility(ImageView.VISIBLE);
                imageView.setImageBitmap(bitmap);
            }
            else {
                imageView.setVisibility(ImageView.GONE);
            }
        }
    }

    /**
     * The live list's selection type decides the marker: the checkbox type hides the radio button
     * and sets the right checkbox, the radio type sets the radio button, and any other type hides
     * the radio button.
     */
    private void setIcons(ListItem theItem, View theAdapter){
        if(mTagsItems != null){

            if(ESelectionType.tiltCheckBoxType == mTagsItems.getType()){
                ImageView radioButton= (ImageView) theAdapter.findViewById(R.id.adapter_radiobutton);
                radioButton.setVisibility(ImageView.INVISIBLE);
                setCheckBoxRight(theItem,theAdapter);
            }
            else if(ESelectionType.tiltRadioButtonType == mTagsItems.getType()){
                setRadioButton(theItem,theAdapter);
            }
            else{
                ImageView radioButton= (ImageView) theAdapter.findViewById(R.id.adapter_radiobutton);
                radioButton.setVisibility(ImageView.INVISIBLE);
            }
        }
        // Thumbnail and left icon share the same scaled square size.
        float iconSize = calculateIconSize();
        setThumbnail(theItem,theAdapter,iconSize);
        setIconLeft(theItem, theAdapter, iconSize);
        setCheckBoxLeft(theItem, theAdapter);
        setArrow(theItem, theAdapter);
    }

    /**
     * The children count is shown when it is not null, using the scaled description text size.
     */
    private void setIndicator(ListItem theItem, View theAdapter, float theDescriptionTextSize) {
        TextView descriptionField = (TextView) theAdapter.findViewById(R.id.adapter_general_indicator);
        if(descriptionField != null) {
            if(theItem.getChildrenItemCount() != null) {
                descriptionField.setTextSize(TypedValue.COMPLEX_UNIT_SP,theDescriptionTextSize);
                descriptionField.setVisibility(View.VISIBLE);
                descriptionField.setText(theItem.getChildrenItemCount());
            }
            else {
                descriptionField.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one table row for each key/value pair, with the key right-aligned and the value
     * left-aligned so that they meet in the middle; a null list hides and empties the table.
     */
    private void setTableEntries(ListItem theItem, View theView) {

    	TableLayout layout = (TableLayout) theView.findViewById(R.id.adapter_general_layout_mapping);

        if(layout != null) {
            List<Pair<String,String>> listEntries = theItem.getTableEntries();

            if(listEntries != null) {
                // Old rows are removed first so that binding the same view again does not add the
                // pairs twice.
                layout.removeAllViews();
                layout.setVisibility(View.VISIBLE);

                for(Pair<String,String> pair: listEntries) {
                    // A width of 0 together with a weight sum of 1 lets the row share its width by
                    // weight instead of a fixed width.
                    TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(0,TableLayout.LayoutParams.WRAP_CONTENT);

                    TableRow newRow = new TableRow(layout.getContext());
                    newRow.setLayoutParams(rowLayoutParams);
                    newRow.setOrientation(TableRow.HORIZONTAL);
                    newRow.setGravity(Gravity.LEFT);
                    newRow.setWeightSum(1);

                    TextView keyTextView = new TextView(newRow.getContext());
                    keyTextView.setGravity(Gravity.RIGHT);
                    keyTextView.setSingleLine(true);
                    keyTextView.setHorizontallyScrolling(false);
                    keyTextView.setTextAppearance(keyTextView.getContext(), android.R.style.TextAppearance_Small);
                    keyTextView.setTextColor(keyTextView.getResources().getColor(android.R.color.black));
                    keyTextView.setText(pair.first);
                    newRow.addView(keyTextView);

                    TextView valueTextView = new TextView(newRow.getContext());
                    valueTextView.setGravity(Gravity.LEFT);
                    valueTextView.setSingleLine(true);
                    valueTextView.setHorizontallyScrolling(false);
                    valueTextView.setTextAppearance(keyTextView.getContext(), android.R.style.TextAppearance_Small);
                    valueTextView.setTextColor(valueTextView.getResources().getColor(android.R.color.black));
                    valueTextView.setText(pair.second);
                    newRow.addView(valueTextView);

                    layout.addView(newRow);
                }
            }
            else {
                layout.setVisibility(View.GONE);
                layout.removeAllViews();
            }
        }
    }

    /**
     * Titles use the title size and descriptions, the indicator and the lower time fields use the
     * description size; all are worked out once from the current scaling factor.
     */
    private void setTexts(ListItem theItem, View theView) {
        float titleTextSize = calculateTitleTextSize();
        float descriptionTextSize = calculateDescriptionTextSize();
        setTitleLeft(theItem, theView, titleTextSize);
        setDescriptionLeft(theItem, theView, descriptionTextSize);
        setTitleCenter(theItem, theView, titleTextSize);
        setDescriptionCenter(theItem, theView,descriptionTextSize);
        setTitleRight(theItem, theView, titleTextSize);
        setDescriptionRight(theItem, theView, descriptionTextSize);
        setIndicator(theItem, theView, descriptionTextSize);
        setTableEntries(theItem,theView);
        setAdditionalDescription(theItem,theView,descriptionTextSize);
        setTimeUpperLeft(theItem, theView, titleTextSize);
        setTimeUpperRight(theItem, theView, titleTextSize);
        setTimeLowerLeft(theItem, theView, descriptionTextSize);
        setTimeLowerRight(theItem, theView, descriptionTextSize);

        // A column is hidden only when both its title and its description are null or empty; the
        // center and right columns are looked up only when the left column layout exists.
        LinearLayout layout = (LinearLayout) theView.findViewById(R.id.adapter_general_layout_left);
        if(layout != null) {
            if((theItem.getLeftDescription() != null && theItem.getLeftDescription().length() != 0) || (theItem.getLeftTitle() != null && theItem.getLeftTitle().length() != 0)) {
                layout.setVisibility(LinearLayout.VISIBLE);
            }
            else {
                layout.setVisibility(LinearLayout.GONE);
            }

            layout = (LinearLayout) theView.findViewById(R.id.adapter_general_layout_center);
            if((theItem.getCenterDescription() != null && theItem.getCenterDescription().length() != 0) || (theItem.getCenterTitle() != null && theItem.getCenterTitle().length() != 0)) {
                layout.setVisibility(LinearLayout.VISIBLE);
            }
            else {
                layout.setVisibility(LinearLayout.GONE);
            }

            layout = (LinearLayout) theView.findViewById(R.id.adapter_general_layout_right);
            if((theItem.getRightDescription() != null && theItem.getRightDescription().length() != 0) || (theItem.getRightTitle() != null && theItem.getRightTitle().length() != 0)) {
                layout.setVisibility(LinearLayout.VISIBLE);
            }
            else {
                layout.setVisibility(LinearLayout.GONE);
            }

        }
    }

    /**
     * Like the left icon, the thumbnail is a square of the scaled icon size; a null thumbnail
     * hides the view.
     */
    private void setThumbnail(ListItem theItem, View theAdapter, float theThumbnailSize) {
        ImageView imageView = (ImageView) theAdapter.findViewById(R.id.adapter_general_thumbnail);
        if(imageView != null) {
            Bitmap bitmap = theItem.getThumbnail();
            if(bitmap != null) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = (int) theThumbnailSize;
                layoutParams.height = (int) theThumbnailSize;

                imageView.setVisibility(ImageView.VISIBLE);
                imageView.setImageBitmap(theItem.getThumbnail());
            }
            else {
                imageView.setVisibility(ImageView.GONE);
            }
        }
    }

    /**
     * Each of the four time setters first makes the shared time table visible, so the table
     * container shows even when all four time values are null.
     */
    private void setTimeLowerLeft(ListItem theItem, View theAdapter, float theTextSize) {
        setTimeTableVisible(theAdapter);

        TextView textView = (TextView) theAdapter.findViewById(R.id.adapter_general_time_lower_left);
        if(textView != null) {
            if(theItem.getTimeLowerLeft() != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,theTextSize);
                textView.setText(theItem.getTimeLowerLeft());
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    private void setTimeLowerRight(ListItem theItem, View theAdapter, float theTextSize) {
        setTimeTableVisible(theAdapter);

        TextView textView = (TextView) theAdapter.findViewById(R.id.adapter_general_time_lower_right);
        if(textView != null) {
            if(theItem.getTimeLowerRight() != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,theTextSize);
                textView.setText(theItem.getTimeLowerRight());
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only ever makes the time table visible; nothing in this adapter hides it again.
     */
    private void setTimeTableVisible(View theAdapter) {
        ViewGroup layout = (ViewGroup) theAdapter.findViewById(R.id.adapter_general_time_table_layout);

        if(layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Upper time fields use the title size, while the lower ones get the description size from
     * setTexts.
     */
    private void setTimeUpperLeft(ListItem theItem, View theAdapter, float theTextSize) {
        setTimeTableVisible(theAdapter);

        TextView textView = (TextView) theAdapter.findViewById(R.id.adapter_general_time_upper_left);
        if(textView != null) {
            if(theItem.getTimeUpperLeft() != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,theTextSize);
                textView.setText(theItem.getTimeUpperLeft());
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    private void setTimeUpperRight(ListItem theItem, View theAdapter, float theTextSize) {
        setTimeTableVisible(theAdapter);

        TextView textView = (TextView) theAdapter.findViewById(R.id.adapter_general_time_upper_right);
        if(textView != null) {
            if(theItem.getTimeUpperRight() != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,theTextSize);
                textView.setText(theItem.getTimeUpperRight());
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown only for a non-null center title; setTexts then decides on the visibility of the
     * center column as a whole.
     */
    private void setTitleCenter(ListItem theItem, View theAdapter,
            float theTitleTextSize) {
        TextView titleField = (TextView) theAdapter.findViewById(R.id.adapter_general_title_center);
        if(titleField != null) {
            if(theItem.getCenterTitle() != null) {
                titleField.setTextSize(TypedValue.COMPLEX_UNIT_SP,theTitleTextSize);
                titleField.setVisibility(View.VISIBLE);
                titleField.setText(theItem.getCenterTitle());
            }
            else {
                titleField.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown only for a non-null left title, which is also one of the four texts that the search
     * matches against.
     */
    private void setTitleLeft(ListItem theItem, View theAdapter, float theTitleTextSize) {
        TextView titleField = (TextView) theAdapter.findViewById(R.id.adapter_general_title_left);

        if(titleField != null) {
            if(theItem.getLeftTitle() != null) {
                titleField.setTextSize(TypedValue.COMPLEX_UNIT_SP,theTitleTextSize);
                titleField.setVisibility(View.VISIBLE);
                titleField.setText(theItem.getLeftTitle());
            }
            else {
                titleField.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown only for a non-null right title, which the search also matches against.
     */
    private void setTitleRight(ListItem theItem, View theAdapter, float theTitleTextSize) {
        TextView titleField = (TextView) theAdapter.findViewById(R.id.adapter_general_title_right);
        if(titleField != null) {
            if(theItem.getRightTitle() != null) {
                titleField.setTextSize(TypedValue.COMPLEX_UNIT_SP,theTitleTextSize);
                titleField.setVisibility(View.VISIBLE);
                titleField.setText(theItem.getRightTitle());
            }
            else {
                titleField.setVisibility(View.GONE);
            }
        }
    }
}
