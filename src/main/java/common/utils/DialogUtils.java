package common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.fenneria.R;

import common.sns.AlertDialogCallback;

/**
 * Utility class to show dialog under specific condition.
 * 
 * 
 */
public class DialogUtils {
    private static final String TAG = DialogUtils.class.getSimpleName();

    /**
     * The method <code>showAlertDialog</code> is used to show alert information
     * to user with a custom callback.
     * 
     * @param activity
     * @param title
     * @param msg
     * @param posText
     * @param negText
     * @param alertDialogCallBack
     */
    public static void showAlertDialog(
            final Activity activity,
            String title,
            String msg,
            String posText,
            String negText,
            final AlertDialogCallback alertDialogCallBack) {
        // A null activity only logs and returns: no dialog is shown and no callback fires.
        if (activity == null) {
            LoggingUtils
                    .debug(TAG,
                            "You passed null as parmeter Activity. We can do nothing for you.");
            return;
        }
        
        if (alertDialogCallBack != null) {
            LoggingUtils.debug(TAG, "callback = "
                    + alertDialogCallBack.toString());
        } else {
            LoggingUtils.debug(TAG, "callback = null");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // An empty or null title, message or button text leaves that part out; with neither button
        // text, the dialog can only be left by cancelling.
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }

        if (!StringUtils.isEmpty(posText)) {
            builder.setPositiveButton(posText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The callback may be null; when present it runs before the dialog is
                            // dismissed.
                            if (alertDialogCallBack != null) {
                                alertDialogCallBack.onClickPositiveButton();
                            }
                            dialog.dismiss();
                        }
                    });
        }

        if (!StringUtils.isEmpty(negText)) {
            builder.setNegativeButton(negText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (alertDialogCallBack != null) {
                                alertDialogCallBack.onClickNegativeButton();
                            }
                            dialog.dismiss();
                        }
                    });
        }

        // cancelling the dialog notifies the callback's onCancelDialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
                // Button clicks dismiss rather than cancel, so they never reach this listener;
                // each way of closing reaches one callback method.
                if (alertDialogCallBack != null) {
                    alertDialogCallBack.onCancelDialog();
                }
                dialog.dismiss();
			}
		});

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Show the given result message in a dialog, if it is not empty.
     * 
     * @param context
     */
    public static void showDialogIfResultNotFound(final Activity context,
    		AlertDialogCallback callback, String resultMessage) {
    	// With an empty message nothing is shown and the callback is never called.
    	if(!StringUtils.isEmpty(resultMessage)){
	        LoggingUtils.debug(TAG, "show network unconnected dialog");
	
	        // The context must not be null here: getResources runs before the null check in
	        // showAlertDialog.
	        Resources res = context.getResources();
	
	        LoggingUtils.debug(TAG, "show result not found dialog");
	        // Message only, no title, and a single confirm button; no negative button is added.
	        DialogUtils.showAlertDialog(context, null, resultMessage,
	                res.getString(R.string.alert_text_confirm), null,
	                callback);
    	}
    }

    /**
     * Show a dialog telling that the network data is erroneous.
     * 
     * @param context
     */
    public static void showNetworkDataError(final Activity context,
            AlertDialogCallback callback) {
        LoggingUtils.debug(TAG, "show network error dialog");
        LoggingUtils.debug(TAG, "context = " + context + "callback = "
                + callback);

        // As above, a null context fails here rather than being skipped.
        Resources res = context.getResources();

        DialogUtils.showAlertDialog(context,
                res.getString(R.string.alert_title),
                res.getString(R.string.alert_network_data_error),
                res.getString(R.string.alert_text_confirm), null, callback);
    }

    /**
     * Show a dialog telling that there is no network connection.
     * 
     * @param context
     */
    public static void showNetworkUnconnecedDialog(final Activity context,
            AlertDialogCallback callback) {
        LoggingUtils.debug(TAG, "show network unconnected dialog");

        Resources res = context.getResources();

        // This dialog's button uses R.string.ok, not alert_text_confirm.
        DialogUtils.showAlertDialog(context,
                res.getString(R.string.alert_title),
                res.getString(R.string.alert_network_no_connection),
                res.getString(R.string.ok), null, callback);
    }

    /**
     * Common use msg dialog
     * 
     * @param activity
     * @param title
     * @param msg
     * @return
     */
    public static ProgressDialog showProgressDialog(Activity activity,
            String title, String msg) {
        // Returns the already shown dialog; the caller must dismiss it.
        return ProgressDialog.show(activity, title, msg);
    }

    /**
     * common use of private constructor not be instantiated.
     */
    private DialogUtils() {
    }
}
