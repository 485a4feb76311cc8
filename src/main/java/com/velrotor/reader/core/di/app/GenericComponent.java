package com.velrotor.reader.core.di.app;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.ui.WebActivity;

public interface GenericComponent {
    AuthenticateManager getAuthenticateManager();

    void injectWebActivity(WebActivity activity);
}
