/*
 * Suggests users to tag while a comment is typed and keeps the comment's tag data in step with the
 * EditText it watches. The filter finds the last "@" before the cursor, records where it is and
 * what follows it, and narrows the users by name, email or login; getView bolds and colors the
 * matched part of each row. Picking a row calls onAddTag, which writes the tag's placeholder into
 * the comment's unparsed text and rewrites the EditText. onTextChanged applies each typed edit to
 * the same unparsed text, and afterTextChanged bolds the tagged ranges. The filter's lastAtIndex
 * and lastMatchText are shared state, so a click relies on a filter pass having run first.
 */
package com.dornevan.components.taskmanagement.adpaters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;

import androidx.core.content.ContextCompat;

import com.google.common.base.Strings;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.databinding.ItemAutoCompleteCommentUserBinding;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.TaskResourceCommentTag;
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.StringUtils;
import com.dornevan.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter that suggests users to tag while typing a comment after an "@".
 */
public class AutoCompleteCommentUserAdapter extends ArrayAdapter<PlannableUser> implements TextWatcher, AdapterView.OnItemClickListener {

    //the inflater
    private final LayoutInflater mInflater;

    /**
     * The original list of values (for the filter).
     */
    private final List<PlannableUser> mOriginalValues;

    /**
     * The filter.
     */
    private final ArrayFilter mFilter;
    
    /**
     * Watched for edits; the filter reads its cursor, and updateEditTextText overwrites its text.
     */
    private final EditText mEditText;
    
    /**
     * Holds the normalized item text
     * used for matching the search word.
     */
    private final StringBuilder searchStrb;
    
    /**
     * used to append the item colors
     */
    private final SpannableStringBuilder listItemSpanBuilder;
    
    /**
     * The color used to highlight some text
     */
    private final int highlightColor;
    
    /**
     * Comment being composed, with its tags; replaced by newComment and diffed against the
     * EditText on every edit.
     */
    private TaskResourceComment comment;

	/**
	 * Constructor
	 */
	public AutoCompleteCommentUserAdapter(Context context, List<PlannableUser> models, EditText et) {
		super(context, R.layout.item_auto_complete_comment_user, models);
		
		// Master copy the filter searches. It is synchronized because performFiltering runs on a
		// worker thread while setItems may change the list on the UI thread.
		mOriginalValues = Collections.synchronizedList(new ArrayList<PlannableUser>(models));
		
        //the inflater
		mInflater = LayoutInflater.from(context);
        
        mEditText = et;
        
        mFilter = new ArrayFilter(this);
        
        searchStrb = new StringBuilder();
        
        listItemSpanBuilder = new SpannableStringBuilder();
        
        highlightColor = ContextCompat.getColor(context, R.color.cyanea_primary_dark);
        
        // Must run before the listener is added, since onTextChanged reads comment.getText() at
        // once.
        newComment();
        
        et.addTextChangedListener(this);
	}
	
	/**
	 * Clear the existing list and set it with the new items.
	 * @param newItems A list of models.
	 * Can be empty but not null.
	 */
	public void setItems(List<PlannableUser> newItems) {
		// Both the master list and the shown list are replaced, so the next filter pass searches
		// the new users.
		mOriginalValues.clear();
		mOriginalValues.addAll(newItems);

		clear();
		addAll(mOriginalValues);
		notifyDataSetChanged();
	}
	
