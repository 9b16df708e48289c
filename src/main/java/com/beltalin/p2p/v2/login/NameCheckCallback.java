package com.beltalin.p2p.v2.login;

import android.widget.Toast;

import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.CallBackListener;

import util.LoadingDialog;

/**
 * The name check is back; the requester has kept its result on the user. The register info keeps
 * the checked name, which the screen names when it refuses a taken one.
 */
class NameCheckCallback implements CallBackListener {
    private final RegisterSecondActivity activity;
    private final String name;

    NameCheckCallback(RegisterSecondActivity activity) {
        this.activity = activity;
        this.name = activity.nameEdit.getText().toString();
    }

    @Override
    public void onResponseOK() {
        LoadingDialog.hideDialog();
        activity.registerInfo.setName(name);
        if (activity.userInfo.getNameRegistered() == 1) {
            Toast.makeText(activity, activity.getString(R.string.error_name_has_used, name),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponseErro(int code) {
        LoadingDialog.hideDialog();
    }
}
