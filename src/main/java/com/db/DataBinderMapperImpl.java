/*
 * Answers Android data binding lookups for a module that has no binding layouts. Every layout id
 * gives no binding, every tag gives 0, and only BR._all has a name.
 */
package com.db;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * dataBinder: this module has no binding layouts; its only binding id is BR._all.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Any id other than BR._all has no name here, so the caller gets null.
    return localId == BR._all ? "_all" : null;
  }
}
