/*
 * Receives an alert dialog's outcome: positive click, negative click, or cancel.
 */
package common.sns;

public interface AlertDialogCallback {
	void onClickPositiveButton();
	void onClickNegativeButton();
	void onCancelDialog();
}
