/*
 * Lists the directory's entry names on whatever thread runs it and sorts them. It then posts to
 * the UI thread, which appends the names to the shared list and tells the recordings list's
 * adapter to redraw.
 */
package app.ui;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hearingamplifier.R;
import com.mivivik.hearmax.RecordingsActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the recordings folder off the UI thread, then hands the sorted names to the list.
 */
public class RecordingScanTask implements Runnable {
    public final RecordingsActivity activity;
    public final File dir;
    public final List<String> names;

    public RecordingScanTask(RecordingsActivity activity, File dir, List<String> names) {
        this.activity = activity;
        this.dir = dir;
        this.names = names;
    }

    @Override
    public void run() {
        // File.list returns null when the path is not a directory or cannot be read; the empty
        // array then adds no rows.
        String[] files = dir.list();
        final String[] found = files == null ? new String[0] : files;
        // Sorted so the rows keep their order, and their positions, between loads.
        Arrays.sort(found);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                names.addAll(Arrays.asList(found));
                ((ArrayAdapter) ((ListView) activity.findViewById(R.id.list_recordings)).getAdapter()).notifyDataSetChanged();
            }
        });
    }
}
