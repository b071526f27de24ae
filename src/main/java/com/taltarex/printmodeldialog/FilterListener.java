/*
 * Callback that receives a filtered list of strings, passed to MyModelAdapter.
 */
package com.taltarex.printmodeldialog;

import java.util.List;

public interface FilterListener {
    public void getFilterData(List<String> list);
}
