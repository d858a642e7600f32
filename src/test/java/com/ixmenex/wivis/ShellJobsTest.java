package com.ixmenex.wivis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixmenex.R;
import com.ixmenex.wivis.app.menu.Main;

import org.junit.Test;

public class ShellJobsTest extends AppTestBase {
    @Test
    public void j01_startShowsIntroThenLogin() {
        start();
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertEquals(1, server.requests("GET common/version").size());
    }

    @Test
    public void j02_loginOpensWmsMenu() {
        login("wms01");
        assertEquals(Main.WMS, activity.getMain());
    }
}
