package ui;

import android.widget.Toast;

import com.proqal.loans.MainActivity;
import com.proqal.loans.R;

import outcome.Outcomes;

/** Shows the outcome of a background task on the UI thread; mode 1 is the saving of a PDF. */
public final class UiResultTask implements Runnable {
    public final MainActivity activity;
    public final Object result;
    public final int mode;

    public UiResultTask(MainActivity activity, Object result, int mode) {
        this.activity = activity;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            boolean failed = Outcomes.exceptionOrNull(result) != null;
            Toast.makeText(activity, failed ? R.string.pdf_not_saved : R.string.pdf_saved, Toast.LENGTH_LONG).show();
        }
    }
}
