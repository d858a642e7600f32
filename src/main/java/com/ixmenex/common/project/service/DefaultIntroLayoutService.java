package com.ixmenex.common.project.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import retrofit2.Response;

/** The intro screen (logo, app name, version) and the server version check it runs. */
public abstract class DefaultIntroLayoutService {
    public abstract Response getVersionCheckResponse() throws IOException;

    /** Builds the intro view; the version check then leads to the login. */
    public View createView(MenuActivity activity) {
        View v = activity.getLayoutInflater().inflate(R.layout.layout_intro, null);
        ProjectManager.onProjectListener().setBrandLogo(activity, v.findViewById(R.id.iv_intro_logo));
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no package info: the version line stays empty
        }
        ((TextView) v.findViewById(R.id.tv_intro_version)).setText(activity.getString(R.string.shell_intro_version, version == null ? "" : version));
        checkVersion(activity, activity::showLogin, activity::showLogin);
        return v;
    }

    /**
     * Runs the version check in the background. onCurrent runs when the server accepts the version;
     * onOther after a refused check (its message shown), a failure, or a declined update
     * (NeedUpdateException goes to OnProjectListener.onNeedUpdate).
     */
    public void checkVersion(Activity activity, Runnable onCurrent, Runnable onOther) {
        UsAsync.execute(activity, new UsAsync.OnExecuteCallback<Response>() {
            @Override
            public Response doInBackground() throws IOException {
                return getVersionCheckResponse();
            }

            @Override
            protected void onPostExecute(Response res) {
                if (res == null) {
                    return;
                }
                if (res.isSuccessful()) {
                    onCurrent.run();
                    return;
                }
                try {
                    UsToast.showErrorBody(activity, res);
                } catch (IOException e) {
                    UsToast.show(activity, String.valueOf(e.getMessage()));
                }
                onOther.run();
            }

            @Override
            public boolean onException(Context c, Exception e) {
                if (e instanceof UsRetrofit.NeedUpdateException) {
                    ProjectManager.onProjectListener().onNeedUpdate(c, (UsRetrofit.NeedUpdateException) e, onOther::run);
                    return true;
                }
                boolean consumed = super.onException(c, e);
                onOther.run();
                return consumed;
            }
        });
    }
}
