package com.ixmenex.common.project.service;

import android.view.View;
import android.widget.EditText;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.LoginRequest;
import com.ixmenex.common.model.LoginResponse;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;

import java.io.IOException;
import java.lang.reflect.Field;

import retrofit2.Response;

/**
 * The login screen (ID, password, login button). A successful login fills the session values of
 * DefSetting from the response, runs onLoginSuccess and opens the main menu of getAbstMain.
 */
public abstract class DefaultLoginLayoutService<T> {
    protected abstract Response<LoginResponse<T>> getLoginResponse(LoginRequest body) throws IOException;

    protected abstract AbstMain getAbstMain(LoginResponse<T> res);

    protected abstract void onLoginSuccess(LoginResponse<T> res);

    /** Builds the login view (et_login_id, et_login_password, btn_login). */
    public View createView(MenuActivity activity) {
        View v = activity.getLayoutInflater().inflate(R.layout.layout_login, null);
        ProjectManager.onProjectListener().setBrandLogo(activity, v.findViewById(R.id.iv_login_logo));
        EditText id = v.findViewById(R.id.et_login_id);
        EditText pw = v.findViewById(R.id.et_login_password);
        if (DefSetting.CD_USER != null) {
            id.setText(DefSetting.CD_USER);
        }
        v.findViewById(R.id.btn_login).setOnClickListener(b -> login(activity, id.getText().toString().trim(), pw.getText().toString()));
        return v;
    }

    /** Sends the login; an empty ID shows a message, a refused login the server's message. */
    public void login(MenuActivity activity, String id, String password) {
        if (id.isEmpty()) {
            UsToast.show(activity, R.string.shell_msg_input_id);
            return;
        }
        LoginRequest body = new LoginRequest();
        body.CD_USER = id;
        body.DS_PASSWORD = password;
        UsAsync.execute(activity, new UsAsync.OnExecuteCallback<Response<LoginResponse<T>>>() {
            @Override
            public Response<LoginResponse<T>> doInBackground() throws IOException {
                return getLoginResponse(body);
            }

            @Override
            protected void onPostExecute(Response<LoginResponse<T>> res) {
                if (res == null) {
                    return;
                }
                if (!res.isSuccessful() || res.body() == null) {
                    try {
                        UsToast.showErrorBody(activity, res);
                    } catch (IOException e) {
                        UsToast.show(activity, String.valueOf(e.getMessage()));
                    }
                    return;
                }
                LoginResponse<T> loginResponse = res.body();
                fillSetting(loginResponse);
                if (DefSetting.CD_USER == null || DefSetting.CD_USER.isEmpty()) {
                    DefSetting.CD_USER = id;
                }
                onLoginSuccess(loginResponse);
                DefSetting.save();
                activity.showMainMenu(getAbstMain(loginResponse));
            }
        });
    }

    /** Every String value of the response goes to the DefSetting field of the same name ("" for null). */
    private static void fillSetting(LoginResponse<?> response) {
        for (Field rf : LoginResponse.class.getFields()) {
            try {
                if (rf.getType() == String.class) {
                    Object v = rf.get(response);
                    DefSetting.class.getField(rf.getName()).set(null, v == null ? "" : v);
                }
            } catch (NoSuchFieldException e) {
                // a response value without a session field
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
