package com.zalreren.fragment;

import com.lib.common.utils.CallBackCommon;

/**
 * Result callback for updating measurement data; both outcomes only defer to the base class.
 */
class PreviewFragment$8$1$3$1 extends CallBackCommon {
    final PreviewFragment$8$1$3 this$3;
    
    PreviewFragment$8$1$3$1(final PreviewFragment$8$1$3 outer) {
        this.this$3 = outer;
    }
    
    @Override
    public void callBackSuccess(final Object o) {
        super.callBackSuccess(o);
    }
    
    @Override
    public void callBackFail(final Object o) {
        super.callBackFail(o);
    }
}
