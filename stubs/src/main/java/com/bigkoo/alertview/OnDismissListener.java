// Stand-in for AlertView's OnDismissListener (com.bigkoo.alertview): dismiss callback interface.
package com.bigkoo.alertview;

public interface OnDismissListener {
    void onDismiss(Object o);
}
