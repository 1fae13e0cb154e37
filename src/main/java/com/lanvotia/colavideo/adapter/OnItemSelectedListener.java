/*
 * Callback that receives the selected item's view and its adapter position.
 */
package com.lanvotia.colavideo.adapter;

import android.view.View;

public interface OnItemSelectedListener {
    public void onItemSelected(View view, int position);
}
