/*
 * Shows a native alert with up to three buttons and reports the user's choice as an OnClick
 * message through Util.UnitySendMsg. The message is "1", "2" or "3" for the positive, neutral and
 * negative buttons, and "0" on cancel. The constructor first shows this Dialog itself as an
 * untitled, transparent, undimmed, non-cancelable window, then builds the AlertDialog and shows it
 * on top. Destroy takes both down.
 */
package ost.unityplugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class DialogPopup extends Dialog{
    private AlertDialog mAlertDialog = null;
    public DialogPopup(final Context context, String title, String message, String btn1, String btn2, String btn3){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        show();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        // When all three labels are non-empty, all three buttons are set. Otherwise each non-empty
        // label gets its own button, so labels "OK", "", "" produce only a positive button.
        if(!(btn1.isEmpty() || btn2.isEmpty() || btn3.isEmpty())){
            alertDialogBuilder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Util.UnitySendMsg("OnClick", "1");
                }
            });
            alertDialogBuilder.setNeutralButton(btn2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Util.UnitySendMsg("OnClick", "2");
                }
            });
            alertDialogBuilder.setNegativeButton(btn3, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Util.UnitySendMsg("OnClick", "3");
                }
            });
        }else{
            if(!btn1.isEmpty()) {
                alertDialogBuilder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.UnitySendMsg("OnClick", "1");
                    }
                });
            }
            if(!btn2.isEmpty()) {
                alertDialogBuilder.setNeutralButton(btn2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.UnitySendMsg("OnClick", "2");
                    }
                });
            }
            if(!btn3.isEmpty()) {
                alertDialogBuilder.setNegativeButton(btn3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.UnitySendMsg("OnClick", "3");
                    }
                });
            }
        }
        // Only touches outside the alert are blocked, so a back press still cancels it, and that
        // reports "0".
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Util.UnitySendMsg("OnClick", "0");
            }
        });
        mAlertDialog = alertDialogBuilder.show();
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses the alert first and then the backing dialog created in the constructor.
     */
    public void Destroy(){
        mAlertDialog.dismiss();
        mAlertDialog = null;
        dismiss();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the alert takes focus from the backing window, the Unity activity is handed a
        // gained-focus event, so it keeps acting as focused while the alert is up.
        if(!hasFocus){
            UnityPlayer.currentActivity.onWindowFocusChanged(true);
        }
    }
}