	/**
	 * Takes a temporary id from the comment manager and swaps in an empty comment; the EditText is
	 * not cleared here.
	 */
	public TaskResourceComment newComment() {
		final long newCommentId = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, mInflater.getContext()).getNextTempCommentId();
		comment = new TaskResourceComment();
		comment.setCommentID(newCommentId);
		return comment;
	}
	
	public TaskResourceComment getComment() {
		// Tags are normalized on each read, so callers get the comment in its normalized form.
		comment.normalizeTags();
		return comment;
	}
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ItemAutoCompleteCommentUserBinding holder;
		View view;
		
		// Recycled rows keep their binding as a view tag keyed by the layout id.
		if (convertView == null) {
            holder = ItemAutoCompleteCommentUserBinding.inflate(mInflater, parent, false);
            view = holder.getRoot();
            view.setTag(R.layout.item_auto_complete_comment_user, holder);
        } else {
            view = convertView;
            holder = (ItemAutoCompleteCommentUserBinding) view.getTag(R.layout.item_auto_complete_comment_user);
        }

		// The separator is hidden only on the last row.
		ViewUtils.setVisible(holder.sep, position != (getCount() - 1));
		
		
		final PlannableUser user = getItem(position);

		if (null != user) {
			final String formatted = user.toFilterableCommentString();
			
			listItemSpanBuilder.clear();
			listItemSpanBuilder.clearSpans();
			listItemSpanBuilder.append(formatted);
			
			// Written by the filter; lowercased and starting with "@", or null when nothing
			// matched.
			final String lastMatchText = mFilter.lastMatchText;
			
			if (null != lastMatchText && lastMatchText.length() > 0) {
				final String searchWord = lastMatchText.startsWith("@") ? lastMatchText.substring(1) : lastMatchText;
				
				searchStrb.setLength(0);
				// Match offsets found in this normalized copy are used directly as span offsets in
				// formatted.
				searchStrb.append(StringUtils.normalizeString(formatted));
				
				final String normalizeSearchWord = StringUtils.normalizeString(searchWord);
				final int length = normalizeSearchWord.length();
				int startIndex = 0;
				
				// Steps one character past each hit, so overlapping hits are all marked. Example:
				// "an" in "anna hannah" is found at 0 and 6, giving spans 0–2 and 6–8.
				while (true) {
			        startIndex = searchStrb.indexOf(normalizeSearchWord, startIndex);
			        
			        if (-1 == startIndex) {
			            break;
			        }
			        //Highlight the searchWord
			        listItemSpanBuilder.setSpan(new ForegroundColorSpan(highlightColor), startIndex, startIndex + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			        listItemSpanBuilder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			        startIndex += 1;
			    }

				searchStrb.setLength(0);
			}

			holder.showText.setText(listItemSpanBuilder);
			listItemSpanBuilder.clear();
			listItemSpanBuilder.clearSpans();
		} else {
			holder.showText.setText("");
		}

		return view;
	}
	
	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// nothing
	}

	//========================= implements TextWatcher
	
	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Both sides go through the same transform so the diff compares like with like.
		final String newText = TaskResourceComment.unparseSomeCharacters(s.toString());
		final String oldText = TaskResourceComment.unparseSomeCharacters(comment.getText());
		
		// Example: old "hello", new "helXlo". Front is "hel", back is "lo", so startIndex 3,
		// oldCharCount 0, newCharCount 1, and addedText is "X".
		String front = Strings.commonPrefix(newText, oldText);
		final String back = Strings.commonSuffix(newText.replace(front, ""), oldText.replace(front, ""));
		
		int startIndex = 0, oldCharCount = 0, newCharCount = 0;

		// Identical texts leave every count at zero, so nothing below runs.
		if (newText.equals(front) && newText.equals(back)) {
			// (nothing was deleted or added)
		} else {
			startIndex = front.length();
			final String oldBreak = oldText.substring(startIndex, oldText.length() - back.length());
			oldCharCount = oldBreak.length();
			final String newBreak = newText.substring(startIndex, newText.length() - back.length());
			newCharCount = newBreak.length();
		}
		
		if (newCharCount != 0 || oldCharCount != 0)
		{
			final String addedText = newText.substring(startIndex, startIndex + newCharCount);
			
			final TaskResourceComment.Mapping[] textMappings = comment.getUnparsedTextMappings();
			
			int tagIndex = -1;
			int unparsedIndex = 0;
			int parsedIndex = 0;
			
			// Walks the segments, subtracting each displayed length from startIndex and adding its
			// unparsed length to unparsedIndex. It stops at a tagged segment whose displayed text
			// extends past the offset, or at any segment whose unparsed length reaches it.
			for (int i = 0; i < textMappings.length; i++) {
				final TaskResourceComment.Mapping textMapping = textMappings[i];
				final int parsedLength = textMapping.getParsedText().length();
				final int unparsedLength = textMapping.getUnparsedText().length();
				
				if ((textMapping.hasTag()) && startIndex < parsedLength || (startIndex <= unparsedLength)) {
					tagIndex = i;
					parsedIndex = startIndex;
					break;
				}
						
				startIndex -= parsedLength;
				unparsedIndex += unparsedLength;
			}
						
			final StringBuilder unparsedText = new StringBuilder();
			
			// Rebuilds the unparsed text. A tagged segment hit by the edit is written as its
			// displayed text and its tag is removed, so editing inside a tag turns it back to
			// plain text. The id is read between the placeholder's first and last characters; a
			// non-numeric id is skipped.
			for (int i = 0; i < textMappings.length; i++) {
				if (tagIndex == i && textMappings[i].hasTag()) {
					unparsedText.append(textMappings[i].getParsedText());
					try {
						final int tagId = Integer.parseInt(textMappings[i].getUnparsedText().substring(1, textMappings[i].getUnparsedText().length() - 1));
						comment.removeTag(tagId);
					} catch (NumberFormatException e) {
						//Nothing
					}
				} else {
					unparsedText.append(textMappings[i].getUnparsedText());
				}
			}

			// Swaps the old characters for the typed ones at the segment's unparsed start plus the
			// offset within it.
			unparsedText.replace(unparsedIndex + parsedIndex, unparsedIndex + parsedIndex + oldCharCount, addedText);
						
			comment.setUnparsedText(unparsedText.toString());
		}
	}
	
	/**
	 * called when a new user tag is added
	 * @param tag the tagged user
	 * @param start start index
	 * @param end length of the text to replace
	 */
	private void onAddTag(PlannableUser tag, int start, int end) {
		// new tags get a position below every existing one
		int lastTagPosition = -1;
		
		for (TaskResourceCommentTag aTag : comment.getTags()) {
			if (aTag.getPosition() <= lastTagPosition) {
				lastTagPosition = aTag.getPosition() - 1;
			}
		}
		
		final TaskResourceCommentTag newTag = new TaskResourceCommentTag(comment, tag, lastTagPosition);
		comment.setTag(newTag);
		final TaskResourceComment.Mapping[] textMappings = comment.getUnparsedTextMappings();
		
		// Defaults past the end, so if no segment matches, no tag is flattened.
		int tagIndex = textMappings.length;
		int parsedIndex = 0;
		int unparsedIndex = 0;
		
		// Same walk as onTextChanged with the roles of the names swapped: parsedIndex sums
		// unparsed lengths and unparsedIndex is the offset left in the hit segment.
		for (int i = 0; i < textMappings.length; i++) {
			final int parsedLength = textMappings[i].getParsedText().length();
			final int unparsedLength = textMappings[i].getUnparsedText().length();
			
			if ((textMappings[i].hasTag()) && start < parsedLength || (start <= unparsedLength)) {
				tagIndex = i;
				unparsedIndex = start;
				break;
			}
					
			start -= parsedLength;
			parsedIndex += unparsedLength;
		}
		
		final StringBuilder unparsedText = new StringBuilder();
		
		for (int i = 0; i < textMappings.length; i++) {
			// Unlike onTextChanged, the flattened tag is not removed from the comment here.
			if (tagIndex == i && textMappings[i].hasTag()) {
				unparsedText.append(textMappings[i].getParsedText());
			} else {
				unparsedText.append(textMappings[i].getUnparsedText());
			}
		}
		// Replaces the "@query" text with the placeholder. Example: "hi @jo" gives start 3 and end
		// 3, so characters 3–6 become the placeholder.
		unparsedText.replace(parsedIndex + unparsedIndex, parsedIndex + unparsedIndex + end, newTag.getPlaceholder());
		comment.setUnparsedText(unparsedText.toString());
		
		
		// setText fires this adapter's own TextWatcher; once the EditText matches
		// comment.getText(), the diff finds no change.
		updateEditTextText();
	}

	private void updateEditTextText() {
		if (null != mEditText) {
			// Keeps the cursor at the same distance from the end. Length 10 with cursor 8 leaves 2
			// from the back; a new length of 15 puts the cursor at 13.
			final int textLength = mEditText.getText().length();
			final int selectEndIndex = mEditText.getSelectionEnd();
			final int posFromBack = textLength - selectEndIndex;
			mEditText.setText(comment.getText());
			final int newIndex = mEditText.getText().length() - posFromBack;
			mEditText.setSelection(newIndex);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Styles only when the field and the comment have equal lengths, so mapping offsets line
		// up with the Editable. Tagged ranges get bold; StyleSpans over plain ranges are removed.
		if (s.length() == comment.getText().length()) {
			final TaskResourceComment.Mapping[] textMappings = comment.getUnparsedTextMappings();
			int parsedIndex = 0;

			for (TaskResourceComment.Mapping textMapping : textMappings) {
				if (textMapping.hasTag()) {
					s.setSpan(new StyleSpan(Typeface.BOLD), parsedIndex, parsedIndex + textMapping.getParsedText().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					final StyleSpan[] spans = s.getSpans(parsedIndex, parsedIndex + textMapping.getParsedText().length(), StyleSpan.class);
					if (null != spans && spans.length > 0) {
						for (StyleSpan span : spans) {
							s.removeSpan(span);
						}
					}
				}
				parsedIndex += textMapping.getParsedText().length();
			}
		}

		LogUtils.d("afterTextChanged", s.toString());
	}
	/**
	 * Custom Filter implementation for text auto completion.
	 */
	private class ArrayFilter extends Filter {

		/**
		 * Written in performFiltering on the worker thread and read on the UI thread by getView
		 * and onItemClick.
		 */
		private int lastAtIndex = -1;
		private String lastMatchText = null;

		private final AutoCompleteCommentUserAdapter adapter;

		public ArrayFilter(AutoCompleteCommentUserAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults filterResults = new FilterResults();

			if (constraint != null 
					&& constraint.length() > 0
					&& null != adapter.mEditText) {
				
				final String unparsedString = constraint.toString();

				final int selectionEnd = adapter.mEditText.getSelectionEnd();

				// Only text up to the cursor counts, clamped to the constraint's length.
				final int compLength = Math.min(selectionEnd, unparsedString.length());
				final String leadingString = unparsedString.substring(0, compLength);

				final int atIndex = leadingString.lastIndexOf("@");
				
				// Needs at least one character after the "@"; otherwise the state is reset below.
				if (atIndex > -1 && compLength > (atIndex + 1)) {
					// Offset of the "@" after the same transform the comment text uses, as
					// onAddTag expects.
					lastAtIndex = TaskResourceComment.unparseSomeCharacters(unparsedString.substring(0, atIndex)).length();
					lastMatchText = unparsedString.substring(atIndex, compLength).toLowerCase();

					final String query = StringUtils.normalizeString(lastMatchText.substring(1));
					// Snapshot, so a concurrent setItems cannot disturb the loop.
					final List<PlannableUser> list = new ArrayList<>(adapter.mOriginalValues);

					final int count = list.size();
					final ArrayList<PlannableUser> newValues = new ArrayList<>();

					for (int i=0; i<count; i++) {
						final PlannableUser user = list.get(i);

						final String name = user.getName();
						final String email = user.getEmail();
						final String login = user.getLogin();

						// Matches if any non-null field contains the query after normalization.
						if (
								(null != name && StringUtils.normalizeString(name).contains(query))
								|| (null != email && StringUtils.normalizeString(email).contains(query))
								|| (null != login && StringUtils.normalizeString(login).contains(query))
								) {
							newValues.add(user);
						}
					}

					filterResults.values = newValues;
					filterResults.count = newValues.size();
				}
			}

			// With no "@" context the result is empty and both fields are cleared, which stops
			// highlighting and makes onItemClick pass -1 and -1.
			if (null == filterResults.values) {
				filterResults.values = new ArrayList<>();
				filterResults.count = 0;
				lastAtIndex = -1;
				lastMatchText = null;
			}

			return filterResults;
		}
		
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return super.convertResultToString(resultValue);
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread and replaces the shown items with the filtered ones.
			adapter.clear();
			adapter.addAll((List<PlannableUser>) results.values);
			adapter.notifyDataSetChanged();
		}
		
	};

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getAdapter() instanceof AutoCompleteCommentUserAdapter) {
			final AutoCompleteCommentUserAdapter adapter = (AutoCompleteCommentUserAdapter)parent.getAdapter();
			final PlannableUser user = adapter.getItem(position);
			// The length includes the "@", so the whole typed mention is replaced; it is -1 when
			// there is no query.
			final int matchLength = (null != adapter.mFilter.lastMatchText ? adapter.mFilter.lastMatchText.length() : -1);
			adapter.onAddTag(user, adapter.mFilter.lastAtIndex, matchLength);
		}
	}
}
