package com.ixmenex.common.app;

/**
 * Base of the forms that bind all their views through @LayoutById / @ViewById (done by
 * AbstSubMenuFragment for every form) and build their buttons with setBtnTitle / setBottomButton*.
 * It adds no views of its own, so its subclasses' layouts need no ids beyond their own.
 */
public abstract class AbstAnnotationSubMenuFragment extends AbstSubMenuFragment {
}
