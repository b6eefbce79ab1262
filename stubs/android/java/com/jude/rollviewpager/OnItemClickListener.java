/* Stand-in for the rollviewpager library's OnItemClickListener (not served by any registry): a tapped page's real position. */
package com.jude.rollviewpager;

public interface OnItemClickListener {

    void onItemClick(int position);
}
