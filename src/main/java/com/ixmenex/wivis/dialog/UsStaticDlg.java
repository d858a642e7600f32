/*
 * Static dialog type whose nested listener receives the list view that was clicked.
 */
package com.ixmenex.wivis.dialog;

import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.views.listview.UsListView;

public class UsStaticDlg extends DefStaticDlg {

    public interface OnClickListener {
        void onClick(UsListView listView);
    }

}
