package gov.ca.dmv.exams;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts dragging the touched image as soon as it is pressed. The image itself is the drag's
 * local state, which PracticeExamDragDropDragListener moves on a drop; it stays visible meanwhile.
 */
class PracticeExamDragDropTouchListener implements View.OnTouchListener {

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The clip data is empty; the dragged view itself goes as local state. startDrag is
            // deprecated from API 24 on, hence the suppression.
            view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), view, 0);
            return true;
        }
        // Events other than the press are left to the view.
        return false;
    }
}
