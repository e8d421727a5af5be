/*
 * Factory passed to ListBaseAdapter's constructor so each adapter supplies its own ViewHolder
 * subtype, such as UserViewHolder.
 */
package com.galletra.ui.list;

public interface ViewHolderCreator {

	public ViewHolder createViewHolder();

}
