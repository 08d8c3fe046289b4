/*
 * Shows the result of a practice round in a dialog: total words, correct, skipped and errors, each
 * as a string-resource label followed by its number. newInstance passes the four counters through
 * the constructor, and OK dismisses the dialog. onSaveInstanceState stores the counters as an int
 * array under "COUNTERS", and onCreateView reads them back when the dialog is recreated.
 */
package com.qualerel.freelang.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qualerel.freelang.R;

public class FragResult extends DialogFragment {
    /**
     * Holds the last dialog newInstance created.
     */
    public static FragResult instance;
    Button btnOK;

    TextView txtTotal;
    TextView txtCorrect;
    TextView txtSkipped;
    TextView txtError;

    private int total   = 0;
    private int correct = 0;
    private int skip    = 0;
    private int error   = 0;

    /**
     * The system uses this no-argument constructor to recreate the dialog; the counters stay 0
     * until restored from saved state.
     */
    public FragResult() {
    }

    public FragResult(int counterTotal, int counterCorrect, int counterSkip, int counterError) {
        this.total   = counterTotal;
        this.correct = counterCorrect;
        this.skip    = counterSkip;
        this.error   = counterError;
    }

    public static FragResult newInstance(int counterTotal, int counterCorrect, int counterSkip, int counterError) {
        instance = new FragResult(counterTotal, counterCorrect, counterSkip,counterError);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v= inflater.inflate(R.layout.frag_end_practice, container, false);

        // A dialog recreated by the system, e.g. on rotation, takes its counters from saved state.
        if (savedInstanceState != null && savedInstanceState.containsKey("COUNTERS")) {
            // The array order is total, correct, skip, error, matching what onSaveInstanceState
            // writes.
            int[] counters = savedInstanceState.getIntArray("COUNTERS");
            total = counters[0];
            correct = counters[1];
            skip = counters[2];
            error = counters[3];
        }

        // Removes the window's title bar so only the inflated layout is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        txtTotal    = (TextView) v.findViewById(R.id.txtTotalWords);
        txtCorrect  = (TextView) v.findViewById(R.id.txtCorrectWords);
        txtSkipped  = (TextView) v.findViewById(R.id.txtSkip);
        txtError    = (TextView) v.findViewById(R.id.txtErrors);

        //Set texts
        txtTotal.setText(getResources().getString(R.string.result_total_words) + Integer.toString(total));
        txtCorrect.setText(getResources().getString(R.string.result_correct) + Integer.toString(correct));
        txtSkipped.setText(getResources().getString(R.string.result_skipped) + Integer.toString(skip));
        txtError.setText(getResources().getString(R.string.result_errors) + Integer.toString(error));

        btnOK = (Button) v.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the counters in a fixed order that the restore step reads back by index 0 to 3.
        outState.putIntArray("COUNTERS", new int[] {total, correct, skip, error});
    }
}
