package tv.douyu.lib.ui.dialog2;

/**
 * The two buttons of a dialog: cancel and confirm.
 */
public interface ITwoButtonListener {
    void onCancel();

    void onConfirm();
}
