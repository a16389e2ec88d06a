/*
 * Receives completion of the in-app review flow and does nothing with the result, whether it
 * succeeded or failed.
 */
package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ReviewFlowCompleteListener implements OnCompleteListener<Void> {
    public ReviewFlowCompleteListener(ReviewTaskListener reviewTaskListener) {
    }

    @Override
    public void onComplete(Task<Void> task) {
    }
}
