// Stand-in for AlertView's OnItemClickListener (com.bigkoo.alertview): gets the AlertView and the clicked position (-1 = cancel).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
