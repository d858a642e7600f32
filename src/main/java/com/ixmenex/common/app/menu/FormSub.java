package com.ixmenex.common.app.menu;

import com.ixmenex.common.scanner.option.AbstFormScannerOption;

/** A menu entry that opens a form fragment. getOption may be null. */
public interface FormSub extends BaseSub {
    Class getFragmentClass();

    AbstFormScannerOption getOption();

    String getSubmenu();

    MenuState state();
}
