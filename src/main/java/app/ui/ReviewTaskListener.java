package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.mivivik.hearmax.MainActivity;

/**
 * Starts the in-app review flow once the review info request succeeds; a failed request, such as
 * one made without a Play Store, does nothing.
 */
public class ReviewTaskListener implements OnCompleteListener<ReviewInfo> {
    public final MainActivity activity;

    public ReviewTaskListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            activity.reviewManager.launchReviewFlow(activity, task.getResult())
                    .addOnCompleteListener(new ReviewFlowCompleteListener(this));
        }
    }
}
