/*
 * Presents a sorting question where each item is put into one of up to three groups, and then
 * grades those choices. addAnswerButton runs the setup in a fixed order. restoreUserResponses
 * reads the stored response, and renderRightColumn builds the group row below the prompt.
 * addChoiceViews then lays out the items below that row, and restoreResponses replays the saved
 * assignments. Every clickable TextView carries an OptionTag: currentSlot is the group the user
 * chose and answerIndex is the correct group. The shared click listener edits these tags,
 * gradeAnswer compares them, and saveResponse writes them out as a list of 1-based groups.
 */
package app.quiz.question.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.VocabDatabase;
import bc.leg.us.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

public class GroupSortView extends QuestionView {

	public GroupSortView(Context context, int width, int height, AnswerListener answerListener, QuestionCallback callback, View rootLayout, Question question) {
		super(context, width, height, answerListener, callback, rootLayout, question);

	}

	/**
	 * Per-view state stored as the view's tag. fromChoice marks a group header and choiceIndex is
	 * that group's number. For items, answerIndex is the correct group and currentSlot is the
	 * current group, with -1 meaning none.
	 */
	public class OptionTag{

		public boolean fromChoice;
		public int choiceIndex = -1;
		public int answerIndex = -1;
		public int currentSlot = -1;
	}

	public LinearLayout choiceRow;


	/**
	 * One horizontal row per line of items; each child is an inflated wrapper holding tv_group and
	 * img_status.
	 */
	public ArrayList<LinearLayout> groupRows;

	/**
	 * Item wrappers in question-body order. shuffleChoices shuffles only a copy, so entry i here
	 * always matches entry i of a saved response.
	 */
	public ArrayList<View> slotViews;

	/**
	 * Group headers in choiceIndex order, so choiceViews.get(g) is group g; restoreResponses
	 * relies on this.
	 */
	public ArrayList<View> choiceViews;
	/**
	 * Group picked by the last group click and waiting for an item; -1 when none is waiting.
	 */
	public int selectedGroup = -1;

	public boolean hasPriorResponse;

	/**
	 * Set once the user assigns an item through the listener; gradeAnswer and saveResponse persist
	 * only when it is true.
	 */
	public boolean answerChecked = false;

	/**
	 * The last clicked group or item, restyled when a different view is clicked next.
	 */
	public TextView selectedView;

	public LayoutInflater inflater; 
	{

		// Instance initializers run after the superclass constructor returns, so this reads the
		// context left by that constructor.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public void toggleAnswer(){

		super.toggleAnswer();

		// Toggles between showing the correct groups and the user's own state
		if (highlighted = !highlighted){
			int numRows = groupRows.size();
			for(int ri = 0; ri < numRows; ++ri){
				LinearLayout row = groupRows.get(ri);
				int numItems = row.getChildCount();
				for(int ci = 0; ci < numItems; ++ci){
					View v = row.getChildAt(ci);
					TextView tv_group = (TextView) v.findViewById(R.id.tv_group);
					ImageView iv_status = (ImageView) v.findViewById(R.id.img_status);

					// Colors come from answerIndex, not currentSlot, so the user's assignments
					// survive and reappear when the toggle is switched off.
					OptionTag ot = (OptionTag) tv_group.getTag();
					styleGroupView(ot.answerIndex, tv_group);

					iv_status.setVisibility(View.INVISIBLE);
					tv_group.setTextColor(Color.WHITE);
					callback.onHintChanged(true);
				}			}
		}
		else{

			// Keeps the assignments and restores neutral styling; a played question is then
			// regraded so its icons and the user's colors come back.
			resetSlots(false);
			if(question.getPlayStatus() == true){
				gradeAnswer(questionIndex);
			}
			callback.onAnswered();
				callback.onHintChanged(false);
		}
	}

