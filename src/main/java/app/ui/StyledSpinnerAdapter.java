/*
 * Spinner adapter that shows each string in large, all-caps text with the app's text color and a
 * font loaded from assets, for both the closed spinner and its drop-down rows.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hearingamplifier.R;
import com.mivivik.hearmax.MainActivity;

import java.util.List;

public class StyledSpinnerAdapter extends ArrayAdapter<String> {
    public final MainActivity activity;

    public StyledSpinnerAdapter(MainActivity activity, Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.activity = activity;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view;
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
        // The typeface is created from assets on every call, once for each row bound.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "bahnschrift.ttf");
        textView.setTypeface(font);
        // The color comes from the activity's resources, while the text appearance and font use
        // the adapter's context.
        textView.setTextColor(activity.getResources().getColor(R.color.textColor));
        textView.setAllCaps(true);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner's view is also built by getDropDownView, so it uses the same row
        // layout as the list.
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view;
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "bahnschrift.ttf");
        textView.setTypeface(font);
        textView.setTextColor(activity.getResources().getColor(R.color.textColor));
        textView.setAllCaps(true);
        return view;
    }
}
