/*
 * Empty base type that adapters extend with the child views of one list row.
 */
package com.galletra.ui.list;

public class ViewHolder {

}