	@Override
	public void addAnswerButton() {
		super.addAnswerButton();

		// Views already exist on later calls, so only grading is repeated.
		if(initialized){
			gradeAnswer(questionIndex);
			return;
		}
		// Order matters: hasPriorResponse must be known before restoreResponses, promptView must
		// exist for renderRightColumn's BELOW rule, and choiceRow must exist for addChoiceViews.
		restoreUserResponses();

		renderPrompt();
		renderRightColumn();

		addChoiceViews();
		restoreResponses();

		initialized = true;
	}

	/**
	 * Returns every item to the neutral look and clears its status icon; currentSlot is cleared
	 * only when forgetAssignments is true.
	 */
	public final void resetSlots(boolean forgetAssignments){
		int numRows = groupRows.size();
		for(int ri = 0; ri < numRows; ++ri){
			LinearLayout row = groupRows.get(ri);
			int numItems = row.getChildCount();
			for(int ci = 0; ci < numItems; ++ci){
				View v = row.getChildAt(ci);
				TextView tv_group = (TextView) v.findViewById(R.id.tv_group);
				OptionTag ot = (OptionTag) tv_group.getTag();
				if(forgetAssignments == true){
					ot.currentSlot = -1;
				}
				ImageView iv_status = (ImageView) v.findViewById(R.id.img_status);
				tv_group.setBackgroundResource(R.drawable.bg_shape_reorder);
				tv_group.setTextColor(Color.BLACK);
				iv_status.setImageBitmap(null);
			}
		}
	}
	public final void clearWrongAnswers(){
		boolean wrongFound = false;
		boolean rightFound = false;
		int numRows = groupRows.size();
		for(int ri = 0; ri < numRows; ++ri){
			LinearLayout row = groupRows.get(ri);
			int numItems = row.getChildCount();
			for(int ci = 0; ci < numItems; ++ci){
				View v = row.getChildAt(ci);
				TextView tv_group = (TextView) v.findViewById(R.id.tv_group);
				OptionTag ot = (OptionTag) tv_group.getTag();
				// An item in the wrong group, or in no group, loses its assignment and styling; a
				// correctly placed item keeps both.
				if(ot.currentSlot != ot.answerIndex){
					ot.currentSlot = -1;
					tv_group.setBackgroundResource(R.drawable.bg_shape_reorder);
					tv_group.setTextColor(Color.BLACK);
					wrongFound = true;


				}
				else{
					rightFound = true;
				}
				ImageView iv_status = (ImageView) v.findViewById(R.id.img_status);
				iv_status.setImageBitmap(null);
			}
		}
		// When every item is right, both conditions hold and onCheckAllowed is called twice; with
		// no items at all, only this call happens.
		if(!wrongFound){
			callback.onCheckAllowed();
		}
		if(rightFound){
			callback.onCheckAllowed();
		}
	}
	
	public final void restoreResponses(){
		String str_responses = question.getUserResponses();
		// Replays only for a played question with a real prior response, or while the answer is
		// shown.
		if (((hasPriorResponse == true) && (question.getPlayStatus() == true)) || this.isAnswerShown()){
			str_responses = str_responses.replaceAll("\"","");
			str_responses = str_responses.replaceAll("\\[", "");
			str_responses = str_responses.replaceAll("\\]", "");
			// The first alternative always wins, so "1, 0, 3" splits into "1", " 0", " 3"; the
			// trim below removes the spaces.
			String[] arr_res = str_responses.split("(,)|(, )");
			for(int i =0;i<arr_res.length;i++){

				int int_slot_val = 0;
				if(arr_res[i].length() > 0){
					int_slot_val = Integer.parseInt(arr_res[i].toString().trim());
				}

				// A value of g > 0 means 1-based group g; 0 or an empty entry leaves item i
				// unassigned. A value above the number of groups would fail at choiceViews.get.
				if ((choiceViews.size() > 0) && (int_slot_val > 0))
				{


					TextView itemView = slotViews.get(i).findViewById(R.id.tv_group);
					OptionTag itemTag = (OptionTag) itemView.getTag();
					// Example: stored 3 becomes currentSlot 2 and selects choiceViews.get(2), the
					// third group.
					int_slot_val--;
					itemTag.currentSlot = int_slot_val;
					itemView.setTag(itemTag);
					TextView groupView =  (TextView) choiceViews.get(int_slot_val);

					if(groupView != null)
					{
						// Replays the slot and group clicks without the click sound
						itemView.setSoundEffectsEnabled(false);
						groupView.setSoundEffectsEnabled(false);



						// An item click with no group waiting selects the item, and the group
						// click then assigns it through the listener. If the question is played,
						// the listener returns at once, so the direct currentSlot assignment above
						// is what restores it.
						itemView.performClick();
						groupView.performClick();
					}
				}
				else{

					TextView itemView = slotViews.get(i).findViewById(R.id.tv_group);
					OptionTag itemTag = (OptionTag) itemView.getTag();
					itemTag.currentSlot = -1;
					itemView.setTag(itemTag);

				}
			}
			callback.onReplayRequested();
		}
	}

