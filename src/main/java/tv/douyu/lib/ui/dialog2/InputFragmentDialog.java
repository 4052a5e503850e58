/*
 * Base for a fragment dialog with one text field and two buttons, with the layout supplied by
 * subclasses through getLayoutId. onCreateView inflates that layout, stores the activity as
 * context, and calls bindViews, which finds the input and wires both buttons to the listener given
 * to setListener. Cancel dismisses the dialog and then reports onCancel. Confirm only reports
 * onConfirm and leaves dismissing to the listener, which can first read the text through
 * getInputText.
 */
package tv.douyu.lib.ui.dialog2;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tv.douyu.lib.ui.R;

/**
 * Dialog with a text input and cancel/confirm buttons. Subclasses give the layout (holding the
 * input_dialog_* views) and may bind more views once rootView is inflated.
 */
public abstract class InputFragmentDialog extends DialogFragment {

    protected View rootView;
    protected Context context;
    private EditText inputView;
    private ITwoButtonListener listener;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // bindViews runs after rootView is set, so an override can call super and then find its
        // own views in the same layout.
        bindViews();
        return rootView;
    }

    protected void bindViews() {
        inputView = (EditText) rootView.findViewById(R.id.input_dialog_edit);
        rootView.findViewById(R.id.input_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onCancel();
            }
        });
        rootView.findViewById(R.id.input_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConfirm();
            }
        });
    }

    public void setListener(ITwoButtonListener listener) {
        this.listener = listener;
    }

    public String getInputText() {
        // Returns null until onCreateView has bound the views, and afterwards the current text,
        // which may be empty.
        return inputView == null ? null : inputView.getText().toString();
    }
}
