package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.qualazo.android.sdk.R;

/**
 * Shows a result message, given as the fragment tag, with an OK button. The callback runs once,
 * when the dialog goes away by OK, back or an outside touch.
 */
public class ResultDialog extends DialogFragment {

    public interface Callback {
        void onConfirm();
    }

    private Callback callback;

    public static ResultDialog create() {
        return new ResultDialog();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getTag())
                .setPositiveButton(R.string.hw_network_dialog_ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Callback pending = callback;
        callback = null;
        if (pending != null) {
            pending.onConfirm();
        }
    }
}
