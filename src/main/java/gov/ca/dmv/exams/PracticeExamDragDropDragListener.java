/*
 * Handles drag events for the drop slots of an image-matching question. The dragged image view
 * arrives as the drag's local state. On a drop into a different slot it is moved there, or swapped
 * with the image already in that slot, and the question proxy is then asked to recheck
 * correctness. Enter, exit and end events switch the slot's background between highlighted and
 * normal.
 */
package gov.ca.dmv.exams;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gov.ca.dmv.R;

class PracticeExamDragDropDragListener implements View.OnDragListener {
	
	Drawable enterShape;
	Drawable normalShape;
	Context context;
	PracticeExamImageMatchingQuestionProxy questionProxy;

	public PracticeExamDragDropDragListener() {
		
	}
	
	
	public PracticeExamDragDropDragListener(Context context, PracticeExamImageMatchingQuestionProxy questionProxy) {
		this.context = context;
		this.questionProxy = questionProxy;
		
		enterShape = ResourcesCompat.getDrawable(context.getResources(), R.drawable.dragdrop_shape_entered, null);
		normalShape = ResourcesCompat.getDrawable(context.getResources(), R.drawable.dragdrop_shape, null);
		
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onDrag(View v, DragEvent event) {
		boolean result = false;

		int action = event.getAction();

		switch (action) {

		case DragEvent.ACTION_DROP:

			View view = (View) event.getLocalState();
			// The image's current parent is the slot it is being dragged from.
			ViewGroup homeTarget = (ViewGroup) view.getParent();
			ViewGroup dropTarget = (ViewGroup)v;

			if (homeTarget != dropTarget) {
			
				// An empty slot takes a plain move; a slot with more than one child rejects the
				// drop.
				if (dropTarget.getChildCount() == 0) {

					homeTarget.removeView(view);
					dropTarget.addView(view);

					questionProxy.updateQuestionCorrect();
					
				} else if (dropTarget.getChildCount() == 1) {
					
					View currentChild = dropTarget.getChildAt(0);
					
					// swap the dragged image with the one already in the drop target
					if (currentChild instanceof ImageView) {
						dropTarget.removeView(currentChild);
						homeTarget.addView(currentChild);
						
						homeTarget.removeView(view);
						dropTarget.addView(view);

						questionProxy.updateQuestionCorrect();
					}
				} else {
					// Returns false, reporting the drop as not handled.
					return result;
				}

			}

			break;
			
		case DragEvent.ACTION_DRAG_ENTERED:

			v.setBackgroundResource(R.drawable.dragdrop_shape_entered);

			break;

		case DragEvent.ACTION_DRAG_EXITED:
			
			v.setBackgroundResource(R.drawable.dragdrop_shape);

			break;

		case DragEvent.ACTION_DRAG_ENDED:

			v.setBackgroundResource(R.drawable.dragdrop_shape);

			break;

		default:

			break;

		}

		// Every other path, including ignored event types, returns true, which keeps this view
		// receiving the rest of the drag's events.
		result = true;

		return result;
	}
}
