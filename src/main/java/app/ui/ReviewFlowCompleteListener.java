package app.ui;

/**
 * Completion of the review flow needs no follow-up; the listener argument is not kept.
 */
public class ReviewFlowCompleteListener implements d.c.a.b.a.g.a<Void> {
    public ReviewFlowCompleteListener(ReviewTaskListener reviewTaskListener) {
    }

    @Override
    public void a(d.c.a.b.a.g.r<Void> task) {
    }
}
