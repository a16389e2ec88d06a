package app.ui;

import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.mivivik.hearmax.MainActivity;

/**
 * Starts the in-app review dialog once the review info request passes task.c().
 */
public class ReviewTaskListener implements d.c.a.b.a.g.a<ReviewInfo> {
    public final MainActivity activity;

    public ReviewTaskListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d.c.a.b.a.g.r<ReviewInfo> task) {
        if (task.c()) {
            d.c.a.b.a.e.f_2 reviewManager = activity.reviewManager;
            ReviewInfo reviewInfo = task.b();
            d.c.a.b.a.g.r flow;
            // When reviewInfo.k() holds, no dialog is shown and a flow is completed at once with
            // null.
            if (reviewInfo.k()) {
                flow = new d.c.a.b.a.g.r<>();
                flow.e(null);
            } else {
                // Show the review dialog through the Play Core wrapper activity
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.j());
                // Passes the current system UI visibility so the wrapper activity can match it.
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                d.c.a.b.a.g.n completionSource = new d.c.a.b.a.g.n();
                intent.putExtra("result_receiver", new d.c.a.b.a.e.e_2(reviewManager.b, completionSource));
                activity.startActivity(intent);
                flow = completionSource.a;
            }
            // Both branches end with a flow that gets the same completion listener.
            flow.a(new ReviewFlowCompleteListener(this));
        }
    }
}