	// Valid groups are 0, 1 and 2; any other value means unassigned
	public final void styleGroupView(int group, TextView tv_group){

		// Background follows the group number. Text color changes only for items: black when
		// unassigned, white when in a group. Headers keep their own text color.
		if(group == 0){
			tv_group.setBackgroundResource(R.drawable.bg_group_1);
		}
		else if(group == 1){
			tv_group.setBackgroundResource(R.drawable.bg_group_2);
		}
		else if(group == 2){
			tv_group.setBackgroundResource(R.drawable.bg_group_3);
		}
		else{
			tv_group.setBackgroundResource(R.drawable.bg_shape_reorder);
		}
		OptionTag ot = (OptionTag) tv_group.getTag();
		if(ot.fromChoice == false)
		{
			if(ot.currentSlot == -1){
				tv_group.setTextColor(Color.BLACK);
			}
			else{
				tv_group.setTextColor(Color.WHITE);
			}
		}

	}

	public final void shuffleChoices(){
		// Only the rows are refilled in a shuffled order; slotViews keeps the items' order, which
		// saved responses follow.
		ArrayList<View> shuffled = new ArrayList<View>(slotViews);
		// Rows are refilled from the shuffled copy, numColumns views per row.
		Collections.shuffle(shuffled);
		String layout = question.getOptionsLayout();
		int numColumns = 1;

		if(layout.equalsIgnoreCase("3col")){
			numColumns = 3;
		} else if(layout.equalsIgnoreCase("2col")){
			numColumns = 2;
		}

		int choiceIndex = 0;

		int numRows = groupRows.size();
		
		for(int rowIndex = 0; rowIndex < numRows; ++rowIndex){
			
			LinearLayout currentRow = groupRows.get(rowIndex);
			currentRow.removeAllViews();
			for(int i =0;i<numColumns;i++){

				try {
					
			
				View view = shuffled.get(choiceIndex);
				// A view may still sit in a later row that has not been cleared yet, and addView
				// throws if a child already has a parent.
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					parent.removeView(view);
				}
				currentRow.addView(view);
				} catch (IndexOutOfBoundsException e)
				{
					e.printStackTrace();
					break;
				}
				++choiceIndex;
			}
		}
	}

	public View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			OptionTag curOT = (OptionTag) v.getTag();
			// Once a question is played (graded), clicks are ignored until resetQuestion or
			// resetResponses clears the status.
			if(question.getPlayStatus() == true)
			{
				return;
			}
			TextView curTV =  (TextView) v;
			curTV.setTextColor(Color.WHITE);
			if(selectedView != null){
				OptionTag priorOT = (OptionTag) selectedView.getTag();
				// Returns a previously selected item to black text unless the same item was
				// clicked again.
				if(!priorOT.fromChoice){
					if(((TextView) v).equals(selectedView)){
						selectedView.setTextColor(Color.WHITE);
					}
					else{
						selectedView.setTextColor(Color.BLACK);
					}
				}
			}
			if(curOT.fromChoice){
				// A group was clicked
				selectedGroup = curOT.choiceIndex;
				if(selectedView != null){
					OptionTag priorOT = (OptionTag) selectedView.getTag();
					// Item first, then group: the item takes this group. The header's tag also
					// receives currentSlot, and the selection is cleared.
					if(!priorOT.fromChoice){
						// Assign the previously selected item to this group
						curOT.currentSlot = selectedGroup;
						priorOT.currentSlot = selectedGroup;
						styleGroupView(selectedGroup, selectedView);
						selectedView.setTag(priorOT);
						selectedGroup = -1;
						selectedView = null;
						callback.onCheckAllowed();
						callback.onAnswered();
						
						answerChecked = true;
					}
					else{ //Clicked two choice
						styleGroupView(priorOT.choiceIndex,  selectedView);
					}
					if(selectedGroup == 0){
						v.setBackgroundResource(R.drawable.bg_group_selected_1);
					} else if(selectedGroup == 1){
						v.setBackgroundResource(R.drawable.bg_group_selected_2);
					} else if(selectedGroup == 2){
						v.setBackgroundResource(R.drawable.bg_group_selected_3);
					}

				}
				// After an assignment, selectedGroup is -1, so no highlight is applied.
				// selectedView still becomes this group, so the next item click only selects that
				// item and repaints the group normally.
				if(selectedGroup == 0){
					v.setBackgroundResource(R.drawable.bg_group_selected_1);
				} else if(selectedGroup == 1){
					v.setBackgroundResource(R.drawable.bg_group_selected_2);
				} else if(selectedGroup == 2){
					v.setBackgroundResource(R.drawable.bg_group_selected_3);
				}
				selectedView = curTV;

			}
			// An item was clicked
			else{
				// Put the item into the selected group
				if(selectedGroup != -1){
					curOT.currentSlot = selectedGroup;
					styleGroupView(selectedGroup, (TextView) v);
					v.setTag(curOT);

					
					answerChecked = true;
					callback.onCheckAllowed();
					callback.onAnswered();
					
					if(selectedView != null){
						OptionTag priorOT = (OptionTag) selectedView.getTag();
						if(priorOT.fromChoice){

							styleGroupView(priorOT.choiceIndex,  selectedView);
						}

					}
					selectedGroup = -1;
					selectedView = null;
				}
				// Restore the previously selected view and select this item
				else{
					// No group waiting: the previous selection goes back to its normal look, by
					// its group or neutral for an item, and by its own color for a group.
					if(selectedView != null){
						OptionTag priorOT = (OptionTag) selectedView.getTag();
						if(!priorOT.fromChoice){
							if(priorOT.currentSlot != -1)
							{
								styleGroupView(priorOT.currentSlot, selectedView);
							}
							else
							{
								selectedView.setBackgroundResource(R.drawable.bg_shape_reorder);
							}
						}
						else{
							styleGroupView(priorOT.choiceIndex,  selectedView);
						}
					}
					// Selected background by the item's current group
					if(curOT.currentSlot == -1){
						v.setBackgroundResource(R.drawable.bg_group_selected);
					} else if(curOT.currentSlot == 0){
						v.setBackgroundResource(R.drawable.bg_group_selected_1);
					} else if(curOT.currentSlot == 1){
						v.setBackgroundResource(R.drawable.bg_group_selected_2);
					} else if(curOT.currentSlot == 2){
						v.setBackgroundResource(R.drawable.bg_group_selected_3);
					}

					selectedView = (TextView) v;
				}
			}
		}
	};

	// Marks each item correct or wrong and records the result
	@Override
	public boolean gradeAnswer(int questionIndex) {

		// Nothing is graded until the user has assigned something in this session or the question
		// is already played.
		if(answerChecked == false && question.getPlayStatus() == false){
			return false;
		}
		boolean isWrongAnswer = false;
		int numRows = groupRows.size();
		for(int ri = 0; ri < numRows; ++ri){
			LinearLayout row = groupRows.get(ri);
			int numItems = row.getChildCount();
			for(int ci = 0; ci < numItems; ++ci){
				View v = row.getChildAt(ci);
				TextView tv_group = (TextView) v.findViewById(R.id.tv_group);
				ImageView iv_status = (ImageView) v.findViewById(R.id.img_status);
				OptionTag ot = (OptionTag) tv_group.getTag();

				if(ot.answerIndex == ot.currentSlot){
					iv_status.setImageResource(R.drawable.correct);
				}
				else{
					iv_status.setImageResource(R.drawable.wrong);
					isWrongAnswer = true;
				}
				// Read-only views keep the verdict icons hidden unless the answer is being shown.
				if(readOnly && ! isAnswerShown())
				{
					iv_status.setVisibility(View.INVISIBLE);
				}	
				else
				{
					iv_status.setVisibility(View.VISIBLE);
					styleGroupView(ot.currentSlot, tv_group);
				}

			}
		}

		if(isWrongAnswer){
			playIncorrectSound();
			submitted = false;
			question.isCorrect = false;
		}
		else{
			playCorrectSound();
			submitted = true;
			question.isCorrect = true;
		}
		// Marking the question played locks the click listener until a reset.
		question.setPlayStatus(true);
		callback.onCheckBlocked();
		((QuestionSelectListener) context).onQuestionSelected(this.questionIndex);

		// Persists the graded assignments through saveResponse.
		if(answerChecked == true)
		{
			this.saveResponse();
		}

		return true;
	}

	@Override
	public void addChoiceViews(){

		// Items are 7% of the view height, truncated to an int before any rounding.
		float height = (int) (viewHeight * 0.07F);

		String layout = question.getOptionsLayout();

		int numColumns = 1;
		if(layout.equalsIgnoreCase("3col")){
			numColumns = 3;
		} else if(layout.equalsIgnoreCase("2col")){
			numColumns = 2;
		}
		ArrayList<BaseElement> questionBody = question.getQuestionBody();
		// Example: 7 items in 3 columns need ceil(7 / 3) = 3 rows.
		int numRows = (int) Math.ceil((double) questionBody.size() / numColumns);

		groupRows = new ArrayList<LinearLayout>(numRows);

		slotViews = new ArrayList<View>();

		LinearLayout groupMainRow = new LinearLayout(context);
		groupMainRow.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(groupMainRow);

		for(int i = 0; i < numRows; ++i){
			LinearLayout row = new LinearLayout(context);
			groupRows.add(row);
			groupMainRow.addView(row);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					viewWidth, LinearLayout.LayoutParams.FILL_PARENT );
			row.setLayoutParams(params);

		}

		// With viewWidth 720, two columns give 324 px items, while one or three columns give 201
		// px; the spacing is 14 px.
		int itemWidth = (int) Math.floor(numColumns==2 ? viewWidth * 0.45F : viewWidth * 0.28F);
		int itemHeight = (int) Math.ceil(height);
		int spaceBetweenAnswers = (int ) (viewWidth * 0.02F );

		// The first answer must be a JsonArray with one 1-based group per body element, because
		// answers[i] is read for every item. Example: ["2","1","3"] gives answerIndex 1, 0, 2.
		Object firstAnswer = question.getAnswers().get(0);
		double [] answers = null;
		if(firstAnswer instanceof JsonElement){
			JsonArray ca = (JsonArray) firstAnswer;
			answers = new double[(int)ca.size()];
			
			for (int i=0;i<ca.size();i++){
				
				answers[i] = Double.parseDouble(ca.get(i).getAsString());
			}
		}
		for (int i = 0; i<questionBody.size(); ++i){

			// Integer division fills rows left to right; with 3 columns, item 4 goes in row 1.
			LinearLayout groupRow = groupRows.get((int) (i / numColumns));
			groupRow.setGravity(Gravity.CENTER);

			RelativeLayout rl = new RelativeLayout(context);

			// With attachToRoot true, inflate returns rl, so v, each slotViews entry and each row
			// child is this wrapper.
			View v = inflater.inflate(R.layout.item_group, rl, true);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

			params.setMargins(spaceBetweenAnswers, spaceBetweenAnswers, spaceBetweenAnswers, 0);
			TextView text = (TextView) v.findViewById(R.id.tv_group);

			OptionTag tag = new OptionTag();
			tag.fromChoice = false;
			tag.answerIndex = (int) answers[i] - 1;

			text.setTag(tag);
			text.setOnClickListener(clickListener);

			text.setGravity(Gravity.CENTER);
			text.setBackgroundResource(R.drawable.bg_shape_reorder);
			// Smaller text for three columns at 720 px width
			if(numColumns == 3 && viewWidth == 720){
				text.setTextAppearance(context, android.R.style.TextAppearance_Small);
			}
			else{
				text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			}

			text.setText(questionBody.get(i).getData());

			groupRow.addView(v);
			text.setLayoutParams(params);

			slotViews.add(v);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Relies on renderRightColumn having created choiceRow with its id.
		params.addRule(RelativeLayout.BELOW, choiceRow.getId() );

		groupMainRow.setLayoutParams( params );
	}


	// Builds the row of groups below the prompt
	@Override
	public void renderRightColumn(){

		choiceViews = new ArrayList<View>();

		// Group headers are 8.5% of the view height.
		int rowHeight = (int) (viewHeight * 0.085F);
		rowHeight = (int) Math.ceil(rowHeight);
		choiceRow = new LinearLayout(context);

		// The fixed id is the anchor that addChoiceViews uses to place the items below this row.
		choiceRow.setId( 3232);

		rootLayout.addView(choiceRow);


		ArrayList<BaseElement> choiceElements = question.getChoice();

		// With viewWidth 720, the widths are 144, 216 and 288, with 18 px spacing. Adding two
		// inner margins and the row's two side margins, 648 + 36 + 36 = 720.
		int firstChoiceWidth = (int) (viewWidth * .2F);

		int secondChoiceWidth = (int) (viewWidth*.3F);

		int thirdChoiceWidth = (int) (viewWidth*.4F);
		int choiceSpacing = (int) (viewWidth*.1F / 4);

		// Exactly three groups get the fixed 20/30/40% widths. Otherwise equal weights are used,
		// but only indexes 0 and 1 receive layout params and colors, which suits two groups.
		if(choiceElements.size() == 3){
			for(int i = 0; i < choiceElements.size(); ++i){
				BaseElement choiceElement = choiceElements.get(i);
				final TextView tv = new TextView(context);
				tv.setText(choiceElement.getData());
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(16);

				OptionTag tag = new OptionTag();
				tag.fromChoice = true;
				tag.choiceIndex = i;				

				tv.setTag(tag);

				choiceRow.addView(tv);

				tv.setOnClickListener(clickListener);
				choiceViews.add(tv);

				if(i == 0)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(firstChoiceWidth, rowHeight);
					params.setMargins(0, choiceSpacing, 0, choiceSpacing);
					tv.setBackgroundResource(R.drawable.bg_group_1);
					tv.setPadding(10, 10, 10, 10);
					tv.setLayoutParams(params);
				}
				else if(i == 1)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(secondChoiceWidth, rowHeight);
					params.setMargins(choiceSpacing, choiceSpacing, 0, choiceSpacing);
					tv.setBackgroundResource(R.drawable.bg_group_2);
					tv.setPadding(10, 10, 10, 10);
					tv.setLayoutParams(params);
				}
				else if(i == 2)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thirdChoiceWidth, rowHeight);
					params.setMargins(choiceSpacing, choiceSpacing, 0, choiceSpacing);
					tv.setBackgroundResource(R.drawable.bg_group_3);
					tv.setPadding(10, 10, 10, 10);
					tv.setLayoutParams(params);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Relies on renderPrompt having created promptView; the same params are reapplied
				// on each pass.
				params.addRule(RelativeLayout.BELOW, promptView.getId() );
				params.setMargins(choiceSpacing,0,choiceSpacing,0);

				choiceRow.setLayoutParams( params );
			}

		}
		else{
			for(int i = 0; i < choiceElements.size(); ++i){
				BaseElement choiceElement = choiceElements.get(i);
				final TextView tv = new TextView(context);
				tv.setOnClickListener(clickListener);
				choiceViews.add(tv);



				tv.setText(choiceElement.getData());
				tv.setGravity(Gravity.CENTER);

				OptionTag tag = new OptionTag();
				tag.fromChoice = true;
				tag.choiceIndex = i;				

				tv.setTag(tag);

				tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				tv.setTextColor(Color.WHITE);

				if(i == 0)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, rowHeight, 1f);
					tv.setBackgroundResource(R.drawable.bg_group_1);

					tv.setPadding(10, 10, 10, 10);
					params.setMargins(0, choiceSpacing, 0, choiceSpacing);
					tv.setLayoutParams(params);
				}
				else if(i == 1)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, rowHeight, 1f);
					params.setMargins(choiceSpacing, choiceSpacing, 0, choiceSpacing);
					tv.setBackgroundResource(R.drawable.bg_group_2);
					tv.setPadding(10, 10, 10, 10);
					tv.setLayoutParams(params);
				}

				choiceRow.addView(tv);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, promptView.getId());
				params.setMargins(choiceSpacing,0,choiceSpacing,0);

				choiceRow.setLayoutParams(params);
			}
		}

	}

	// Checks whether a stored response with at least one assignment exists
	@Override
	public void restoreUserResponses(){
		super.restoreUserResponses();

		String str_responses = question.getUserResponses();
		// Uses the same stripping and split as restoreResponses.
		str_responses = str_responses.replaceAll("\"","");
		str_responses = str_responses.replaceAll("\\[", "");
		str_responses = str_responses.replaceAll("\\]", "");

		String[] arr_res = str_responses.split("(,)|(, )");
		boolean hasSelection = false;
		for(String str : arr_res)
		{
			// Any entry other than "0" counts as an assignment. Example: "[0, 0, 2]" gives true
			// and "[0,0]" gives false.
			if(!str.trim().equalsIgnoreCase("0"))
			{
				hasSelection = true;
			}
		}
		// An empty response splits to one "" entry, which sets hasSelection, but the length test
		// then yields false.
		if(str_responses != null && str_responses.length() > 0 && hasSelection )
		{
			hasPriorResponse = true;

		}
		else
		{
			hasPriorResponse = false;
		}
	}

	@Override
	public void resetQuestion(){

		super.resetQuestion();

		// Clears the played status so clicks work again, shows the items in a new order, and
		// forgets every assignment.
		question.setPlayStatus(false);
		shuffleChoices();
		resetSlots(true);
		
	}
	
	@Override
	public void resetResponses()
	{

		super.resetResponses();
		// Unlocks the question but keeps correctly placed items, so only wrong ones must be
		// redone.
		question.setPlayStatus(false);
		clearWrongAnswers();
	}

	// Stores the current group of every item (1-based, 0 for none) as the user response
	@Override
	public void saveResponse()
	{

		super.saveResponse();

		// Built in slotViews order, so a shuffled display does not change the saved order.
		List<Integer> arr_slt = new ArrayList<Integer>(slotViews.size());
		for(int i = 0; i<slotViews.size();i++) {
			GroupSortView.OptionTag itemTag = (GroupSortView.OptionTag) slotViews.get(i).findViewById(R.id.tv_group).getTag();
			Integer slt = itemTag.currentSlot;
			// Example: currentSlots 1, -1, 2 give "[2, 0, 3]"; List.toString produces the form
			// that the restore methods parse.
			arr_slt.add(slt+1);

		}

		Log.v(GroupSortView.class.getName(), arr_slt.toString());

		// The database write happens only when not read-only; a read-only view updates just the
		// in-memory question. Nothing is stored unless answerChecked is set.
		if(!readOnly && answerChecked){
			new VocabDatabase(context).saveUserResponse(question.getqID(), question.gettID(), arr_slt.toString(), this.isSubmitted());
			question.setUserResponses(arr_slt.toString());
		}
		else if(answerChecked){
			question.setUserResponses(arr_slt.toString());
		}

	}


}
