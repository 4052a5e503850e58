package tv.douyu.lib.ui.dialog;

import android.view.View;

/**
 * The app's common dialog. Its buttons report clicks through CMOnClickListener.
 */
public class CMDialog {

    /**
     * A button click; returning true keeps the dialog open.
     */
    public interface CMOnClickListener {
        boolean onClick(View v);
    }
}
