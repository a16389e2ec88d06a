/*
 * Renames the chosen recording to the title typed in the rename dialog, giving it an .mp3
 * extension in the recordings folder, then reloads the list.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.hearingamplifier.R;

import java.io.File;

public class RenameRecordingListener implements DialogInterface.OnClickListener {
    public final RecordingMenuClickHandler holder;
    public final View view;

    public RenameRecordingListener(RecordingMenuClickHandler holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText titleInput = view.findViewById(R.id.titleInput);
        String title = titleInput.getText().toString();
        // A blank or whitespace-only title does nothing, not even a reload.
        if (!title.trim().isEmpty()) {
            // The title is used as typed, so "clip 1" becomes clip 1.mp3 beside the old file,
            // whose stored name already includes its extension.
            String newFilePath = holder.activity.getRecordingsDir().getAbsolutePath() + "/" + title + ".mp3";
            String filePath = holder.activity.getRecordingsDir().getAbsolutePath() + "/" + holder.activity.recordingNames.get(holder.position);

            File outFile = new File(filePath);
            File inFile = new File(newFilePath);

            if (outFile.exists() && !inFile.exists()) {
                // Renames only if the old file still exists and no recording has the new title.
                outFile.renameTo(inFile);
            }

            holder.activity.loadRecordings();
        }
    }
}
