/*
 * Callback receiving the CarServiceAddress of a tapped address list item.
 */
package com.selvetix.group.model.protocol;

import com.selvetix.group.model.dto.CarServiceAddress;

public interface OnAddressItemClickListener {

    void onItemClick(CarServiceAddress address);
}
