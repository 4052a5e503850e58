/*
 * Builds a plain dialog in code: the Builder collects a message and up to two labelled buttons,
 * and create lays out the message above an end-aligned button row. Each button click goes first to
 * its CMOnClickListener, and the dialog is dismissed unless that listener returns true, so a
 * listener can keep the dialog open, for example to check input. create returns the dialog without
 * showing it; the caller calls show.
 */
package tv.douyu.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's common dialog. Its buttons report clicks through CMOnClickListener.
 */
public class CMDialog extends Dialog {

    /**
     * A button click; returning true keeps the dialog open.
     */
    public interface CMOnClickListener {
        boolean onClick(View v);
    }

    public CMDialog(Context context) {
        super(context);
    }

    /**
     * Builds a dialog of a message over a negative and a positive button; a button without a
     * text is left out.
     */
    public static class Builder {

        private final Context context;
        private CharSequence message;
        private String positiveText;
        private CMOnClickListener positiveListener;
        private String negativeText;
        private CMOnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, CMOnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, CMOnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CMDialog create() {
            final CMDialog dialog = new CMDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // Converts 16 dp to pixels by the display density, e.g. 48 px at density 3; the cast
            // drops any fraction.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            root.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            root.addView(buttons);
            // Negative is added first, so in a left-to-right layout it sits to the left of the
            // positive button.
            addButton(dialog, buttons, negativeText, negativeListener);
            addButton(dialog, buttons, positiveText, positiveListener);
            dialog.setContentView(root);
            return dialog;
        }

        private void addButton(final CMDialog dialog, LinearLayout parent, String text, final CMOnClickListener listener) {
            // A null text leaves the button out, so calling only setPositiveButton gives a
            // one-button dialog, while an empty string still adds a blank button.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click only closes the dialog; a listener that returns
                    // false runs and then the dialog closes.
                    if (listener == null || !listener.onClick(v)) {
                        dialog.dismiss();
                    }
                }
            });
            parent.addView(button);
        }
    }
}
